// Stand-in for the persistence framework's table reference (the framework is not served by any registry).
package com.adventnet.ds.query;

public class Table {
    private final String tableName;

    private Table(String tableName) {
        this.tableName = tableName;
    }

    public static Table getTable(String tableName) {
        return new Table(tableName);
    }

    public String getTableName() {
        return tableName;
    }
}
