// Stand-in for Google Analytics' HitBuilders, in the obfuscated form that the app was built
// against: a_2 is the event builder.
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class h {

    public static class a_2 {
        private final Map<String, String> hit = new HashMap<>();

        /** setCategory */
        public a_2 a(String category) {
            // Google Analytics' event hits use the keys &ec, &ea, &el and &ev, not these plain
            // names.
            hit.put("category", category);
            return this;
        }

        /** setAction */
        public a_2 b(String action) {
            hit.put("action", action);
            return this;
        }

        /** setLabel */
        public a_2 c(String label) {
            hit.put("label", label);
            return this;
        }

        /** setValue */
        public a_2 a(long value) {
            hit.put("value", "" + value);
            return this;
        }

        /** build */
        public Map<String, String> a() {
            return hit;
        }
    }
}
