// Stand-in for the persistence framework's criteria (the framework is not served by any registry).
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.Map;

public class Criteria {
    private Column column;
    private Object value;
    private int comparator;
    private boolean caseSensitive;
    private Criteria leftCriteria;
    private Criteria rightCriteria;
    private String operator;

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
    }

    private Criteria(Criteria leftCriteria, String operator, Criteria rightCriteria) {
        this.leftCriteria = leftCriteria;
        this.operator = operator;
        this.rightCriteria = rightCriteria;
    }

    public Criteria and(Criteria criteria) {
        return new Criteria(this, " AND ", criteria);
    }

    public Criteria or(Criteria criteria) {
        return new Criteria(this, " OR ", criteria);
    }

    public String getOperator() {
        return operator;
    }

    public Criteria getLeftCriteria() {
        return leftCriteria;
    }

    public Criteria getRightCriteria() {
        return rightCriteria;
    }

    public Column getColumn() {
        return column;
    }

    public Object getValue() {
        return value;
    }

    public int getComparator() {
        return comparator;
    }

    /** Evaluates the criteria on one joined tuple (table alias to row; a missing row reads as null). */
    public boolean matches(Map<String, Row> tuple) {
        if (operator != null) {
            return " OR ".equals(operator) ? leftCriteria.matches(tuple) || rightCriteria.matches(tuple)
                    : leftCriteria.matches(tuple) && rightCriteria.matches(tuple);
        }
        Row row = tuple.get(column.getTableAlias());
        Object actual = row == null ? null : row.get(column.getColumnName());
        if (comparator == QueryConstants.EQUAL) {
            return same(actual, value);
        }
        if (comparator != QueryConstants.IN) {
            throw new UnsupportedOperationException("Comparator " + comparator);
        }
        Object[] values = value instanceof DerivedColumn ? ((DerivedColumn) value).getValues() : (Object[]) value;
        for (Object candidate : values) {
            if (same(actual, candidate)) {
                return true;
            }
        }
        return false;
    }

    private boolean same(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return actual == expected;
        }
        return caseSensitive ? actual.toString().equals(expected.toString()) : actual.toString().equalsIgnoreCase(expected.toString());
    }
}
