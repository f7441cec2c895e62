/*
 * Holds one parsed item of a development's detail. Its values are set once in the constructor and
 * read through getters, and DevDetailAdapter uses type to pick a picture from image or from the
 * gallery's first entry.
 */
package com.zalrira.zalrira.Classes;

import java.util.ArrayList;

/**
 * One item of a development's detail: type "4" is a picture, type "5" a gallery.
 */
public class DevDetail {
    private String type;
    private String title;
    private String text;
    private String image;
    private String youtube;
    private String section;
    private String sectionName;
    private ArrayList<String> gallery;

    public DevDetail(String type, String title, String text, String image, String youtube,
                     String section, String sectionName, ArrayList<String> gallery) {
        this.type = type;
        this.title = title;
        this.text = text;
        this.image = image;
        this.youtube = youtube;
        this.section = section;
        this.sectionName = sectionName;
        this.gallery = gallery;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns the list itself, not a copy; for type "5" it must not be null, since the adapter
     * calls isEmpty on it.
     */
    public ArrayList<String> getGallery() {
        return gallery;
    }

    public String getSectionName() {
        return sectionName;
    }
}
