/*
 * Fixed registry of API entities, built once in the static block; each entity maps a name to its
 * table, id column, optional extra LEFT join and named fields. A field names its lookup entity
 * only by name, and Field.getLookupEntity resolves it through getByName later, so an entity may
 * refer to one registered after it, as request refers to account. Unknown entity or field names
 * return null.
 */
package com.calvodex.sdpod.v3api.entity;

import com.adventnet.ds.query.Join;

import java.util.HashMap;

public class Entity {

    private static final HashMap ENTITIES = new HashMap();
    static {
        // The request fields account and subaccount both live in WorkOrderAccountMapping, and both
        // look up account.
        register("request", "WorkOrder", "WORKORDERID", null, null)
            .addField("account", "WorkOrderAccountMapping", "ACCOUNTID", "account")
            .addField("subaccount", "WorkOrderAccountMapping", "SUBACCOUNTID", "account")
            .addField("product", "WorkOrder_Product", "PRODUCT_ID", "product");
        // Account rows are LEFT-joined to AccountAdditionalFields on ORG_ID = INSTANCE_ID.
        register("account", "AccountDefinition", "ORG_ID", "AccountAdditionalFields", "INSTANCE_ID")
            .addField("account_manager", "AccountDefinition", "SALESREPID", "user")
            .addField("timezone", "AccountDefinition", "TIMEZONEID", "timezone")
            .addField("industry", "AccountDefinition", "INDUSTRYID", "industry");
        register("product", "ComponentDefinition", "COMPONENTID", "Product_Fields", "COMPONENTID")
            .addField("product_type", "ComponentDefinition", "COMPONENTTYPEID", "product_type");
        register("user", "AaaUser", "USER_ID", null, null);
        register("timezone", "TimeZoneDefinition", "TIMEZONEID", null, null);
        register("industry", "IndustryDefinition", "INDUSTRYID", null, null);
        register("product_type", "ComponentType", "COMPONENTTYPEID", null, null);
    }

    private String name;
    private String tableName;
    private String idColumn;
    private Join join;
    private HashMap fields = new HashMap();

    private Entity(String name, String tableName, String idColumn, Join join)
    {
        this.name = name;
        this.tableName = tableName;
        this.idColumn = idColumn;
        this.join = join;
    }

    private static Entity register(String name, String tableName, String idColumn, String joinTable, String joinColumn)
    {
        // Joins the entity's table on its id column to the given column as a LEFT join, so rows
        // without extra data remain; product, for example, joins ComponentDefinition.COMPONENTID
        // to Product_Fields.COMPONENTID.
        Join join = joinTable == null ? null : new Join(tableName, joinTable, new String[] { idColumn }, new String[] { joinColumn }, Join.LEFT_JOIN);
        Entity entity = new Entity(name, tableName, idColumn, join);
        // Registering a name twice replaces the earlier entity in the map.
        ENTITIES.put(name, entity);
        return entity;
    }

    private Entity addField(String fieldName, String fieldTable, String fieldColumn, String lookupEntityName)
    {
        // Fields made here are never dynamic, and a repeated field name replaces the earlier
        // field. Returning this lets the static block chain addField calls.
        fields.put(fieldName, new Field(this, fieldName, fieldTable, fieldColumn, lookupEntityName, false));
        return this;
    }

    public static Entity getByName(String name)
    {
        // Returns null for a name that was never registered.
        return (Entity) ENTITIES.get(name);
    }

    public String getName()
    {
        return name;
    }

    public Field getFieldByName(String fieldName)
    {
        return (Field) fields.get(fieldName);
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getIdColumn()
    {
        return idColumn;
    }

    public Join getJoin()
    {
        return join;
    }
}
