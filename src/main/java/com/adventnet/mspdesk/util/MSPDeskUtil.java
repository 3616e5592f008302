/*
 * Edition-wide helpers: reading boolean settings from GlobalConfig, collecting the accounts an
 * item belongs to, and filling user and app JSON. The class also holds empty steps of the
 * configuration import. One shared instance serves all callers, and the methods keep no state of
 * their own.
 */
package com.adventnet.mspdesk.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ServiceDeskUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class MSPDeskUtil {
	private static MSPDeskUtil instance = new MSPDeskUtil();

	public static MSPDeskUtil getInstance(){
		return instance;
	}

	/**
	 * A missing row gives String.valueOf(null), the text "null", which parses to false, so an
	 * absent setting reads as false. Only a PARAMVALUE equal to true, ignoring case, reads as
	 * true.
	 */
	public boolean getGlobalconfigBooleanValue(String category, String parameter) throws Exception{
		Criteria criteria = new Criteria(Column.getColumn("GlobalConfig", "CATEGORY"), category, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("GlobalConfig", "PARAMETER"), parameter, QueryConstants.EQUAL));
		return Boolean.parseBoolean(String.valueOf(DataAccessUtil.getInstance().getValue("GlobalConfig", criteria, "PARAMVALUE")));
	}

	/**
	 * The ids of every account when the item is open to all accounts, else the accounts that the
	 * mapping table maps the item to.
	 */
	public ArrayList getAccountsForItem(String itemTable, String itemIdCol, String allAccountsColumn, String itemId,
			String mappingTable, String mappingIdCol, String accountColumn) throws Exception{
		DataAccessUtil dataAccess = DataAccessUtil.getInstance();
		// Boolean.TRUE.equals is false for a null or non-Boolean value, so a missing item, or one
		// without the flag, falls through to the mapping table.
		if(Boolean.TRUE.equals(dataAccess.getValue(itemTable, new Criteria(Column.getColumn(itemTable, itemIdCol), itemId, QueryConstants.EQUAL), allAccountsColumn))){
			// Keys and values are both ORG_ID, so the key set is every account id.
			return new ArrayList(dataAccess.getMap(dataAccess.get("AccountDefinition", null), "AccountDefinition", "ORG_ID", "ORG_ID").keySet());
		}
		DataObject mappings = dataAccess.get(mappingTable, new Criteria(Column.getColumn(mappingTable, mappingIdCol), itemId, QueryConstants.EQUAL));
		// Keying by the account column drops duplicate mappings: two rows for account 1 give one
		// id.
		return new ArrayList(dataAccess.getMap(mappings, mappingTable, accountColumn, accountColumn).keySet());
	}

	/**
	 * Copies ISVIPUSER, the DEPTNAME that dob holds for this user row, and each searched column
	 * into userMap. A search option named isVipUser or deptName overwrites the value put before
	 * it.
	 */
	public void modifyGetAllUserJson(DataObject dob, Row userRow, List<String> searchOptions, HashMap userMap) throws Exception{
		userMap.put("isVipUser", userRow.get("ISVIPUSER"));
		userMap.put("deptName", dob.getValue("DepartmentDefinition", "DEPTNAME", userRow));
		for(String option : searchOptions){
			userMap.put(option, userRow.get(option));
		}
	}

	/**
	 * The request is not read; only the user id and its FIRST_NAME, from
	 * ServiceDeskUtil.getUserName, go into sdpObj.
	 */
	public void updateSDPAppObj(JSONObject sdpObj, Long userID, HttpServletRequest request) throws Exception{
		sdpObj.put("USER_ID", userID);
		sdpObj.put("USER_NAME", ServiceDeskUtil.getInstance().getUserName(userID));
	}

	// Steps of the configuration import that each edition overrides; this edition has none of its own.
	public void handleCSICreation(Properties prop) throws Exception{
	}

	public void handleOtherConfig(Properties prop) throws Exception{
	}

	public void handleUDFEntries(Properties prop) throws Exception{
	}
}
