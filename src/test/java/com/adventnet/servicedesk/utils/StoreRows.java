/*
 * Base class for store-backed tests: JUnit runs keepStore before and restoreStore after every
 * test, while subclasses seed rows and read results back as id sets.
 */
package com.adventnet.servicedesk.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;

/** Each test starts on the store as it was and puts it back; rows are written as a caller writes them. */
public abstract class StoreRows {
    private Object snapshot;

    @Before
    public void keepStore() {
        // Every stored row is copied, so rows written or changed during the test leave this
        // snapshot intact.
        snapshot = DataAccess.snapshot();
    }

    @After
    public void restoreStore() {
        // The whole table map is swapped back, so tables first created during the test vanish too.
        DataAccess.restore(snapshot);
    }

    /** Writes one row: the table, then column and value pairs. */
    protected static void add(String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        // An odd argument count ends in ArrayIndexOutOfBoundsException, and a non-String name in
        // ClassCastException.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        ResourcesUtil.getInstance().addRow(row);
    }

    /** The distinct values of that column in the query's result. */
    protected static Set ids(SelectQuery query, Column column) throws Exception {
        DataObject result = DataAccessUtil.getInstance().get(query);
        return DataAccessUtil.getInstance().getMap(result, column.getTableAlias(), column.getColumnName(), null).keySet();
    }

    protected static Set ids(Long... ids) {
        // Takes Long values, so the set equals a key set only when the stored keys are Long too.
        return new HashSet(Arrays.asList(ids));
    }
}
