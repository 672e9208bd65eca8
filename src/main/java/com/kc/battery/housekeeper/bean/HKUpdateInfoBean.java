/*
 * Holds an update's version id, notes, download link and must-update flag behind getters only;
 * with no setters or constructor arguments, values can arrive only through reflection-based
 * parsing such as Gson.
 */
package com.kc.battery.housekeeper.bean;

public class HKUpdateInfoBean {
    private String versionId;
    private String versionBody;
    private String downloadUrl;
    private boolean mustUpdate;

    public String getVersionId() {
        return versionId;
    }

    public String getVersionBody() {
        return versionBody;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean getMustUpdate() {
        return mustUpdate;
    }
}
