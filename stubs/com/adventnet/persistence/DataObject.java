// Stand-in for the persistence framework's data object (the framework is not served by any registry):
// a query's result as joined tuples (table to row). Its rows are copies until written back by DataAccess.update.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds result tuples, each a map from table name to row, and answers lookups by scanning them in
 * order, so the first match wins; addRow and updateRow only record rows in changedRows for a later
 * write, and getDataObject shares the matching tuple maps rather than copying them.
 */
public class DataObject {
    private final List<Map<String, Row>> tuples;
    final List<Row> changedRows = new ArrayList<Row>();

    public DataObject() {
        this(new ArrayList<Map<String, Row>>());
    }

    DataObject(List<Map<String, Row>> tuples) {
        this.tuples = tuples;
    }

    public boolean containsTable(String tableName) {
        return getRow(tableName) != null;
    }

    public Row getRow(String tableName) {
        return getRow(tableName, (Criteria) null);
    }

    public Row getFirstRow(String tableName) {
        return getRow(tableName);
    }

    /** The row of that table in the first tuple that matches the criteria. */
    public Row getRow(String tableName, Criteria criteria) {
        for (Map<String, Row> tuple : tuples) {
            if (tuple.get(tableName) != null && (criteria == null || criteria.matches(tuple))) {
                return tuple.get(tableName);
            }
        }
        return null;
    }

    /** The row of that table in the first tuple that holds the given row. */
    public Row getRow(String tableName, Row row) {
        for (Map<String, Row> tuple : tuples) {
            if (tuple.containsValue(row)) {
                return tuple.get(tableName);
            }
        }
        return null;
    }

    public Object getValue(String tableName, String column, Row row) {
        Row tableRow = getRow(tableName, row);
        return tableRow == null ? null : tableRow.get(column);
    }

    /** The distinct rows of that table, in the order of the tuples. */
    public Iterator<Row> getRows(String tableName) {
        Set<Row> rows = new LinkedHashSet<Row>();
        for (Map<String, Row> tuple : tuples) {
            if (tuple.get(tableName) != null) {
                rows.add(tuple.get(tableName));
            }
        }
        return rows.iterator();
    }

    public boolean isEmpty() {
        return tuples.isEmpty();
    }

    public DataObject getDataObject(String tableName, Criteria criteria) {
        List<Map<String, Row>> matching = new ArrayList<Map<String, Row>>();
        for (Map<String, Row> tuple : tuples) {
            if (tuple.get(tableName) != null && criteria.matches(tuple)) {
                matching.add(tuple);
            }
        }
        return new DataObject(matching);
    }

    public void addRow(Row row) {
        tuples.add(Collections.singletonMap(row.getTableName(), row));
        changedRows.add(row);
    }

    public void updateRow(Row row) {
        changedRows.add(row);
    }
}
