package com.dalvelin.abcsongsforkids.model;

// The app's colour from the home payload, "#RRGGBB".
public class Theme {
    private String color;

    public String getColor() { return color; }
}
