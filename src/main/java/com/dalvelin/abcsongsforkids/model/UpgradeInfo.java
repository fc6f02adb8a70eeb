/*
 * Read-only bean: title, message and url carry the text and target of an upgrade prompt.
 * updateStatus is an int whose default 0 offers nothing.
 */
package com.dalvelin.abcsongsforkids.model;

// Answer of getAppUpdateInfo: updateStatus above 0 offers an upgrade.
public class UpgradeInfo {
    private int updateStatus;
    private String title;
    private String message;
    private String url;

    public int getUpdateStatus() { return updateStatus; }
    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String getUrl() { return url; }
}
