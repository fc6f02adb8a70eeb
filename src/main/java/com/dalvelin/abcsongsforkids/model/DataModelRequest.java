package com.dalvelin.abcsongsforkids.model;

// Body of getAudioList, getWallpapers and getPdfList: the credentials and a category id.
public class DataModelRequest {
    private String username;
    private String password;
    private int categoryId;

    public DataModelRequest(String username, String password, int categoryId) {
        this.username = username;
        this.password = password;
        this.categoryId = categoryId;
    }

}
