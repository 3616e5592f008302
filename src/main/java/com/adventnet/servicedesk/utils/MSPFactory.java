/*
 * Hands out the shared AccountUtil instance, so every call returns the same object.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.mspdesk.util.AccountUtil;

public class MSPFactory {
	public static AccountUtil getAccountUtil(){
		return AccountUtil.getInstance();
	}
}
