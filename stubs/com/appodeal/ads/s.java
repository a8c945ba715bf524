/*
 * Stand-in for the Appodeal SDK's holder of one interstitial network: its app key, the activities
 * the network needs and its adapter; l holds its settings, app_key among them.
 */
package com.appodeal.ads;

import org.json.JSONException;
import org.json.JSONObject;

public class s {
    public final JSONObject l = new JSONObject();
    private final String[] activities;
    private final v adapter;

    public s(String appKey, String[] activities, v adapter) {
        this.activities = activities;
        this.adapter = adapter;
        try {
            l.put("app_key", appKey);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
