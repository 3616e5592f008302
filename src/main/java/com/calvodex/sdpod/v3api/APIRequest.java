/*
 * Holds what a handler needs to know about one API call: the parent record's id, wrapped in a
 * NavigationInfo, and whether the call came from a mobile client. Both are set by the constructor.
 */
package com.calvodex.sdpod.v3api;

public class APIRequest {

    public NavigationInfo navigationInfo;
    private boolean fromMobileClient;

    public APIRequest(Long parentId, boolean fromMobileClient)
    {
        this.navigationInfo = new NavigationInfo(parentId);
        this.fromMobileClient = fromMobileClient;
    }

    public boolean isFromMobileClient()
    {
        return fromMobileClient;
    }

    public static class NavigationInfo {

        private Long parentId;

        public NavigationInfo(Long parentId)
        {
            this.parentId = parentId;
        }

        public Long getParentId()
        {
            return parentId;
        }
    }
}
