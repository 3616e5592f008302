/*
 * User and account lookups: a user's type name, the active technicians, an account's name and a
 * user's first name, plus a helper that inverts a map. Type names come from
 * MSPUserAPIUtil.USER_TYPE_IDS read backwards through reverseMap, so the names there and the
 * TYPEID values stored in SDUser must agree.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.calvodex.sdpod.v3api.utils.MSPUserAPIUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ServiceDeskUtil {
	private static ServiceDeskUtil instance = new ServiceDeskUtil();

	public static ServiceDeskUtil getInstance(){
		return instance;
	}

	public String getUserType(Long userId) throws Exception{
		// The reversed map is rebuilt on each call, so TYPEID 2 maps back to Contact. The lookup
		// uses equals, so the stored TYPEID must be a Long like the map's values. A missing user,
		// or a type id with no name, gives null.
		Object typeId = DataAccessUtil.getInstance().getValue("SDUser", new Criteria(Column.getColumn("SDUser", "USERID"), userId, QueryConstants.EQUAL), "TYPEID");
		return (String) reverseMap(MSPUserAPIUtil.USER_TYPE_IDS).get(typeId);
	}

	public Map getAllTechnician() throws Exception{
		SelectQuery query = new SelectQueryImpl(Table.getTable("SDUser"));
		// The inner join keeps only SDUser rows that have an AaaUser row; the result maps USER_ID
		// to FIRST_NAME.
		query.addJoin(new Join("SDUser", "AaaUser", new String[]{"USERID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn("AaaUser", "*"));
		Criteria criteria = new Criteria(Column.getColumn("SDUser", "STATUS"), "ACTIVE", QueryConstants.EQUAL);
		// Keeps only ACTIVE users whose TYPEID is 1, the id USER_TYPE_IDS gives Technician.
		query.setCriteria(criteria.and(new Criteria(Column.getColumn("SDUser", "TYPEID"), MSPUserAPIUtil.getInstance().getSDUserTypeID("Technician"), QueryConstants.EQUAL)));
		return DataAccessUtil.getInstance().getMap(DataAccessUtil.getInstance().get(query), "AaaUser", "USER_ID", "FIRST_NAME");
	}

	public String getVendorName(Long orgId) throws Exception{
		// Returns the account's ORG_NAME, or null when no account has that ORG_ID.
		return (String) DataAccessUtil.getInstance().getValue("AccountDefinition", new Criteria(Column.getColumn("AccountDefinition", "ORG_ID"), orgId, QueryConstants.EQUAL), "ORG_NAME");
	}

	public String getUserName(Long userId) throws Exception{
		return (String) DataAccessUtil.getInstance().getValue("AaaUser", new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, QueryConstants.EQUAL), "FIRST_NAME");
	}

	/**
	 * Values become keys and keys become values. When two keys share a value, only the one the
	 * iteration reaches last survives, and a null value becomes a null key.
	 */
	public Map reverseMap(Map map){
		HashMap reversed = new HashMap();
		Iterator itr = map.keySet().iterator();
		while(itr.hasNext()){
			Object key = itr.next();
			reversed.put(map.get(key), key);
		}
		return reversed;
	}
}
