// Stand-in for the persistence framework's comparators (the framework is not served by any registry).
package com.adventnet.ds.query;

public interface QueryConstants {
    int EQUAL = 0;
    int IN = 8;
}
