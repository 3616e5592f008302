/*
 * Exercises the shared SCPDeskUtil instance against rows seeded into the in-memory store. Each
 * test writes rows through the inherited add helper, calls one group of util methods, and asserts
 * on the ids, maps or rows it gets back. StoreRows snapshots the store before each test and
 * restores it after, so seeded rows never carry into the next test. Query checks build a
 * SelectQueryImpl, let the util add joins or a criteria column, then reduce the result to a set of
 * ids with the inherited ids helpers.
 */
package com.adventnet.mspdesk.util;

import static org.junit.Assert.*;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.product.util.SCPProductUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.StoreRows;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;

public class SCPDeskUtilTest extends StoreRows {
    /**
     * One instance from getInstance serves every test, and StoreRows resets only the store, not
     * anything this shared instance holds itself.
     */
    private final SCPDeskUtil util = SCPDeskUtil.getInstance();

    /**
     * Seeds one active user: an SDUser row with the type, and an AaaUser row carrying the first
     * name that the lookups match on. The account mapping is written only when accountId is
     * non-null, so passing null gives a user tied to no account.
     */
    private static void user(long id, String name, long typeId, Long accountId) throws Exception {
        add("SDUser", "USERID", id, "STATUS", "ACTIVE", "TYPEID", typeId);
        add("AaaUser", "USER_ID", id, "FIRST_NAME", name);
        if (accountId != null) {
            add("RequesterAccountMapping", "USERID", id, "ACCOUNTID", accountId);
        }
    }

    private static Criteria typeId(long typeId) {
        return new Criteria(Column.getColumn("SDUser", "TYPEID"), typeId, QueryConstants.EQUAL);
    }

