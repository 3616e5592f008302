/*
 * Static shortcut to Entity.getFieldByName; an unknown name gives null.
 */
package com.calvodex.sdpod.v3api.entity;

public class EntityFields {

    public static Field getFieldByName(Entity entity, String name)
    {
        return entity.getFieldByName(name);
    }
}
