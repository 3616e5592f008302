// Stand-in for the licence reader: it knows no licensed module and always refuses.
package com.adventnet.tools.prevalent;

import java.util.Properties;

/**
 * One shared instance; the module name is ignored.
 */
public class Wield {
    private static Wield instance = new Wield();

    public static Wield getInstance() {
        return instance;
    }

    /** Always null: no module is licensed here, whatever the key, setting or date. */
    public Properties getModuleProperties(String module) {
        return null;
    }
}
