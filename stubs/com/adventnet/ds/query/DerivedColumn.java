// Stand-in for the persistence framework's sub-query column (the framework is not served by any registry).
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DerivedColumn {
    private final SelectQueryImpl subQuery;

    public DerivedColumn(String name, SelectQuery subQuery) {
        this.subQuery = (SelectQueryImpl) subQuery;
    }

    /** The values of the sub-query's first select column, read from the store now. */
    Object[] getValues() {
        Column column = subQuery.selectColumns.get(0);
        List<Object> values = new ArrayList<Object>();
        for (Map<String, Row> tuple : subQuery.select()) {
            values.add(tuple.get(column.getTableAlias()).get(column.getColumnName()));
        }
        return values.toArray();
    }
}
