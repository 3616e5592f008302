/*
 * Describes one entity field: its owning entity, the table and column that store it, and
 * optionally the entity it looks up. The lookup entity is stored by name and resolved through
 * Entity.getByName on each call, giving null when the name is null or unregistered.
 */
package com.calvodex.sdpod.v3api.entity;

public class Field {

    private Entity entity;
    private String name;
    private String tableName;
    private String columnName;
    private String lookupEntityName;
    private boolean dynamicField;

    public Field(Entity entity, String name, String tableName, String columnName, String lookupEntityName, boolean dynamicField)
    {
        this.entity = entity;
        this.name = name;
        this.tableName = tableName;
        this.columnName = columnName;
        this.lookupEntityName = lookupEntityName;
        this.dynamicField = dynamicField;
    }

    public String getName()
    {
        return name;
    }

    public Entity getEntity()
    {
        return entity;
    }

    public boolean isDynamicField()
    {
        return dynamicField;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public Entity getLookupEntity()
    {
        return lookupEntityName == null ? null : Entity.getByName(lookupEntityName);
    }
}
