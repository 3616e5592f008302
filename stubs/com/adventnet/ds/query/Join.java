// Stand-in for the persistence framework's join (the framework is not served by any registry).
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

public class Join {
    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;

    final String baseTable;
    final String referencedTable;
    private final String[] baseColumns;
    private final String[] referencedColumns;
    final int type;

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int type) {
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.type = type;
    }

    /** True when every base column holds a value equal (string forms) to its referenced column. */
    boolean joins(Row base, Row referenced) {
        if (base == null) {
            return false;
        }
        for (int i = 0; i < baseColumns.length; i++) {
            Object value = base.get(baseColumns[i]);
            if (value == null || !value.toString().equals(String.valueOf(referenced.get(referencedColumns[i])))) {
                return false;
            }
        }
        return true;
    }
}
