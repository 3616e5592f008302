// Stand-in for the persistence framework's row (the framework is not served by any registry).
package com.adventnet.persistence;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps column values in a plain map; copy duplicates them and links the copy to its source
 * through stored.
 */
public class Row {
    private final String tableName;
    Map<String, Object> values = new HashMap<String, Object>();
    /** The store's own row that this copy was read from; null until the row is written. */
    Row stored;

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public Object get(String column) {
        return values.get(column);
    }

    /** An Integer is kept as a Long, as the framework's BIGINT columns do. */
    public void set(String column, Object value) {
        values.put(column, value instanceof Integer ? Long.valueOf((Integer) value) : value);
    }

    Row copy() {
        Row copy = new Row(tableName);
        copy.values.putAll(values);
        copy.stored = this;
        return copy;
    }
}
