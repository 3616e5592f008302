/*
 * Each thread sees only the id it set itself; a thread that never called setHelpdeskId gets null.
 */
package com.calvodex.mdh;

/**
 * The helpdesk that the current thread works in.
 */
public class MDHThreadLocal {
	private static ThreadLocal<Long> helpdeskId = new ThreadLocal<Long>();

	public static Long getHelpdesk(){
		return helpdeskId.get();
	}

	public static void setHelpdeskId(Long id){
		helpdeskId.set(id);
	}
}
