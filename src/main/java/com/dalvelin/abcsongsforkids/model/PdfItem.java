package com.dalvelin.abcsongsforkids.model;

// A PDF of a category; sourceName is its file name under AppConstants.PDF_PATH.
public class PdfItem {
    private int id;
    private String title;
    private String image;
    private String sourceName;

    public String getTitle() { return title; }
    public String getImage() { return image; }
    public String getSourceName() { return sourceName; }
}
