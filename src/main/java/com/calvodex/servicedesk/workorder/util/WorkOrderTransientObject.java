/*
 * Collects the tables to join into the work-order list query and builds that query on demand. Join
 * tables are kept once each, in the order first added. Each call to getSelectQuery builds a fresh
 * query from the tables held at that moment, so tables added later do not reach a query already
 * built.
 */
package com.calvodex.servicedesk.workorder.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;

public class WorkOrderTransientObject {

    private ArrayList joinTables = new ArrayList();

    public void addJoinTables(String tableName)
    {
        if (!joinTables.contains(tableName)) {
            joinTables.add(tableName);
        }
    }

    /**
     * The work-order list query: WorkOrder with each join table LEFT-joined on WORKORDERID.
     */
    public SelectQuery getSelectQuery()
    {
        SelectQuery query = new SelectQueryImpl(Table.getTable("WorkOrder"));
        query.addSelectColumn(Column.getColumn("WorkOrder", "*"));
        for (Object tableName : joinTables) {
            query.addJoin(new Join("WorkOrder", (String) tableName, new String[] { "WORKORDERID" }, new String[] { "WORKORDERID" }, Join.LEFT_JOIN));
        }
        return query;
    }
}