    /**
     * Queries SDUser alone with no joins, so the criteria may only name SDUser columns; a column
     * on any other table reads as null and matches nothing. The returned USERIDs equal
     * ids(Long...) because user() stores them as Long.
     */
    private static Object usersOf(Criteria criteria) throws Exception {
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("SDUser"));
        query.addSelectColumn(Column.getColumn("SDUser", "*"));
        query.setCriteria(criteria);
        return ids(query, Column.getColumn("SDUser", "USERID"));
    }

    @Test
    public void getUserIDWithinAccountOrTechnicianOrAnyAccount() throws Exception {
        // User 10 is type 2 on account 5, and user 11 is type 1 with no account. Expected: the
        // name is matched ignoring case, so a lowercase query finds 10. User 11 is found for
        // account 5 despite having no mapping. Account 0 matches any account. Account 6 gives null
        // because user 10 is only on 5.
        user(10, "Ann", 2, 5L);
        user(11, "Tom", 1, null);
        assertEquals(Long.valueOf(10), util.getUserID("ann", 5L));
        assertEquals(Long.valueOf(11), util.getUserID("Tom", 5L));
        assertEquals(Long.valueOf(10), util.getUserID("Ann", 0L));
        assertNull(util.getUserID("Ann", 6L));
    }

    @Test
    public void getUserIdForUserNameAccountBranches() throws Exception {
        // Three users share one name: 10 (type 2, account 5), 11 (type 1, no account) and 12 (type
        // 2, account 6). The PortalUsers and PortalTechnicians rows share ID 100 and tie user 11
        // to a portal technician row.
        user(10, "Ann", 2, 5L);
        user(11, "Ann", 1, null);
        user(12, "Ann", 2, 6L);
        add("PortalUsers", "ID", 100, "USERID", 11);
        add("PortalTechnicians", "ID", 100);
        // A given user id is kept when that user is on the account (12 on 6). It is replaced by
        // the same-named user of that account when it is not (12 on 5 gives 10). User 11 is kept
        // on account 5 although it has no mapping.
        assertEquals(Long.valueOf(12), util.getUserIdForUserNameAccount(12L, "Ann", 6L, false));
        assertEquals(Long.valueOf(10), util.getUserIdForUserNameAccount(12L, "Ann", 5L, false));
        assertEquals(Long.valueOf(11), util.getUserIdForUserNameAccount(11L, "Ann", 5L, false));
        // With no given id, account 0 yields 10. Account 7, which no user is on, yields null
        // unless the last flag is true, which then falls back to user 11. An unknown name stays
        // null even with the flag.
        assertEquals(Long.valueOf(10), util.getUserIdForUserNameAccount(null, "Ann", 0L, false));
        assertNull(util.getUserIdForUserNameAccount(null, "Ann", 7L, false));
        assertEquals(Long.valueOf(11), util.getUserIdForUserNameAccount(null, "Ann", 7L, true));
        assertNull(util.getUserIdForUserNameAccount(null, "Bob", 5L, true));
        // Site 99 has no rows at all, yet account 6 still resolves to user 12.
        assertEquals(Long.valueOf(12), util.getUserIdForUserNameSite(null, "Ann", 99L, 6L));
    }

    @Test
    public void getAccountsForItemOfTopicGroups() throws Exception {
        // Group 1 is open to all accounts; group 2 is limited to accounts 5 and 6 through
        // TopicGroupAccountMapping.
        add("KB_TopicGroup", "TOPICGROUPID", 1, "ALLACCOUNTS", true);
        add("KB_TopicGroup", "TOPICGROUPID", 2, "ALLACCOUNTS", false);
        add("TopicGroupAccountMapping", "TOPICGROUPID", 2, "ACCOUNTID", 5);
        add("TopicGroupAccountMapping", "TOPICGROUPID", 2, "ACCOUNTID", 6);
        for (String id : new String[]{"1", "2"}) {
            // The item id is passed as a string. Group 1 expects null rather than a list. Group 2
            // expects the mapped account ids as Longs in the order they were written, since List
            // equality depends on order.
            assertEquals(id.equals("1") ? null : Arrays.asList(5L, 6L), util.getAccountsForItem("KB_TopicGroup", "TOPICGROUPID", "ALLACCOUNTS", id, "TopicGroupAccountMapping", "TOPICGROUPID", "ACCOUNTID"));
        }
    }

    @Test
    public void techniciansAndQueuesOfEveryAccount() throws Exception {
        // Only user 11 (type 1) is expected from getTechniciansForSites, so user 10 of type 2 is
        // left out. Queue 3 has no account mapping, yet it is listed for account 5.
        user(10, "Ann", 2, 5L);
        user(11, "Tom", 1, null);
        add("QueueDefinition", "QUEUEID", 3, "QUEUENAME", "Network");
        assertEquals(Collections.singletonMap(11L, "Tom"), util.getTechniciansForSites(null, false));
        assertEquals(Collections.singletonMap(3L, "Network"), util.getQueueListForAccounts(new Long[]{5L}));
    }

    @Test
    public void modifyGetAllUserJsonDropsVipAndDepartment() throws Exception {
        // The row holds USERID, STATUS and ISVIPUSER, but only STATUS is requested. The expected
        // map has STATUS alone, so both ISVIPUSER and the unrequested USERID are left out. userMap
        // is filled in place, not returned.
        add("SDUser", "USERID", 10, "STATUS", "ACTIVE", "ISVIPUSER", true);
        DataObject users = DataAccessUtil.getInstance().get("SDUser", null);
        HashMap userMap = new HashMap();
        util.modifyGetAllUserJson(users, users.getRow("SDUser"), Arrays.asList("STATUS"), userMap);
        assertEquals(Collections.singletonMap("STATUS", "ACTIVE"), userMap);
    }

    @Test
    public void placeholdersRenamedForContactsAndSupportReps() {
        // Only $Technician is renamed; any other option name, such as $Other, comes back
        // unchanged.
        assertEquals("$SupportRep", util.getOptionName("$Technician"));
        assertEquals("$Other", util.getOptionName("$Other"));
        // A mutable copy is passed in case the method rewrites the map it gets. The expected
        // result drops $RequesterName and keeps its value under $ContactName.
        HashMap map = new HashMap(Collections.singletonMap("$RequesterName", "Ann"));
        assertEquals(Collections.singletonMap("$ContactName", "Ann"), util.getSCPPlaceholderMap(map));
    }

    @Test
    public void configurationImportCreatesAccountProductAndOneSale() throws Exception {
        // The PRODUCT/ACCOUNTBASED setting is on, and account 1 exists before any import.
        add("GlobalConfig", "CATEGORY", "PRODUCT", "PARAMETER", "ACCOUNTBASED", "PARAMVALUE", "true");
        add("AccountDefinition", "ORG_ID", 1, "ORG_NAME", "Provider");
        Properties prop = new Properties();
        prop.setProperty("account", "Acme");
        prop.setProperty("product", "Router");
        prop.setProperty("producttype", "Hardware");
        // The same import runs twice. The assertions below expect one product with id 1, the
        // Hardware component type, product 1 listed for 2L and a single AccountProductMapping row,
        // so the second run must add no duplicates.
        util.handleConfigurationImport(prop);
        util.handleConfigurationImport(prop);
        assertEquals(Long.valueOf(1), SCPProductUtil.getInstance().getProductID(1L, "Router"));
        assertEquals("Hardware", DataAccess.rows("ComponentType").get(0).get("COMPONENTTYPENAME"));
        assertEquals(Collections.singletonMap(1L, "Router"), SCPProductUtil.getInstance().getProductsAsHash(2L, null, 0, 0));
        assertEquals(1, DataAccess.rows("AccountProductMapping").size());

        // Without a product property the import still adds the new account, giving three
        // AccountDefinition rows in all. It adds no product or mapping, so both of those counts
        // stay at one.
        prop.remove("product");
        prop.setProperty("account", "Beta");
        util.handleConfigurationImport(prop);
        assertEquals(3, DataAccess.rows("AccountDefinition").size());
        assertEquals(1, DataAccess.rows("ComponentDefinition").size());
        assertEquals(1, DataAccess.rows("AccountProductMapping").size());
    }

    @Test
    public void cxPortalAccessibleOnlyWhenEnabledAndOnAHelpdesk() throws Exception {
        // Portal 1 is enabled and on helpdesk 7; portal 2 is enabled with no helpdesk; portal 3 is
        // on helpdesk 7 but disabled. Only portal 1 is expected to be accessible, so both
        // conditions are required.
        add("PortalLayout", "PORTALID", 1, "ISENABLED", true);
        add("PortalToHelpdesk", "PORTALID", 1, "HELPDESKID", 7);
        add("PortalLayout", "PORTALID", 2, "ISENABLED", true);
        add("PortalLayout", "PORTALID", 3, "ISENABLED", false);
        add("PortalToHelpdesk", "PORTALID", 3, "HELPDESKID", 7);
        assertTrue(util.isCXPortalAccessible(1L));
        assertFalse(util.isCXPortalAccessible(2L));
        assertFalse(util.isCXPortalAccessible(3L));
    }

    @Test
    public void loginEnabledFromPortalConfiguration() throws Exception {
        // The flag is read from the nested section_header_and_footer.login.is_enabled path of the
        // CONFIGURATION JSON string; only the true case is checked.
        add("PortalLayout", "PORTALID", 1, "CONFIGURATION", "{\"section_header_and_footer\":{\"login\":{\"is_enabled\":true}}}");
        assertTrue(util.isLoginEnabledForPortal(1L));
    }

    @Test
    public void noSecondFactorAndNoContractChangeAtWorklog() throws Exception {
        // With nothing seeded, both checks are expected to be false.
        assertFalse(util.isTFA_ApplicableforUser(10L));
        assertFalse(util.canChangeContractAtWorklogLevel());
    }

    @Test
    public void appObjectGetsProviderNameAndOnePortal() throws Exception {
        // The expected SCP_ORG_NAME comes from account 1 and USER_NAME from user 10's AaaUser
        // first name.
        add("AccountDefinition", "ORG_ID", 1, "ORG_NAME", "Provider");
        user(10, "Ann", 1, null);
        JSONObject app = new JSONObject();
        util.updateSDPAppObj(app, 10L, null);
        assertEquals("Ann", app.get("USER_NAME"));
        assertEquals("Provider", app.get("SCP_ORG_NAME"));
        // Overload resolution picks assertEquals(Object, Object) here, so the stored count must be
        // an Integer 1; a Long 1 would not be equal.
        assertEquals(1, app.get("MAX_PORTAL_COUNT_ACC_TO_LICENSE"));
    }

    @Test
    public void surveyCriteriaSelectThroughTheirJoins() throws Exception {
        // Work order 100 is on account 5, and 200 has no account mapping.
        add("WorkOrder", "WORKORDERID", 100);
        add("WorkOrder", "WORKORDERID", 200);
        add("WorkOrderAccountMapping", "WORKORDERID", 100, "ACCOUNTID", 5);
        SelectQueryImpl query = new SelectQueryImpl(Table.getTable("WorkOrder"));
        query.addSelectColumn(Column.getColumn("WorkOrder", "*"));
        // createSelectQueryForSCP supplies the joins before the criteria is set. The column from
        // getSurveyRuleCrit must name a joined table, or every tuple reads null and nothing is
        // selected. The column id comes back as a string and is parsed to int first.
        util.createSelectQueryForSCP(query);
        query.setCriteria(new Criteria(util.getSurveyRuleCrit(Integer.parseInt(util.getColumnIdForSurveyCrit("ACCOUNTID"))), 5L, QueryConstants.EQUAL));
        assertEquals(Collections.singleton(100L), ids(query, Column.getColumn("WorkOrder", "WORKORDERID")));
        // Id 1 has no survey column and gives null.
        assertNull(util.getSurveyRuleCrit(1));
    }

    @Test
    public void portalUrlsAndAliasesAlreadyUsed() throws Exception {
        add("PortalLayout", "PORTALID", 1, "URL", "help.acme.com");
        // The URL match ignores case: HELP.acme.com finds the stored help.acme.com.
        assertTrue(util.isCxPortalURL("HELP.acme.com"));
        assertFalse(util.isCxPortalURL("other.com"));
        // An alias equal to a stored portal URL returns true; a JSON null alias returns false.
        assertTrue(util.validateCxportalAndPortalUrls(new JSONObject().put("alias_url", "help.acme.com")));
        assertFalse(util.validateCxportalAndPortalUrls(new JSONObject().put("alias_url", JSONObject.NULL)));
    }

    @Test
    public void portalAccessCounted() throws Exception {
        // The store starts with no CxPortalAccessInfo row. The first call must create one with
        // count 1, and the second must raise it to 2. assertEquals(Object, Object) applies, so
        // ACCESSCOUNT is expected to be a Long.
        util.trackCxPortalAccess("help.acme.com");
        assertEquals(1L, DataAccessUtil.getInstance().getValue("CxPortalAccessInfo", null, "ACCESSCOUNT"));
        util.trackCxPortalAccess("help.acme.com");
        assertEquals(2L, DataAccessUtil.getInstance().getValue("CxPortalAccessInfo", null, "ACCESSCOUNT"));
    }

    @Test
    public void contactCriteriaWidenedToOrganizationUsersAndAccountManagers() throws Exception {
        // Users 1 to 4 each have a TYPEID equal to their id, so the returned id sets show which
        // types a rewritten criteria admits.
        for (long type = 1; type <= 4; type++) {
            user(type, "U" + type, type, null);
        }
        Criteria active = new Criteria(Column.getColumn("SDUser", "STATUS"), "ACTIVE", QueryConstants.EQUAL);
        // Type 2 with the active check widens to types 2 and 3. With its flag true,
        // processUserCriteria adds type 4 as well. Inside an OR, type 1 stays as is while type 2
        // still brings in type 3.
        assertEquals(ids(2L, 3L), usersOf(util.processUserCriteriaBasedOnOrgUserGC(typeId(2).and(active), false)));
        assertEquals(ids(2L, 3L, 4L), usersOf(util.processUserCriteria(typeId(2), true)));
        assertEquals(ids(1L, 2L, 3L), usersOf(util.processUserCriteria(typeId(1).or(typeId(2)), false)));

        // With User/ORGUSERASCONTACT set to true and the flag true, the very criteria object
        // passed in is expected back.
        add("GlobalConfig", "CATEGORY", "User", "PARAMETER", "ORGUSERASCONTACT", "PARAMVALUE", "true");
        Criteria contacts = typeId(2);
        assertSame(contacts, util.processUserCriteriaBasedOnOrgUserGC(contacts, true));
    }
}
