/*
 * Maps user type names to SDUser TYPEID values, and reads the setting that decides whether
 * organization users count as contacts.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.mspdesk.util.MSPDeskUtil;

import java.util.HashMap;

public class MSPUserAPIUtil {
	private static MSPUserAPIUtil instance = new MSPUserAPIUtil();

	/**
	 * SDUser TYPEID of each user type name.
	 */
	public static final HashMap USER_TYPE_IDS = new HashMap();
	static{
		USER_TYPE_IDS.put("Technician", 1L);//No I18N
		USER_TYPE_IDS.put("Contact", 2L);//No I18N
		USER_TYPE_IDS.put("OrganizationUser", 3L);//No I18N
		USER_TYPE_IDS.put("AccountManager", 4L);//No I18N
	}

	public static MSPUserAPIUtil getInstance(){
		return instance;
	}

	public Long getSDUserTypeID(String typeName){
		// An unknown type name gives null.
		return (Long) USER_TYPE_IDS.get(typeName);
	}

	public boolean isOrganizationUserAsContact() throws Exception{
		// Reads GlobalConfig category User, parameter ORGUSERASCONTACT; a missing row reads as
		// false.
		return MSPDeskUtil.getInstance().getGlobalconfigBooleanValue("User", "ORGUSERASCONTACT");
	}
}
