// Stand-in for the persistence framework's select query (the framework is not served by any registry).
package com.adventnet.ds.query;

public interface SelectQuery {
    void addJoin(Join join);

    void addSelectColumn(Column column);

    void setCriteria(Criteria criteria);
}
