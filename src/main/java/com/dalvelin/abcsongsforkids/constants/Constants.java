package com.dalvelin.abcsongsforkids.constants;

// Type codes of MediaItem, LikeItem and PanelSection.
public class Constants {
    public static final int DEFAULT_TYPE = 0;
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;
    public static final int PDF = 4;
    public static final int LINK = 5;
    public static final int NEWS = 6;

    // Image of items built from home songs: a file name under AppConstants.IMAGE_PATH.
    public static final String appImage = "app_image.png";
}
