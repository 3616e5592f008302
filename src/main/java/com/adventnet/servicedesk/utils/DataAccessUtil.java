/*
 * Thin query layer over DataAccess shared by the other helpers: whole-table or criteria reads,
 * single-value lookups, and turning rows into ordered key-value maps. getValue and getMap build on
 * get, so every read ends in DataAccess.get.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class DataAccessUtil {
	private static DataAccessUtil instance = new DataAccessUtil();

	public static DataAccessUtil getInstance(){
		return instance;
	}

	public DataObject get(SelectQuery query) throws Exception{
		return DataAccess.get(query);
	}

	// The rows of one table that match the criteria (null: every row).
	public DataObject get(String tableName, Criteria criteria) throws Exception{
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		// Selects every column, so any column can be read from the returned rows.
		query.addSelectColumn(Column.getColumn(tableName, "*"));
		query.setCriteria(criteria);
		return get(query);
	}

	// One column of the first row of the table that matches the criteria; null when none does.
	public Object getValue(String tableName, Criteria criteria, String columnName) throws Exception{
		// When several rows match, only the first is read and the others are ignored.
		Row row = get(tableName, criteria).getRow(tableName);
		return row == null ? null : row.get(columnName);
	}

	// keyColumn to valueColumn of the table's rows in the data object, in their order.
	public HashMap getMap(DataObject dataObject, String tableName, String keyColumn, String valueColumn){
		// A LinkedHashMap keeps row order. A repeated key keeps its first position but takes the
		// last row's value: rows (1, a) and (1, b) give {1=b}.
		HashMap map = new LinkedHashMap();
		Iterator rows = dataObject.getRows(tableName);
		while(rows.hasNext()){
			Row row = (Row) rows.next();
			map.put(row.get(keyColumn), row.get(valueColumn));
		}
		return map;
	}
}
