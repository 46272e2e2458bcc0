package app.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model JsonStorage stores as a JSON object.
 */
public interface JsonModel {
    /**
     * Builds the stored form, which fromJson reads back into an instance.
     */
    JSONObject toJson() throws JSONException;

    void fromJson(JSONObject json) throws JSONException;
}
