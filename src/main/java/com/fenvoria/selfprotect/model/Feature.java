package com.fenvoria.selfprotect.model;

/**
 * One item of the near-me list: a title and the drawable shown with it.
 */
public class Feature {

    private String title;
    private int image;

    public Feature(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
