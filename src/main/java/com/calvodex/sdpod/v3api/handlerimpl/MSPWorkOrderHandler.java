/*
 * Default behaviour for the work-order API handler of one entity, with protected hooks that
 * subclasses can override. The hooks decide which tables join the list query, how old-format
 * criteria are rewritten, how a value is read from an entity's JSON, and how a lookup field
 * becomes a subquery criteria. The entity is set once by the constructor, and no method keeps
 * state between calls.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.InputData;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.servicedesk.workorder.util.WorkOrderTransientObject;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSPWorkOrderHandler {

    /** Old names of renamed countries, with their new names. */
    public static final HashMap OLDVSNEWCOUNTRYNAMES = new HashMap();
    static {
        OLDVSNEWCOUNTRYNAMES.put("Burma", "Myanmar");//No I18N
        OLDVSNEWCOUNTRYNAMES.put("Swaziland", "Eswatini");//No I18N
    }

    protected Entity entity;

    public MSPWorkOrderHandler(Entity entity)
    {
        this.entity = entity;
    }

    /**
     * Grants access when any one of the defined roles is among the caller's roles; an empty
     * definedRoles array always gives false. The record and the request are not consulted.
     * Matching uses List.contains, so a role must equal the JSONArray element; a String role does
     * not match a number element.
     */
    public boolean isAuthorized(AuthInfo info, JSONArray definedRoles, EntityBeanObject eob, APIRequest apiRequest) throws Exception
    {
        for (int i = 0; i < definedRoles.length(); i++) {
            if (info.roles.contains(definedRoles.get(i))) {
                return true;
            }
        }
        return false;
    }

    protected void addDefaultJoinsForNewQuery(WorkOrderTransientObject woTransObj)
    {
        // getSelectQuery LEFT-joins both tables on WORKORDERID; adding a table twice has no
        // effect.
        woTransObj.addJoinTables("WorkOrderStates");
        woTransObj.addJoinTables("WorkOrderAccountMapping");
    }

    protected boolean includeChildFields(Field f, Field childfield, InputData inputData)
    {
        // Child fields are never included by default.
        return false;
    }

    protected JSONObject getCustomAttributesForField(Field f, boolean includeSubFields, APIRequest apiRequest)
    {
        // Request's account field, for example, gives {name: account, lookup_entity: account}; a
        // field with no lookup entity gets only its name.
        JSONObject attributes = new JSONObject().put("name", f.getName());
        return f.getLookupEntity() == null ? attributes : attributes.put("lookup_entity", f.getLookupEntity().getName());
    }

    protected Criteria handleOldFormat(Criteria c) throws Exception
    {
        // Returns the criteria unchanged; an override may rewrite it.
        return c;
    }

    protected String getValueToReplace(String colName, EntityBeanObject entityObj, boolean encode) throws Exception
    {
        // The JSON key is the column name in lower case, so AccountManager reads accountmanager. A
        // missing key gives null, which is returned even when encode is set.
        String value = entityObj.optString(colName.toLowerCase(), null);
        if (value == null || !encode) {
            return value;
        }
        // & is replaced first, so the entities added after it are not escaped twice: a<b&c becomes
        // a&lt;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * The field's column compared, with the comparator, to the ids of the entity that the field
     * looks up, selected (with that entity's extra join) under c.
     */
    protected Criteria getCriteriaForField(Field field, Criteria c, int comparator) throws Exception
    {
        // The field must have a lookup entity; without one, lookup is null and the next line
        // throws NullPointerException.
        Entity lookup = field.getLookupEntity();
        SelectQuery sql = new SelectQueryImpl(Table.getTable(lookup.getTableName()));
        if (lookup.getJoin() != null) {
            sql.addJoin(lookup.getJoin());
        }
        sql.addSelectColumn(Column.getColumn(lookup.getTableName(), lookup.getIdColumn()));
        sql.setCriteria(c);
        // Request's product field, for example, gives WorkOrder_Product.PRODUCT_ID compared with
        // the COMPONENTID values of the ComponentDefinition rows that match c, joined to
        // Product_Fields.
        return new Criteria(Column.getColumn(field.getTableName(), field.getColumnName()), new DerivedColumn(lookup.getIdColumn(), sql), comparator);
    }
}
