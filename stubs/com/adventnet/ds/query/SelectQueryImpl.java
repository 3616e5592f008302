// Stand-in for the persistence framework's select query, run on the in-memory store (the framework is not served by any registry).
package com.adventnet.ds.query;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectQueryImpl implements SelectQuery {
    private final String tableName;
    private final List<Join> joins = new ArrayList<Join>();
    final List<Column> selectColumns = new ArrayList<Column>();
    private Criteria criteria;

    public SelectQueryImpl(Table table) {
        this.tableName = table.getTableName();
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    /**
     * Every row of the base table, joined in order (INNER drops a tuple with no match, LEFT keeps
     * it with no row), filtered by the criteria; each tuple keeps the tables its select columns name.
     */
    public List<Map<String, Row>> select() {
        List<Map<String, Row>> tuples = new ArrayList<Map<String, Row>>();
        for (Row row : DataAccess.rows(tableName)) {
            Map<String, Row> tuple = new HashMap<String, Row>();
            tuple.put(tableName, row);
            tuples.add(tuple);
        }
        for (Join join : joins) {
            List<Map<String, Row>> joined = new ArrayList<Map<String, Row>>();
            for (Map<String, Row> tuple : tuples) {
                boolean matched = false;
                for (Row referenced : DataAccess.rows(join.referencedTable)) {
                    if (join.joins(tuple.get(join.baseTable), referenced)) {
                        Map<String, Row> longer = new HashMap<String, Row>(tuple);
                        longer.put(join.referencedTable, referenced);
                        joined.add(longer);
                        matched = true;
                    }
                }
                if (!matched && join.type == Join.LEFT_JOIN) {
                    joined.add(tuple);
                }
            }
            tuples = joined;
        }
        List<Map<String, Row>> result = new ArrayList<Map<String, Row>>();
        for (Map<String, Row> tuple : tuples) {
            if (criteria == null || criteria.matches(tuple)) {
                Map<String, Row> kept = new HashMap<String, Row>();
                for (Column column : selectColumns) {
                    kept.put(column.getTableAlias(), tuple.get(column.getTableAlias()));
                }
                result.add(kept);
            }
        }
        return result;
    }
}
