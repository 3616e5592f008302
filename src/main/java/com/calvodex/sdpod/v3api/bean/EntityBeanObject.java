/*
 * Parses the given text as a JSON object; malformed text makes the JSONObject constructor throw.
 */
package com.calvodex.sdpod.v3api.bean;

import org.json.JSONObject;

/**
 * An entity's JSON.
 */
public class EntityBeanObject extends JSONObject {

    public EntityBeanObject(String json)
    {
        super(json);
    }
}
