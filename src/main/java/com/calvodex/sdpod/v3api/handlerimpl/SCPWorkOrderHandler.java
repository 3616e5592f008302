/*
 * Adapts the work-order API handler to account and product data. It refuses non-mobile access that
 * arrives through an account-contract parent link, and it adds the product join to new queries.
 * For rule, trigger and timer criteria it exposes selected account sub-fields. Old-format filter
 * criteria on account, country, product and related columns are rewritten into subqueries or
 * nested field criteria before the parent handler sees them. An account-manager placeholder is
 * resolved to the account's sales rep user name, and every unmatched case falls through to the
 * parent handler.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mspdesk.util.AccountUtil;
import com.adventnet.servicedesk.utils.MSPFactory;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.AuthInfo;
import com.calvodex.sdpod.v3api.InputData;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.EntityFields;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.servicedesk.workorder.util.WorkOrderTransientObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SCPWorkOrderHandler extends MSPWorkOrderHandler {

    private static Logger logger = Logger.getLogger(SCPWorkOrderHandler.class.getName());

    public SCPWorkOrderHandler(Entity entity) {
        super(entity);
    }

    @Override
    public boolean isAuthorized(AuthInfo info, JSONArray definedRoles, EntityBeanObject eob, APIRequest apiRequest) throws Exception
    {
    	// A null request counts as non-mobile, so it can never be the reason the denial below is
    	// skipped.
    	boolean isFromMobile=apiRequest!=null?apiRequest.isFromMobileClient():false;
    	// Denies only when all hold: the referring field is "accountcontract", the navigation has
    	// a parent id, and the caller is not a mobile client. A null apiRequest never takes this
    	// branch, and every other case is decided by the parent.
    	if(info.referringField!=null && "accountcontract".equals(info.referringField.getName()) && apiRequest!=null && apiRequest.navigationInfo.getParentId()!=null && !isFromMobile) {
    		return false;
    	}
    	
        return super.isAuthorized(info, definedRoles, eob, apiRequest);
    }

    @Override
    protected void addDefaultJoinsForNewQuery(WorkOrderTransientObject woTransObj)
    {
        super.addDefaultJoinsForNewQuery(woTransObj);
        // Extends the parent's default joins rather than replacing them, so queries built from a
        // new transient object also carry the WorkOrder_Product table.
        woTransObj.addJoinTables("WorkOrder_Product");
    }

    @Override
    protected boolean includeChildFields(Field f, Field childfield, InputData inputData)
    {
    	// Both null checks and has("for") guard the optString call; without a "for" key the parent
    	// alone decides.
    	if (inputData != null && inputData.getInputJSON() != null && inputData.getInputJSON().has("for")) {
	        String forParam = inputData.getInputJSON().optString("for");
			// Only in these eleven rule, trigger and timer criteria contexts, and only for the
			// account field, the children industry, timezone and accountudf_fields are forced in.
			// For example, for=request_timer.criteria, f=account, child=timezone returns true. Any
			// other child, context or field goes to the parent.
			if (("request_custom_trigger.criteria".equals(forParam)
					|| "incident_request_business_rule.criteria".equals(forParam)
					|| "request_pre_rule.criteria".equals(forParam)
					|| "request_post_rule.criteria".equals(forParam)
					|| "request_timer.criteria".equals(forParam)
					|| "note_business_rule.criteria".equals(forParam)
					|| "note_custom_trigger.criteria".equals(forParam)
					|| "notification_business_rule.criteria".equals(forParam)
					|| "notification_custom_trigger.criteria".equals(forParam)
					|| "approval_level_custom_trigger.criteria".equals(forParam)
					|| "approval_custom_trigger.criteria".equals(forParam))
					&& "account".equals(f.getName())) {
				if ("industry".equals(childfield.getName()) || "timezone".equals(childfield.getName())
						|| "accountudf_fields".equals(childfield.getName())) {
					return true;
				}
			}
    	}
        return super.includeChildFields(f, childfield, inputData);
    }

    @Override
    protected JSONObject getCustomAttributesForField(Field f, boolean includeSubFields, APIRequest apiRequest)
    {
		// Dynamic fields whose entity is account get an empty attribute object, and the parent's
		// attributes are not consulted for them.
		if (f.isDynamicField() && "account".equals(f.getEntity().getName())) {
			return new JSONObject();
		}
		return super.getCustomAttributesForField(f, includeSubFields, apiRequest);
    }

    @Override
    protected Criteria handleOldFormat(Criteria c) throws Exception
    {
        // Each branch replaces c with an equivalent criteria expressed against the work order. The
        // else-if chain applies at most one rewrite, and a criteria that matches no branch reaches
        // the parent unchanged.
        Column col = c.getColumn();

        String colAlias = col.getColumnAlias();
        String tabAlias = col.getTableAlias();
        // Null aliases become empty strings so the equals and contains calls below cannot throw.
        colAlias = (colAlias == null) ? "" : colAlias;
        tabAlias = (tabAlias == null) ? "" : tabAlias;
        // The helpdesk scope is cleared while the criteria are rebuilt and restored afterwards
        Long currentHelpDeskId = MDHThreadLocal.getHelpdesk();
        MDHThreadLocal.setHelpdeskId(null);

        String fieldName = null;

        // tableName is the raw table alias. It is compared constant-first, so a null alias simply
        // matches none of the table branches.
        String tableName = col.getTableAlias();
        String columnName = col.getColumnName();


		// Industry and timezone filters become a subquery: it selects ORG_ID from
		// AccountDefinition under the original criteria. Work orders whose
		// WorkOrderAccountMapping.ACCOUNTID is in that set are kept.
		if ("AccountDefinition".equals(tableName) && ("INDUSTRYID".equals(columnName) || "TIMEZONEID".equals(columnName))) {
			SelectQuery sql = new SelectQueryImpl(Table.getTable("AccountDefinition"));
			sql.addSelectColumn(Column.getColumn("AccountDefinition", "ORG_ID"));
			sql.setCriteria(c);
			DerivedColumn derivedCol = new DerivedColumn("ORG_ID", sql);
			c = new Criteria(Column.getColumn("WorkOrderAccountMapping", "ACCOUNTID"), derivedCol, QueryConstants.IN);
		}

		else if ("AaaPostalAddress".equals(tableName) && "COUNTRY".equals(columnName))
		{
			// The value must be a String array of country names. Each name is first mapped through
			// OLDVSNEWCOUNTRYNAMES and then looked up in the reversed country map to get its key.
			// Names absent from that map are dropped, so if none match, the IN list is empty.
			String[] countriesVal = (String[]) c.getValue();
			ArrayList countries = new ArrayList();
			HashMap countriesMap = AccountUtil.getInstance().getAllCountries();
			Map countriesRevMap = ServiceDeskUtil.getInstance().reverseMap(countriesMap);
			for (int i = 0; i < countriesVal.length; i++) {
				String country = countriesVal[i];
				if (OLDVSNEWCOUNTRYNAMES.containsKey(country)) {
					country = (String) OLDVSNEWCOUNTRYNAMES.get(country);
				}
				if (countriesRevMap.containsKey(country)) {
					countries.add(countriesRevMap.get(country));
				}
			}
			SelectQuery sql = new SelectQueryImpl(Table.getTable("AccountDefinition"));
			sql.addSelectColumn(Column.getColumn("AccountDefinition", "ORG_ID"));
			Criteria crit = new Criteria(Column.getColumn("AccountDefinition", "COUNTRYID"), countries.toArray(), QueryConstants.IN);
			sql.setCriteria(crit);
			DerivedColumn derivedCol = new DerivedColumn("ORG_ID", sql);
			c = new Criteria(Column.getColumn("WorkOrderAccountMapping", "ACCOUNTID"), derivedCol, QueryConstants.IN);
		}

		else if ("AccountAdditionalFields".equals(tableName))
		{
			SelectQuery sql = new SelectQueryImpl(Table.getTable("AccountDefinition"));
			sql.addSelectColumn(Column.getColumn("AccountDefinition", "ORG_ID"));
			// The left join on ORG_ID = INSTANCE_ID lets the original additional-field criteria
			// filter accounts inside the subquery.
			Join j1 = new Join("AccountDefinition", "AccountAdditionalFields", new String[] { "ORG_ID" }, new String[] { "INSTANCE_ID" }, Join.LEFT_JOIN);
			sql.addJoin(j1);
			sql.setCriteria(c);
			DerivedColumn derivedCol = new DerivedColumn("ORG_ID", sql);
			c = new Criteria(Column.getColumn("WorkOrderAccountMapping", "ACCOUNTID"), derivedCol, QueryConstants.IN);
		}
		
		else if (colAlias.equals("FIRST_NAME") && tabAlias.equals("acc_mgr"))
	    {
	        // The manager name filter is nested twice: first under the account's account_manager
	        // field, then under this entity's account field. The result matches work orders whose
	        // account manager's first name satisfies the original comparator.
	        col = Column.getColumn("AaaUser", "FIRST_NAME");
	        c = new Criteria( col, c.getValue(), c.getComparator());
	        c = getCriteriaForField(Entity.getByName("account").getFieldByName("account_manager"), c, QueryConstants.IN);
	        c = getCriteriaForField(this.entity.getFieldByName("account"), c, QueryConstants.IN);
	    }
	    else if (colAlias.equals("DISPLAYNAME") && tabAlias.equals("tzt"))
	    {
	        col = Column.getColumn("TimeZoneDefinition", "DISPLAYNAME");
	        c = new Criteria( col, c.getValue(), c.getComparator());
	        c = getCriteriaForField(Entity.getByName("account").getFieldByName("timezone"), c, QueryConstants.IN);
	        c = getCriteriaForField(this.entity.getFieldByName("account"), c, QueryConstants.IN);
	    }
	    else if (colAlias.equals("INDUSTRY_NAME") && tabAlias.equals("ind_def"))
	    {
	        col = Column.getColumn("IndustryDefinition", "INDUSTRY_NAME");
	        c = new Criteria( col, c.getValue(), c.getComparator());
	        c = getCriteriaForField(Entity.getByName("account").getFieldByName("industry"), c, QueryConstants.IN);
	        c = getCriteriaForField(this.entity.getFieldByName("account"), c, QueryConstants.IN);
	    }
	    else if (colAlias.equals("INACTIVE") && tabAlias.equals("port_acc"))
	    {
	        fieldName = "account";
	        // The stored boolean is negated before being passed to getAccountActiveCriteria, then
	        // wrapped in the account field criteria. A null value fails on unboxing.
	        c = AccountUtil.getInstance().getAccountActiveCriteria(!(Boolean)c.getValue());
	        c = getCriteriaForField(EntityFields.getFieldByName(entity, fieldName), c, QueryConstants.IN);
	    }
	    else if ("accaf".equals(tabAlias) && colAlias.contains("UDF_"))
	    {
	        fieldName = "account";
	        // Any UDF column under the accaf alias keeps its column name but is moved onto
	        // AccountAdditionalFields before being scoped to the account field.
	        c = new Criteria( Column.getColumn("AccountAdditionalFields", columnName), c.getValue(), c.getComparator());
	        c = getCriteriaForField(EntityFields.getFieldByName(entity, fieldName), c, QueryConstants.IN);
	    }
	    else if (colAlias.equals("ORG_NAME") && tabAlias.equals("sad"))
	    {
	        fieldName = "subaccount";
	        // ORG_NAME under the sad alias is matched against AccountDefinition and scoped through
	        // the subaccount field.
	        c = new Criteria( Column.getColumn("AccountDefinition", columnName), c.getValue(), c.getComparator());
	        c = getCriteriaForField(EntityFields.getFieldByName(entity, fieldName), c, QueryConstants.IN);
	    }
	    else if (colAlias.equals("COMPONENTNAME") && tabAlias.equals("prod"))
	    {
	        fieldName = "product";
	        // Product name filters move to ComponentDefinition and are scoped through the product
	        // field.
	        c = new Criteria( Column.getColumn("ComponentDefinition", columnName), c.getValue(), c.getComparator());
	        c = getCriteriaForField(EntityFields.getFieldByName(entity, fieldName), c, QueryConstants.IN);
	    }
	    else if (colAlias.equals("COMPONENTTYPENAME") && tabAlias.equals("prodType"))
	    {
	        col = Column.getColumn("ComponentType", "COMPONENTTYPENAME");
	        c = new Criteria( col, c.getValue(), c.getComparator());
	        // Product type uses the same two-level nesting as the account branches: product_type
	        // inside the product entity, then product inside this entity.
	        c = getCriteriaForField(Entity.getByName("product").getFieldByName("product_type"), c, QueryConstants.IN);
	        c = getCriteriaForField(this.entity.getFieldByName("product"), c, QueryConstants.IN);
	    }
	    else if (colAlias.equals("ISDELETED") && tabAlias.equals("prod"))
	    {
	        fieldName = "product";
	        c = new Criteria( Column.getColumn("ComponentDefinition", columnName), c.getValue(), c.getComparator());
	        c = getCriteriaForField(EntityFields.getFieldByName(entity, fieldName), c, QueryConstants.IN);
	    }
	    else if ("prf".equals(tabAlias) && colAlias.contains("UDF_"))
	    {
	        fieldName = "product";
	        // Product UDF columns keep their name but are moved onto Product_Fields.
	        c = new Criteria( Column.getColumn("Product_Fields", columnName), c.getValue(), c.getComparator());
	        c = getCriteriaForField(EntityFields.getFieldByName(entity, fieldName), c, QueryConstants.IN);
	    }

        MDHThreadLocal.setHelpdeskId(currentHelpDeskId);
        // The parent handler receives the rewritten criteria, or the original one when no branch
        // matched.
        return super.handleOldFormat(c);
    }

    @Override
    protected String getValueToReplace(String colName, EntityBeanObject entityObj, boolean encode) throws Exception
    {
        // Only AccountManager with a present, non-null account is handled here. The account id is
        // read as a string and parsed, so a non-numeric id throws. The sales rep's user name is
        // returned without applying the encode flag.
        if("AccountManager".equals(colName) && entityObj.has("account") && !(JSONObject.NULL.equals(entityObj.get("account")))) {
            Long accountId = Long.valueOf(entityObj.getJSONObject("account").getString("id"));
            Long salesRepId = MSPFactory.getAccountUtil().getSalesRepForAccountId(accountId);
            return ServiceDeskUtil.getInstance().getUserName(salesRepId);
        }
        return super.getValueToReplace(colName, entityObj, encode);
    }

}
