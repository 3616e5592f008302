/*
 * Wraps an input JSON object and returns it as given.
 */
package com.calvodex.sdpod.v3api;

import org.json.JSONObject;

public class InputData {

    private JSONObject inputJSON;

    public InputData(JSONObject inputJSON)
    {
        this.inputJSON = inputJSON;
    }

    public JSONObject getInputJSON()
    {
        return inputJSON;
    }
}
