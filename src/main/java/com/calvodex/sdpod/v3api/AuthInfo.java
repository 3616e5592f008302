/*
 * Pairs the field through which a record is reached with the caller's roles;
 * MSPWorkOrderHandler.isAuthorized tests those roles with contains.
 */
package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.entity.Field;

import java.util.List;

public class AuthInfo {

    public Field referringField;
    public List roles;

    public AuthInfo(Field referringField, List roles)
    {
        this.referringField = referringField;
        this.roles = roles;
    }
}
