/*
 * Seeds the data store through add, then drives SCPDeskUtil and SCPWorkOrderHandler against those
 * rows and prints their results. The seeded ids link up: user 10 is the SALESREPID of account 1,
 * user 20 is an SDUser of TYPEID 2 mapped to account 1, and work order 100 is mapped to account 1.
 * The GlobalConfig row stores PARAMVALUE true for the PRODUCT/ACCOUNTBASED setting before any call
 * reads it.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.mspdesk.util.SCPDeskUtil;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.servicedesk.workorder.util.WorkOrderTransientObject;

import java.util.Properties;

// Writes an account with its sales rep, a contact and a work order, then calls the library and prints what it returns.
public class Example {

    /**
     * Takes alternating column names and values, so the count after the table name must be even;
     * an odd count reads one past the end and throws ArrayIndexOutOfBoundsException. For example,
     * ("SDUser", "USERID", 20, "STATUS", "ACTIVE") sets USERID to 20, then STATUS to ACTIVE.
     */
    private static void add(String table, Object... columnsAndValues) throws Exception
    {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        // Writes the row with no generated id, so every id in these seeds is chosen by the caller.
        ResourcesUtil.getInstance().addRow(row);
    }

    public static void main(String[] args) throws Exception
    {
        add("GlobalConfig", "CATEGORY", "PRODUCT", "PARAMETER", "ACCOUNTBASED", "PARAMVALUE", "true");
        add("AaaUser", "USER_ID", 10, "FIRST_NAME", "Sam");
        add("AccountDefinition", "ORG_ID", 1, "ORG_NAME", "Acme", "SALESREPID", 10);
        add("SDUser", "USERID", 20, "STATUS", "ACTIVE", "TYPEID", 2);
        add("AaaUser", "USER_ID", 20, "FIRST_NAME", "Ann");
        add("RequesterAccountMapping", "USERID", 20, "ACCOUNTID", 1);
        add("WorkOrder", "WORKORDERID", 100, "TITLE", "Printer down");
        add("WorkOrderAccountMapping", "WORKORDERID", 100, "ACCOUNTID", 1);

        Properties prop = new Properties();
        // The name differs in case from the seeded account; AccountUtil.getOrCreateAccount matches
        // account names ignoring case.
        prop.setProperty("account", "ACME");
        prop.setProperty("product", "Router");
        SCPDeskUtil.getInstance().handleConfigurationImport(prop);
        // Reads the first AccountProductMapping row; none of the add calls above writes that
        // table.
        Row sale = DataAccessUtil.getInstance().get("AccountProductMapping", null).getRow("AccountProductMapping");
        System.out.println("Import: product " + sale.get("COMPONENTID") + " sold to account " + sale.get("ACCOUNTID"));
        System.out.println("getUserID(ann, 1): " + SCPDeskUtil.getInstance().getUserID("ann", 1L));

        SCPWorkOrderHandler handler = new SCPWorkOrderHandler(Entity.getByName("request"));
        WorkOrderTransientObject woTransObj = new WorkOrderTransientObject();
        // Joins must be added before getSelectQuery, which builds the query only from the join
        // tables held when it is called.
        handler.addDefaultJoinsForNewQuery(woTransObj);
        SelectQuery query = woTransObj.getSelectQuery();
        // The criteria set on the query is whatever handleOldFormat returns; MSPWorkOrderHandler's
        // version returns its argument unchanged.
        query.setCriteria(handler.handleOldFormat(new Criteria(Column.getColumn("acc_mgr", "FIRST_NAME"), "Sam", QueryConstants.EQUAL)));
        // Prints the TITLE of the first WorkOrder row returned; the only seeded work order is 100.
        System.out.println("Work order of Sam's accounts: " + DataAccessUtil.getInstance().get(query).getRow("WorkOrder").get("TITLE"));
        // The JSON's only key is account; MSPWorkOrderHandler.getValueToReplace looks up the
        // lower-cased name accountmanager, and encode false skips HTML escaping.
        System.out.println("AccountManager: " + handler.getValueToReplace("AccountManager", new EntityBeanObject("{\"account\":{\"id\":\"1\"}}"), false));
    }
}
