// Stand-in for the persistence framework's store (the framework is not served by any registry): one
// in-memory list of rows per table name, with no schema; a table is there once a row is written to it.
package com.adventnet.persistence;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class DataAccess {
    private static Map<String, List<Row>> tables = new HashMap<String, List<Row>>();

    public static synchronized List<Row> rows(String tableName) {
        List<Row> rows = tables.get(tableName);
        return rows == null ? Collections.<Row>emptyList() : rows;
    }

    /** The query's result; one stored row is one copied Row throughout it. */
    public static synchronized DataObject get(SelectQuery query) {
        List<Map<String, Row>> tuples = ((SelectQueryImpl) query).select();
        Map<Row, Row> copies = new IdentityHashMap<Row, Row>();
        for (Map<String, Row> tuple : tuples) {
            for (Map.Entry<String, Row> entry : tuple.entrySet()) {
                if (entry.getValue() != null) {
                    if (!copies.containsKey(entry.getValue())) {
                        copies.put(entry.getValue(), entry.getValue().copy());
                    }
                    entry.setValue(copies.get(entry.getValue()));
                }
            }
        }
        return new DataObject(tuples);
    }

    /** Inserts the rows added to the data object and writes its updated rows back. */
    public static synchronized void update(DataObject dataObject) {
        for (Row row : dataObject.changedRows) {
            if (row.stored == null) {
                row.stored = new Row(row.getTableName());
                if (!tables.containsKey(row.getTableName())) {
                    tables.put(row.getTableName(), new ArrayList<Row>());
                }
                tables.get(row.getTableName()).add(row.stored);
            }
            row.stored.values = new HashMap<String, Object>(row.values);
        }
        dataObject.changedRows.clear();
    }

    /** A copy of the whole store, for a transaction to put back. */
    public static synchronized Object snapshot() {
        Map<String, List<Row>> copy = new HashMap<String, List<Row>>();
        for (Map.Entry<String, List<Row>> entry : tables.entrySet()) {
            List<Row> rows = new ArrayList<Row>();
            for (Row row : entry.getValue()) {
                rows.add(row.copy());
            }
            copy.put(entry.getKey(), rows);
        }
        return copy;
    }

    public static synchronized void restore(Object snapshot) {
        tables = (Map<String, List<Row>>) snapshot;
    }
}
