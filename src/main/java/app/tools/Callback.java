/*
 * Lets a caller hear when fetched settings are stored and when a tagged dialog closes.
 */
package app.tools;

import org.json.JSONArray;

/**
 * Told when loadAppSettings has stored a settings answer, and when a dialog that was opened with
 * a tag closes.
 */
public interface Callback {
    void onDataLoaded(JSONArray data);

    void onDialogClosed(String tag);
}
