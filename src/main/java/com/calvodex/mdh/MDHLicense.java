/*
 * Puts the licence check for the MDH module behind one shared instance, so callers need not reach
 * Wield directly; the check runs anew on every call and nothing is cached.
 */
package com.calvodex.mdh;

import com.adventnet.tools.prevalent.Wield;

public class MDHLicense {
	private static MDHLicense instance = new MDHLicense();

	public static MDHLicense getInstance(){
		return instance;
	}

	/**
	 * True only when the licence holds the multi-helpdesk ("MDH") module.
	 */
	public boolean isMDHLicense(){
		return Wield.getInstance().getModuleProperties("MDH") != null;
	}
}
