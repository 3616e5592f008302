/*
 * Lists every queue as a QUEUEID to QUEUENAME map, in the order the store returns the
 * QueueDefinition rows.
 */
package com.adventnet.servicedesk.util;

import com.adventnet.servicedesk.utils.DataAccessUtil;

import java.util.Map;

public class QueueUtil {
	private static QueueUtil instance = new QueueUtil();

	public static QueueUtil getInstance(){
		return instance;
	}

	public Map getAllQueues() throws Exception{
		return DataAccessUtil.getInstance().getMap(DataAccessUtil.getInstance().get("QueueDefinition", null), "QueueDefinition", "QUEUEID", "QUEUENAME");
	}
}
