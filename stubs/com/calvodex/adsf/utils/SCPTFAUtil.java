// Stand-in for the two-factor sign-in service: no user has a second factor enrolled.
package com.calvodex.adsf.utils;

/**
 * Ignores the user ID and answers false.
 */
public class SCPTFAUtil {
    private static SCPTFAUtil instance = new SCPTFAUtil();

    public static SCPTFAUtil getInstance() {
        return instance;
    }

    public boolean isTFA_ApplicableforUser(Long userID) {
        return false;
    }
}
