/*
 * Holds the data for one development; DevsAdapter reads id, name, logo and address from it to fill
 * a row and to open the detail screen.
 */
package com.zalrira.zalrira.Classes;

import java.util.Dictionary;

import org.json.JSONArray;

/**
 * One development of the dev-posts list.
 */
public class Devs {
    private String id;
    private String name;
    private String logo;
    private String type;
    private String latitude;
    private String longitude;
    private String address;
    private JSONArray detail;
    private Dictionary<String, String> detailArray;

    /**
     * Leaves every field null, so each getter returns null unless the other constructor is used.
     */
    public Devs() {
    }

    public Devs(String id, String name, String logo, String type, String latitude, String longitude,
                String address, JSONArray detail, Dictionary<String, String> detailArray) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.detail = detail;
        this.detailArray = detailArray;
    }

    /**
     * Sent as the "ID" extra when the row is tapped.
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getAddress() {
        return address;
    }
}
