/*
 * Looks up and creates accounts in AccountDefinition through one shared instance. Reads go through
 * DataAccessUtil, and a new account row goes through ResourcesUtil, which assigns it the next
 * ORG_ID.
 */
package com.adventnet.mspdesk.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;

import java.util.HashMap;

public class AccountUtil {
	private static AccountUtil instance = new AccountUtil();

	public static AccountUtil getInstance(){
		return instance;
	}

	/**
	 * The ORG_ID of the account of that name (ignoring case); a new active account when there is none.
	 */
	public Long getOrCreateAccount(String accountName) throws Exception{
		// When several rows match the name, getValue returns the ORG_ID of the first one.
		Long accountId = (Long) DataAccessUtil.getInstance().getValue("AccountDefinition", new Criteria(Column.getColumn("AccountDefinition", "ORG_NAME"), accountName, QueryConstants.EQUAL, false), "ORG_ID");
		if(accountId == null){
			Row account = new Row("AccountDefinition");
			account.set("ORG_NAME", accountName);
			account.set("INACTIVE", false);
			// The new ORG_ID is one above the highest existing ORG_ID; for example it is 2 when
			// only account 1 exists.
			accountId = ResourcesUtil.getInstance().addRow(account, "ORG_ID");
		}
		return accountId;
	}

	public HashMap getAllCountries() throws Exception{
		// Maps COUNTRYID to COUNTRYNAME over every CountryDefinition row, in the order the store
		// returns them.
		return DataAccessUtil.getInstance().getMap(DataAccessUtil.getInstance().get("CountryDefinition", null), "CountryDefinition", "COUNTRYID", "COUNTRYNAME");
	}

	public Criteria getAccountActiveCriteria(boolean active){
		// INACTIVE is stored inverted, so active true matches INACTIVE = false, the value that
		// getOrCreateAccount gives new accounts.
		return new Criteria(Column.getColumn("AccountDefinition", "INACTIVE"), !active, QueryConstants.EQUAL);
	}

	public Long getSalesRepForAccountId(Long accountId) throws Exception{
		// Returns null when no account has that ORG_ID.
		return (Long) DataAccessUtil.getInstance().getValue("AccountDefinition", new Criteria(Column.getColumn("AccountDefinition", "ORG_ID"), accountId, QueryConstants.EQUAL), "SALESREPID");
	}
}
