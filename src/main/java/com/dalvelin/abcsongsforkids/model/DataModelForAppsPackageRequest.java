package com.dalvelin.abcsongsforkids.model;

// Body of getHomeData: the credentials and the app's package name.
public class DataModelForAppsPackageRequest {
    private String username;
    private String password;
    private String packageName;

    public void setUsername(String username) { this.username = username; }
    public void setPassword(String password) { this.password = password; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
}
