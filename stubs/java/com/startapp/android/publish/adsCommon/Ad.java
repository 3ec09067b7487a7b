// Stand-in for StartApp's Ad.
package com.startapp.android.publish.adsCommon;

public interface Ad {
}
