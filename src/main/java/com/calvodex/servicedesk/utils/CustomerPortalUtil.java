/*
 * Reads customer portal data from PortalLayout: one portal with its helpdesk mappings, one
 * portal's configuration parsed as JSON, or every portal row. Every read goes to the store through
 * DataAccessUtil.
 */
package com.calvodex.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.servicedesk.utils.DataAccessUtil;

import org.json.JSONObject;

public class CustomerPortalUtil {
	private static CustomerPortalUtil instance = new CustomerPortalUtil();

	public static CustomerPortalUtil getInstance(){
		return instance;
	}

	/**
	 * The portal's PortalLayout row with its PortalToHelpdesk rows.
	 */
	public DataObject getPortalDO(Long portalId) throws Exception{
		SelectQuery query = new SelectQueryImpl(Table.getTable("PortalLayout"));
		// The LEFT join keeps a portal that has no PortalToHelpdesk rows, and selecting both
		// tables' columns brings the mapping rows into the DataObject as well.
		query.addJoin(new Join("PortalLayout", "PortalToHelpdesk", new String[]{"PORTALID"}, new String[]{"PORTALID"}, Join.LEFT_JOIN));
		query.addSelectColumn(Column.getColumn("PortalLayout", "*"));
		query.addSelectColumn(Column.getColumn("PortalToHelpdesk", "*"));
		query.setCriteria(new Criteria(Column.getColumn("PortalLayout", "PORTALID"), portalId, QueryConstants.EQUAL));
		return DataAccessUtil.getInstance().get(query);
	}

	public JSONObject getPortalConfigurationsJson(Long portalId) throws Exception{
		// CONFIGURATION must hold the text of a JSON object. A missing portal or an empty column
		// gives null, and the JSONObject constructor then throws.
		return new JSONObject((String) DataAccessUtil.getInstance().getValue("PortalLayout", new Criteria(Column.getColumn("PortalLayout", "PORTALID"), portalId, QueryConstants.EQUAL), "CONFIGURATION"));
	}

	public DataObject getAllPortalDetailsDOFromCache() throws Exception{
		// Returns every PortalLayout row, read from the store on each call.
		return DataAccessUtil.getInstance().get("PortalLayout", null);
	}
}
