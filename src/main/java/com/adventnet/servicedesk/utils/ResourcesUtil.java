/*
 * Writes rows to the store through DataAccess.update, each added row in its own new DataObject,
 * and can give a new row the next free numeric id.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

public class ResourcesUtil {
	private static ResourcesUtil instance = new ResourcesUtil();

	public static ResourcesUtil getInstance(){
		return instance;
	}

	public void update(DataObject dataObject) throws Exception{
		DataAccess.update(dataObject);
	}

	public void addRow(Row row) throws Exception{
		DataObject dataObject = new DataObject();
		dataObject.addRow(row);
		update(dataObject);
	}

	/**
	 * Writes a new row whose id is the table's highest id plus one, and returns that id.
	 */
	public Long addRow(Row row, String idColumn) throws Exception{
		// Starting at 0 makes the first id of an empty table 1; with ids 3 and 7 present, the new
		// id is 8. The id column must hold Long values, or the cast fails.
		long id = 0;
		Iterator ids = DataAccessUtil.getInstance().getMap(DataAccessUtil.getInstance().get(row.getTableName(), null), row.getTableName(), idColumn, idColumn).keySet().iterator();
		while(ids.hasNext()){
			id = Math.max(id, (Long) ids.next());
		}
		row.set(idColumn, id + 1);
		addRow(row);
		return id + 1;
	}
}
