/*
 * Drives SCPWorkOrderHandler, built for the request entity, through authorization, field metadata,
 * placeholder values and the list query. Query tests seed two accounts with products and work
 * orders, and let addDefaultJoinsForNewQuery set the joins on a fresh WorkOrderTransientObject.
 * They then apply a criteria and compare the selected work order ids. The old-format tests first
 * pass each criteria through handleOldFormat. StoreRows puts the store back after each test.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import static org.junit.Assert.*;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.servicedesk.utils.StoreRows;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.InputData;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.servicedesk.workorder.util.WorkOrderTransientObject;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SCPWorkOrderHandlerTest extends StoreRows {
    private final SCPWorkOrderHandler handler = new SCPWorkOrderHandler(Entity.getByName("request"));
    private final Entity account = Entity.getByName("account");

    private static Criteria equal(String table, String column, Object value) {
        return new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL);
    }

    /** Two accounts with their products and work orders: 100 on Acme and Router, 200 on Beta and Office. */
    private static void addAccountsAndWorkOrders() throws Exception {
        // Account 1 is active with sales rep 10, industry 1, time zone 1 and country 1. Account 2
        // is inactive with sales rep 11 and industry 2; its time zone and country ids have no
        // definition rows. Work order 100 maps account 1, sub account 2 and product 1. Work order
        // 200 maps account 2, sub account 1 and product 2. Work order 300 has neither, so no
        // criteria below selects it. Product 1 is type 1, live, with Product_Fields; product 2 is
        // type 2 and deleted.
        add("AaaUser", "USER_ID", 10, "FIRST_NAME", "Sam");
        add("AaaUser", "USER_ID", 11, "FIRST_NAME", "Kim");
        add("CountryDefinition", "COUNTRYID", 1, "COUNTRYNAME", "Myanmar");
        add("IndustryDefinition", "INDUSTRYID", 2, "INDUSTRY_NAME", "Banking");
        add("TimeZoneDefinition", "TIMEZONEID", 1, "DISPLAYNAME", "UTC");
        add("AccountDefinition", "ORG_ID", 1, "ORG_NAME", "Acme", "INACTIVE", false, "SALESREPID", 10, "INDUSTRYID", 1, "TIMEZONEID", 1, "COUNTRYID", 1);
        add("AccountDefinition", "ORG_ID", 2, "ORG_NAME", "Beta", "INACTIVE", true, "SALESREPID", 11, "INDUSTRYID", 2, "TIMEZONEID", 2, "COUNTRYID", 2);
        add("AccountAdditionalFields", "INSTANCE_ID", 1, "UDF_CHAR1", "gold");
        add("ComponentType", "COMPONENTTYPEID", 1, "COMPONENTTYPENAME", "Hardware");
        add("ComponentType", "COMPONENTTYPEID", 2, "COMPONENTTYPENAME", "Software");
        add("ComponentDefinition", "COMPONENTID", 1, "COMPONENTNAME", "Router", "COMPONENTTYPEID", 1, "ISDELETED", false);
        add("ComponentDefinition", "COMPONENTID", 2, "COMPONENTNAME", "Office", "COMPONENTTYPEID", 2, "ISDELETED", true);
        add("Product_Fields", "COMPONENTID", 1, "UDF_CHAR1", "x");
        add("WorkOrder", "WORKORDERID", 100);
        add("WorkOrder", "WORKORDERID", 200);
        add("WorkOrder", "WORKORDERID", 300);
        add("WorkOrderAccountMapping", "WORKORDERID", 100, "ACCOUNTID", 1, "SUBACCOUNTID", 2);
        add("WorkOrderAccountMapping", "WORKORDERID", 200, "ACCOUNTID", 2, "SUBACCOUNTID", 1);
        add("WorkOrder_Product", "WORKORDERID", 100, "PRODUCT_ID", 1);
        add("WorkOrder_Product", "WORKORDERID", 200, "PRODUCT_ID", 2);
    }

    /** The work orders that the list query returns under the criteria. */
    private Object workOrders(Criteria criteria) throws Exception {
        WorkOrderTransientObject woTransObj = new WorkOrderTransientObject();
        // The default joins are added before the criteria, which may then name any table they
        // bring in. A table that was not joined reads as null in every tuple and matches nothing.
        handler.addDefaultJoinsForNewQuery(woTransObj);
        SelectQuery query = woTransObj.getSelectQuery();
        query.setCriteria(criteria);
        return ids(query, Column.getColumn("WorkOrder", "WORKORDERID"));
    }

    private void assertOldFormatSelects(Criteria oldFormat, long workOrderId) throws Exception {
        // The converted criteria must select exactly the one given work order.
        assertEquals(ids(workOrderId), workOrders(handler.handleOldFormat(oldFormat)));
    }

    @Test
    public void accountContractWithParentRefusedExceptFromMobile() throws Exception {
        Field contract = new Field(account, "accountcontract", null, null, null, false);
        JSONArray definedRoles = new JSONArray().put("Technician");
        AuthInfo technician = new AuthInfo(contract, Arrays.asList("Technician"));
        // A technician on the accountcontract field is refused with APIRequest(5L, false). It is
        // allowed when the flag is true or the first argument is null. A Guest without the defined
        // role is refused.
        assertFalse(handler.isAuthorized(technician, definedRoles, null, new APIRequest(5L, false)));
        assertTrue(handler.isAuthorized(technician, definedRoles, null, new APIRequest(5L, true)));
        assertTrue(handler.isAuthorized(technician, definedRoles, null, new APIRequest(null, false)));
        assertFalse(handler.isAuthorized(new AuthInfo(null, Arrays.asList("Guest")), definedRoles, null, new APIRequest(null, false)));
    }

    @Test
    public void listQueryResolvesProductCriteria() throws Exception {
        addAccountsAndWorkOrders();
        // Product 2 is marked deleted, yet work order 200 is still expected, so the list join does
        // not drop deleted products.
        assertEquals(ids(200L), workOrders(equal("WorkOrder_Product", "PRODUCT_ID", 2L)));
    }

    @Test
    public void accountChildFieldsOfferedForRuleCriteria() {
        Field industry = account.getFieldByName("industry");
        Field accountField = Entity.getByName("request").getFieldByName("account");
        // Account child fields such as industry are offered when the for value is
        // request_pre_rule.criteria and withheld for request_list.
        assertTrue(handler.includeChildFields(accountField, industry, new InputData(new JSONObject().put("for", "request_pre_rule.criteria"))));
        assertFalse(handler.includeChildFields(accountField, industry, new InputData(new JSONObject().put("for", "request_list"))));
    }

    @Test
    public void accountDynamicFieldGetsEmptyAttributes() {
        Field udf = new Field(account, "udf_char1", "AccountAdditionalFields", "UDF_CHAR1", null, true);
        // A dynamic account field (last constructor argument true) gets an empty attribute object,
        // while the industry field's attributes carry its name.
        assertEquals(0, handler.getCustomAttributesForField(udf, false, null).length());
        assertEquals("industry", handler.getCustomAttributesForField(account.getFieldByName("industry"), false, null).get("name"));
    }

    @Test
    public void oldFormatAccountCriteriaSelectTheirWorkOrders() throws Exception {
        addAccountsAndWorkOrders();
        // The helpdesk id set here must still be 9 after all the conversions, as the last
        // assertion checks.
        MDHThreadLocal.setHelpdeskId(9L);
        assertOldFormatSelects(equal("AccountDefinition", "INDUSTRYID", 1L), 100);
        // Neither IN value equals the stored country name, yet work order 100 is expected, so the
        // match rests on how handleOldFormat rewrites this criteria.
        assertOldFormatSelects(new Criteria(Column.getColumn("AaaPostalAddress", "COUNTRY"), new String[]{"Burma", "Atlantis"}, QueryConstants.IN), 100);
        assertOldFormatSelects(equal("AccountAdditionalFields", "UDF_CHAR1", "gold"), 100);
        // Aliased criteria resolve through the account. Sales rep 11 has the matching first name
        // and belongs to account 2. Time zone 1 belongs to account 1, and industry 2 to account 2.
        assertOldFormatSelects(equal("acc_mgr", "FIRST_NAME", "Kim"), 200);
        assertOldFormatSelects(equal("tzt", "DISPLAYNAME", "UTC"), 100);
        assertOldFormatSelects(equal("ind_def", "INDUSTRY_NAME", "Banking"), 200);
        assertOldFormatSelects(equal("port_acc", "INACTIVE", true), 200);
        assertOldFormatSelects(equal("accaf", "UDF_CHAR1", "gold"), 100);
        // The sad alias is matched against the sub account: work order 200 has sub account 1,
        // whose name is compared, while 100, whose account is 1, is not selected.
        assertOldFormatSelects(equal("sad", "ORG_NAME", "Acme"), 200);
        assertEquals(Long.valueOf(9), MDHThreadLocal.getHelpdesk());
    }

    @Test
    public void oldFormatProductCriteriaSelectTheirWorkOrders() throws Exception {
        addAccountsAndWorkOrders();
        // Product criteria follow WorkOrder_Product. Product 1's name and its Product_Fields
        // select 100. Product 2's type and deleted flag select 200.
        assertOldFormatSelects(equal("prod", "COMPONENTNAME", "Router"), 100);
        assertOldFormatSelects(equal("prodType", "COMPONENTTYPENAME", "Software"), 200);
        assertOldFormatSelects(equal("prod", "ISDELETED", true), 200);
        assertOldFormatSelects(equal("prf", "UDF_CHAR1", "x"), 100);
    }

    @Test
    public void accountManagerPlaceholderIsTheSalesRep() throws Exception {
        addAccountsAndWorkOrders();
        // The account id is the JSON string "2". AccountManager resolves it through account 2's
        // SALESREPID 11 to that user's first name.
        EntityBeanObject workOrder = new EntityBeanObject("{\"account\":{\"id\":\"2\"},\"subject\":\"a<b\"}");
        assertEquals("Kim", handler.getValueToReplace("AccountManager", workOrder, false));
        // With the last argument true, the subject is HTML-escaped, so < becomes &lt;.
        assertEquals("a&lt;b", handler.getValueToReplace("Subject", workOrder, true));
    }
}
