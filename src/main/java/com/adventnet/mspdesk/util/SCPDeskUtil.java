/*
 * Resolves active users by first name and account, narrows several inherited lookups, renames
 * placeholder keys, imports product and account settings from properties, and answers
 * customer-portal questions. Each user lookup builds a persistence query joined to account mapping
 * and then picks a row, either in the query criteria or in memory. Survey rules rely on integer
 * codes: getSurveyRuleCrit maps a code to a column, getColumnIdForSurveyCrit maps a column name
 * back to its code, and createSelectQueryForSCP adds the work order joins for the account and
 * product columns. processUserCriteria rewrites a criteria tree recursively so that a contact type
 * filter also matches organization users.
 */
package com.adventnet.mspdesk.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.product.util.SCPProductUtil;
import com.adventnet.servicedesk.setup.form.AssociateCustProductForm;
import com.adventnet.servicedesk.setup.form.SetUpCommonForm;
import com.adventnet.servicedesk.util.QueueUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.adventnet.tools.prevalent.Wield;
import com.calvodex.adsf.utils.SCPTFAUtil;
import com.calvodex.mdh.MDHLicense;
import com.calvodex.sdpod.v3api.utils.MSPUserAPIUtil;
import com.calvodex.servicedesk.utils.CustomerPortalUtil;
import com.calvodex.servicedesk.utils.SDTxHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SCPDeskUtil extends MSPDeskUtil {
	private static Logger logger = Logger.getLogger(SCPDeskUtil.class.getName());
	

	/**
	 * Holder idiom: the JVM initializes this class once, on the first getInstance call, so the
	 * instance is built lazily and without locking. A constructor exception is caught and logged,
	 * so class initialization still succeeds and instance stays null for the rest of the run.
	 */
	private static class ObjectHolder {
		public static SCPDeskUtil instance;
        static {
            try {
            	instance = new SCPDeskUtil();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Unable to instantiate class for SCPDeskUtil:", e);
            }
        }
    }
	
	/**
	 * Returns null for every call if construction in ObjectHolder failed.
	 */
	public static SCPDeskUtil getInstance(){
		return ObjectHolder.instance;     
	}
	
	public SCPDeskUtil() throws Exception{
		super();
	}

	/**
	 * Returns the USERID of an active SDUser whose AaaUser first name equals name, or null when
	 * none matches. When several users share the name, only one USERID is returned.
	 */
	public Long getUserID(String name, Long accountId) throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable("SDUser"));
		query.addJoin(new Join("SDUser", "AaaUser", new String[]{"USERID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn("SDUser", "*"));
		Criteria criteria 	= new Criteria(Column.getColumn("SDUser", "STATUS"), "ACTIVE", QueryConstants.EQUAL);
		criteria 			= criteria.and(new Criteria(Column.getColumn("AaaUser", "FIRST_NAME") , name,QueryConstants.EQUAL, false));
		// The account filter is applied only when accountId is null or positive. With 0 or a
		// negative value no mapping join is added, so an active user with the name matches from
		// any account. Because the mapping join is a left join, a user with no account mapping can
		// still pass through the TYPEID "1" alternative.
		if(accountId==null || accountId >0){
			query.addJoin(new Join("SDUser", "RequesterAccountMapping", new String[]{"USERID"}, new String[]{"USERID"}, Join.LEFT_JOIN));
			query.addSelectColumn(Column.getColumn("RequesterAccountMapping", "*"));
			Criteria cri =new Criteria(Column.getColumn("RequesterAccountMapping", "ACCOUNTID"), accountId, QueryConstants.EQUAL);
			cri = cri.or(new Criteria(Column.getColumn("SDUser", "TYPEID"), "1", QueryConstants.EQUAL));
			criteria = criteria.and(cri);
		}
		query.setCriteria(criteria);
		DataObject dataObject=  DataAccessUtil.getInstance().get(query);
			Long userId = null;
			if(dataObject.containsTable("SDUser")) {
				Row userRow = dataObject.getRow("SDUser");
				userId = (Long) userRow.get("USERID");
			}
			return userId;
	}
	
	/**
	 * siteID is ignored, and technicians are never included as a fallback here.
	 */
	public Long getUserIdForUserNameSite(Long userID, String userName, Long siteID, Long accountId) throws Exception{
		return getUserIdForUserNameAccount(userID, userName, accountId,false);
	}

	/**
	 * Loads every active user with the given first name together with the optional account mapping
	 * and portal technician rows, then chooses one in memory. Priority: the given userID if its
	 * account fits, then a user mapped to the requested account, then a portal technician when
	 * includeTech is set. Returns null when none applies.
	 */
	public Long getUserIdForUserNameAccount (Long userID, String userName, Long accountId, boolean includeTech) throws Exception{
	    SelectQuery query = new SelectQueryImpl(Table.getTable("SDUser"));
	    query.addJoin(new Join("SDUser", "AaaUser", new String[]{"USERID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("SDUser", "PortalUsers", new String[]{"USERID"}, new String[]{"USERID"}, Join.LEFT_JOIN));
	    query.addJoin(new Join("SDUser", "RequesterAccountMapping", new String[]{"USERID"}, new String[]{"USERID"}, Join.LEFT_JOIN));
	    query.addSelectColumn(Column.getColumn("SDUser", "*"));
	    query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
	    query.addSelectColumn(Column.getColumn("RequesterAccountMapping", "*"));
		if(includeTech){
			query.addJoin(new Join("PortalUsers", "PortalTechnicians", new String[]{"ID"}, new String[]{"ID"}, Join.LEFT_JOIN));
			query.addSelectColumn(Column.getColumn("PortalTechnicians","ID"));
		} 
		Criteria criteria 	= new Criteria(Column.getColumn("SDUser","STATUS"), "ACTIVE", QueryConstants.EQUAL);
	    criteria = criteria.and(new Criteria(Column.getColumn("AaaUser","FIRST_NAME"), userName, QueryConstants.EQUAL, false));
	    query.setCriteria(criteria);
	    DataObject dataObject = DataAccessUtil.getInstance().get(query);
		Row userRow=null;   
	    if(dataObject.containsTable("SDUser")){
			// A null userID or -1 means no preferred user, so selection goes straight to the
			// account-based lookup.
			if(userID != null && userID != -1){
		    	Criteria userIdCrit = new Criteria(Column.getColumn("AaaUser","USER_ID"), userID, QueryConstants.EQUAL);
		    	userRow = dataObject.getRow("SDUser", userIdCrit);
				if(userRow!=null){
					Long userAccount = (Long) dataObject.getValue("RequesterAccountMapping", "ACCOUNTID", userRow);
					// The preferred user is kept when its mapped account equals accountId, when
					// both are null, or when the user is a Technician. Example: user 5 mapped to
					// account 3, with accountId 7 and a requester type, is dropped, and selection
					// falls through to the account lookup below.
					if(!(accountId!=null && accountId.equals(userAccount)) && //Not matching
					!((accountId == null && (userAccount == null ))) && //Not matching
					!(ServiceDeskUtil.getInstance().getUserType(userID).equals("Technician"))) { //Not a technician
						userRow = null;//RequesterId invalid
					}
				}
		    }
			if(userRow == null && dataObject.containsTable("RequesterAccountMapping")) {
				// An accountId of 0 takes the first mapping row in the result and uses its linked
				// SDUser. A negative accountId selects nothing here. A null accountId fails this
				// test and reaches the else branch, where it is used as the criterion value.
				if(accountId!=null && accountId <= 0 ){//No account or SP
					if(accountId==0){//No account
						Row reqCritRow = dataObject.getRow("RequesterAccountMapping");
						userRow = dataObject.getRow("SDUser", reqCritRow);
					}
				}else{//Particular account
					Criteria accountCrit = new Criteria(Column.getColumn("RequesterAccountMapping","ACCOUNTID"), accountId, QueryConstants.EQUAL);
					userRow = dataObject.getRow("SDUser", accountCrit);
					
				}
		    }
		    
		    // Last fallback: the SDUser row linked to the first PortalTechnicians row. This branch
		    // can match only when includeTech added that join.
		    if(userRow== null && includeTech && dataObject.containsTable("PortalTechnicians")){
				Row techCritRow = dataObject.getRow("PortalTechnicians");
    			userRow = dataObject.getRow("SDUser", techCritRow);
		    }
		    if(userRow!=null){
		        return (Long)userRow.get("USERID");
	    	}
		}
	    return null;
	}

	/**
	 * For topic group mappings, a group flagged ALLACCOUNTS returns null immediately and skips the
	 * inherited lookup. Every other mapping table, and groups without the flag, use the parent's
	 * account list.
	 */
	@Override
    public ArrayList getAccountsForItem(String itemTable, String itemIdCol, String allAccountsColumn, String itemId,
            String mappingTable, String mappingIdCol, String accountColumn) throws Exception {
        if (mappingTable.equals("TopicGroupAccountMapping")) {// No I18N
            SelectQuery query = new SelectQueryImpl(Table.getTable("KB_TopicGroup"));// No I18N
            query.addSelectColumn(Column.getColumn("KB_TopicGroup", "*"));// No I18N
            Criteria criteria = new Criteria(Column.getColumn("KB_TopicGroup", "TOPICGROUPID"), itemId,
                    QueryConstants.EQUAL);
            query.setCriteria(criteria);
            DataObject dataObject = DataAccessUtil.getInstance().get(query);
            if (!dataObject.isEmpty()) {
                Row r = dataObject.getFirstRow("KB_TopicGroup");// No I18N
                Boolean allAccounts = (Boolean) r.get("ALLACCOUNTS");
                if (allAccounts) {
                    return null;
                }
            }
        }
		return super.getAccountsForItem(itemTable, itemIdCol, allAccountsColumn, itemId, mappingTable, mappingIdCol, accountColumn);
    }
	
	// Returns all technicians regardless of the given sites
	public Map getTechniciansForSites(Collection sites, boolean addGlobalTechs) throws Exception{
		return ServiceDeskUtil.getInstance().getAllTechnician();
	}

	/**
	 * accountIds is ignored, so every queue is returned.
	 */
	public Map getQueueListForAccounts(Long[] accountIds) throws Exception{
		return QueueUtil.getInstance().getAllQueues();
	}
	/**
     * This method is to modify the userMap in the getAllUsersWithJSON func.
     */
    @Override
    public void modifyGetAllUserJson(DataObject dob, Row userRow, List<String> searchOptions, HashMap userMap)throws Exception{
    	// super runs first so the two keys it adds can then be removed from the map the caller
    	// receives.
    	super.modifyGetAllUserJson(dob, userRow, searchOptions, userMap);
    	userMap.remove("isVipUser");
    	userMap.remove("deptName");
    }
    
    public boolean canChangeContractAtWorklogLevel() throws Exception {
        // Contract changes at worklog level are never offered by this class.
        return false;
    }
    
    /**
     * Maps request placeholder and label keys to their replacement names. getOptionName and
     * getSCPPlaceholderMap read it. Two keys, $RequesterMail and $RequesterEmail, map to the same
     * target.
     */
    public static final HashMap FIELDS_NAME_MAP = new HashMap();
    static{
    	FIELDS_NAME_MAP.put("$RequesterName", "$ContactName");//No I18N
    	FIELDS_NAME_MAP.put("$ReqTitle", "$ContactTitle");//No I18N
    	FIELDS_NAME_MAP.put("$WorkLog", "$TimeEntry");//No I18N
    	FIELDS_NAME_MAP.put("$Requester", "$Contact");//No I18N
    	FIELDS_NAME_MAP.put("$RequesterMobile", "$ContactMobile");//No I18N
    	FIELDS_NAME_MAP.put("$RequesterPhone", "$ContactPhone");//No I18N
    	FIELDS_NAME_MAP.put("$RequesterMail", "$ContactEmail");//No I18N
    	FIELDS_NAME_MAP.put("$RequesterList", "ContactList");//No I18N
    	FIELDS_NAME_MAP.put("$Technician", "$SupportRep");//No I18N
    	FIELDS_NAME_MAP.put("$ServicePlanName", "$SupportPlanName");//No I18N
    	FIELDS_NAME_MAP.put("<a href='$RequesterMail'>$RequesterMail</a>", "<a href='$ContactEmail'>$ContactEmail</a>");//No I18N
    	FIELDS_NAME_MAP.put("TechnicianShareComments", "SupportRepShareComments");//No I18N
        FIELDS_NAME_MAP.put("$RequesterEmail","$ContactEmail");
        FIELDS_NAME_MAP.put("$TechMail", "$SupportRepMail");
        FIELDS_NAME_MAP.put("$TechPhone","$SupportRepPhone");
        FIELDS_NAME_MAP.put("$TechMobile", "$SupportRepMobile");
        FIELDS_NAME_MAP.put("$TechTitle","$SupportRepTitle");
    }
    
    /**
     * Unknown names pass through unchanged, for example "$Technician" becomes "$SupportRep" and
     * "$Subject" stays "$Subject".
     */
    public String getOptionName(String optionName){
    	if(FIELDS_NAME_MAP.containsKey(optionName) ){
    		return (String)FIELDS_NAME_MAP.get(optionName);
    	}else{
    		return optionName;
    	}
    }
    
    /**
     * Works on a shallow clone so the caller's map is not changed. It iterates the original map's
     * keys, so the puts and removes on the copy cannot disturb the iteration. Example:
     * {"$Technician":"x","$Subject":"y"} gives {"$SupportRep":"x","$Subject":"y"}. When both
     * $RequesterMail and $RequesterEmail are present, the value iterated last ends up under
     * $ContactEmail.
     */
    public HashMap getSCPPlaceholderMap(HashMap map){
    	HashMap parsedMap = (HashMap) map.clone();
        Iterator itr = map.keySet().iterator();
        while(itr.hasNext()){
        	String optionName = (String)itr.next();
        	if(FIELDS_NAME_MAP.containsKey(optionName) ){
        		parsedMap.put(FIELDS_NAME_MAP.get(optionName), map.get(optionName));    		
        		parsedMap.remove(optionName);
        	}
        }
    	return parsedMap;
    }
    
    public void handleConfigurationImport(Properties prop) throws Exception{
    	// The account is resolved first because handleProduct needs its id to link a newly found
    	// or created product to the account.
    	Long accountId = handleAccount(prop);
    	handleProduct(prop, accountId);
    	handleCSICreation(prop);
    	handleOtherConfig(prop);
    	handleUDFEntries(prop);
    }
    
    /**
     * Returns null when the "account" property is absent or empty. Otherwise it returns the id of
     * the existing account with that name or of a newly created one.
     */
    private Long handleAccount(Properties prop) throws Exception{
        String accountName = prop.getProperty("account");
        if(accountName == null || accountName.isEmpty()) {
            return null;
        }
        return AccountUtil.getInstance().getOrCreateAccount(accountName);
    }
    
    /**
     * Does nothing without a "product" property. It finds the product by name or creates it in its
     * own transaction. When the PRODUCT/ACCOUNTBASED global setting is on and an account id other
     * than -1 is present, it links the product to the account unless the account already lists
     * that product name.
     */
    public void handleProduct(Properties prop, Long accountId) throws Exception {
       String productName  = prop.getProperty("product");
       String productType = prop.getProperty("producttype");
       Long proId = null;
       final Long[] pId = new Long[1];
       Map productMap = null;
		if (productName == null || productName.isEmpty()) {
			return;
		} else {
			proId = SCPProductUtil.getInstance().getProductID(null, productName);
			if (proId == null) {
				// The id is passed out through the local holder pId because proId is reassigned and so
				// cannot be read inside the anonymous class.
				SDTxHandler.runInTransaction(new SDTxHandler.Transaction() {
					@Override
					public void execute() throws Exception {
						pId[0] = handleProductCreation(productName, productType);
					}
				});
				// Holds the id returned by handleProductCreation inside the transaction; if that
				// call returned null, proId stays null and no sale is created below.
				proId = pId[0];
			}
			if (MSPDeskUtil.getInstance().getGlobalconfigBooleanValue("PRODUCT", "ACCOUNTBASED")) {
				if (accountId == null || accountId.longValue() == -1L) {
					return;
				}

				productMap = SCPProductUtil.getInstance().getProductsAsHash(accountId, productName, 0, 0);
				if (proId != null) { // Product Created earlier.
					// containsValue compares the account's product map values with the name, so a
					// product already linked to the account is not linked a second time.
					if (!productMap.containsValue(productName)) {
						createSale(proId, accountId);
					} else {
						return;
					}
				} else {
					return;
				}

			}
		}
    }
    
    /**
     * The product type goes into the form's name field, and the product name is passed to
     * addProduct separately.
     */
    public Long handleProductCreation(String productName, String productType) throws Exception{
        SetUpCommonForm scf = new SetUpCommonForm();
        scf.setDescription("Created while Request import");
        scf.setName(productType);
        return SCPProductUtil.getInstance().addProduct(scf, productName);

    }	

    /**
     * Both ids are passed to the form as strings built by concatenation.
     */
    public void createSale(Long proId, Long accId) throws Exception {
        AssociateCustProductForm acf = new AssociateCustProductForm();
        acf.setComments("Created while Request import");
        acf.setProdId(""+proId);
        acf.setCustId(""+accId);
		SCPProductUtil.getInstance().saveCustomerProductDetails(acf);
    }
    
    /**
     * Accessible only when portal data exists, its PortalLayout row is enabled, and at least one
     * PortalToHelpdesk row is present.
     */
    public boolean isCXPortalAccessible(Long cxPortalId) throws Exception{
    	DataObject portalDO = CustomerPortalUtil.getInstance().getPortalDO(cxPortalId);
    	if(portalDO!=null && !portalDO.isEmpty()){
    		Row portalRow = portalDO.getRow("PortalLayout");
    		Boolean isEnabled = (Boolean)portalRow.get("ISENABLED");
    		if(isEnabled && portalDO.containsTable("PortalToHelpdesk")){
    			return true;
    		}
    	}
    	return false;
    }
    public boolean isLoginEnabledForPortal(Long cxPortalId) throws Exception{
    	
    	// Reads section_header_and_footer.login.is_enabled. org.json getJSONObject and getBoolean
    	// throw JSONException when any key on that path is missing.
    	JSONObject portalConf = CustomerPortalUtil.getInstance().getPortalConfigurationsJson(cxPortalId);
    	return portalConf.getJSONObject("section_header_and_footer").getJSONObject("login").getBoolean("is_enabled");
    }
    
    public boolean isTFA_ApplicableforUser(Long userID) {
        return SCPTFAUtil.getInstance().isTFA_ApplicableforUser(userID);
    }
   
    @Override
    public void updateSDPAppObj(JSONObject sdpObj, Long userID, HttpServletRequest request) throws Exception{
        super.updateSDPAppObj(sdpObj, userID, request);
        sdpObj.put("SCP_ORG_NAME", ServiceDeskUtil.getInstance().getVendorName(1L));
        // With an MDH license the limit is parsed from the NoOfPortals module property, which
        // throws NumberFormatException if the value is not numeric. Without that license the limit
        // is 1.
        sdpObj.put("MAX_PORTAL_COUNT_ACC_TO_LICENSE", MDHLicense.getInstance().isMDHLicense() ? Integer.parseInt((String)Wield.getInstance().getModuleProperties("Portals").get("NoOfPortals")) : 1);
    }
    
	/**
	 * Turns a survey rule code into the column it filters on. Unknown codes return null. The
	 * account and product columns need the joins that createSelectQueryForSCP adds.
	 */
	public Column getSurveyRuleCrit(int prop) throws Exception {
		Column column = null;
		switch (prop) {
		case 202:  
			column = Column.getColumn("WorkOrder_Product", "PRODUCT_ID");
			break;
		case 600:
			column = Column.getColumn("WorkOrderAccountMapping", "ACCOUNTID");
			break;
		case 603:
			column = Column.getColumn("WorkOrderAccountMapping", "SUBACCOUNTID");		
			break;
		case 604:
			column = Column.getColumn("WorkOrderStates", "OWNERID");
			break;
		}
		return column;
	}
    
    /**
     * Left joins on WORKORDERID keep work orders that have no account or product row in the
     * result. The same column arrays serve both joins because both tables key on WORKORDERID.
     */
    public void createSelectQueryForSCP(SelectQueryImpl sqi) throws Exception{
    	String workOrderCols[] = {"WORKORDERID"};
	    String mappingCols[] = {"WORKORDERID"};
	    Join accountJoin = new Join("WorkOrder","WorkOrderAccountMapping",workOrderCols,mappingCols, Join.LEFT_JOIN);
    	sqi.addJoin(accountJoin);
    	Join productJoin = new Join("WorkOrder","WorkOrder_Product",workOrderCols,mappingCols, Join.LEFT_JOIN);
    	sqi.addJoin(productJoin);
    	
    }
    
    /**
     * Inverse of getSurveyRuleCrit: for example "SUBACCOUNTID" gives "603", and
     * getSurveyRuleCrit(603) returns WorkOrderAccountMapping.SUBACCOUNTID again. Unrecognized
     * names return null, and name must not be null.
     */
    public String getColumnIdForSurveyCrit(String name) throws Exception
    {
    	String selcrit= null;
    	if(name.equals("ACCOUNTID")){
    		selcrit= String.valueOf(600);
    	}
    	else if(name.equals("SUBACCOUNTID")){
    		selcrit= String.valueOf(603);
    	}
    	else if(name.equals("PRODUCT_ID")){
    		selcrit= "202";
    	}
    	else if(name.equals("OWNERID")){
    		selcrit= String.valueOf(604);
    	}
    	return selcrit;
    }
    
    public boolean isCxPortalURL(String url) throws Exception{
    	// Checks the cached portal details rather than running a new query, so the result reflects
    	// the cache contents.
    	DataObject portalsDO = CustomerPortalUtil.getInstance().getAllPortalDetailsDOFromCache();
    	Criteria crit =new Criteria(Column.getColumn("PortalLayout","URL"), url , QueryConstants.EQUAL, false);
    	DataObject portalDO = portalsDO.getDataObject("PortalLayout", crit);
        if(!portalDO.isEmpty()){
           return true;
         }else{
           return false;
         }
    }
    
    public boolean validateCxportalAndPortalUrls(JSONObject portal) throws Exception{
		// An absent or JSON-null alias_url returns false without consulting the cache. Otherwise
		// it returns true only when the alias matches a portal URL in the cache.
		if(portal.has("alias_url") && !portal.isNull("alias_url")){
			DataObject portalsDO = CustomerPortalUtil.getInstance().getAllPortalDetailsDOFromCache();
			Criteria crit =new Criteria(Column.getColumn("PortalLayout","URL"), portal.optString("alias_url") , QueryConstants.EQUAL, false);
			DataObject portalDO = portalsDO.getDataObject("PortalLayout", crit);
			if(!portalDO.isEmpty()){
				return true;
			}	
		}
    	return false;
    }
    
    
    /**
     * Records a hit as an upsert: a new row with count 1 for an unseen URL, otherwise the count is
     * incremented and the access time refreshed. Any exception is logged and swallowed, so
     * tracking never fails the caller.
     */
    public void trackCxPortalAccess(String url){
    	try {
    		SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("CxPortalAccessInfo"));
    		sq.addSelectColumn(Column.getColumn("CxPortalAccessInfo", "*"));
    		Criteria crit =new Criteria(Column.getColumn("CxPortalAccessInfo","URL"), url , QueryConstants.EQUAL, false);
    		sq.setCriteria(crit);

    		DataObject dob = DataAccessUtil.getInstance().get(sq);
    		Row trackingRow = null;
    		if(dob.isEmpty()){
    			trackingRow = new Row("CxPortalAccessInfo");
    			trackingRow.set("URL", url);
    			trackingRow.set("LASTACCESSTIME", System.currentTimeMillis());
    			trackingRow.set("ACCESSCOUNT", 1);
    			dob.addRow(trackingRow);
    		} else{
    			trackingRow = dob.getRow("CxPortalAccessInfo");
    			trackingRow.set("LASTACCESSTIME", System.currentTimeMillis());
    			trackingRow.set("ACCESSCOUNT", 1l+(Long)trackingRow.get("ACCESSCOUNT"));
                dob.updateRow(trackingRow);
    		}
    		ResourcesUtil.getInstance().update(dob);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Exception while tracking Customer portal Access", e);//No I18N
    	}
    }
    
    public Criteria processUserCriteriaBasedOnOrgUserGC(Criteria cri, boolean includeAccountManager) throws Exception{
    	
    	// When organization users are treated as contacts, the criteria is returned unchanged.
    	// Otherwise contact filters are widened to include organization users.
    	if(MSPUserAPIUtil.getInstance().isOrganizationUserAsContact()){
    		return cri;
    	}
    	return processUserCriteria(cri, includeAccountManager);
    }
    
    /**
     * Recurses through the tree. A compound node is rebuilt from its processed children, and a
     * null side is dropped instead of combined. Operators other than "or" are rebuilt with and.
     * Example: (TYPEID = Contact AND STATUS = ACTIVE) becomes ((TYPEID = Contact OR TYPEID =
     * OrganizationUser) AND STATUS = ACTIVE). Leaves that are not a TYPEID comparison with a value
     * are returned unchanged.
     */
    public Criteria processUserCriteria(Criteria cri, boolean includeAccountManager) throws Exception{
    	if(cri!=null){
    		if(cri.getOperator() !=null){
    			String operator = cri.getOperator().trim();

                Criteria left_criteria = processUserCriteria(cri.getLeftCriteria(), includeAccountManager);
            	  
            	Criteria right_criteria = processUserCriteria(cri.getRightCriteria(), includeAccountManager);
                // Both children come back null only when both sides were null, and then the whole
                // node collapses to null.
                if(left_criteria == null && right_criteria == null) {
                      cri = null;
                }else if(left_criteria == null) {
                      cri = right_criteria;
                }else if(right_criteria == null) {
                      cri = left_criteria;
                }else if(operator.equalsIgnoreCase("or")) {
                      cri = left_criteria.or(right_criteria);
                }else{
                      cri = left_criteria.and(right_criteria);
                }
                    
    		}else if ( (cri.getColumn() != null) && (cri.getColumn().getColumnAlias().equals("TYPEID")) && (cri.getValue() != null)) {
	    			
    			Long contactSDUserTypeID = MSPUserAPIUtil.getInstance().getSDUserTypeID("Contact");
    			// Only a leaf comparing TYPEID with the Contact type id is rewritten. Leaves with
    			// other type ids are left as they are.
    			if(contactSDUserTypeID.equals(cri.getValue())){
    				Criteria contactCrit = new Criteria(Column.getColumn("SDUser","TYPEID"), MSPUserAPIUtil.getInstance().getSDUserTypeID("Contact"), QueryConstants.EQUAL);
    				Criteria orgUserCrit = new Criteria(Column.getColumn("SDUser","TYPEID"), MSPUserAPIUtil.getInstance().getSDUserTypeID("OrganizationUser"), QueryConstants.EQUAL);
    				if(includeAccountManager){
	    				// The AccountManager alternative is joined onto the contact criterion
	    				// before the organization user criterion is added.
	    				contactCrit = contactCrit.or(new Criteria(Column.getColumn("SDUser","TYPEID"), MSPUserAPIUtil.getInstance().getSDUserTypeID("AccountManager"), QueryConstants.EQUAL));
	    			}
	    			cri = contactCrit.or(orgUserCrit);
	        	}
    		}
    	}
    	return cri;
    }
}
