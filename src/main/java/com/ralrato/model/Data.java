/*
 * Holds one earthquake's values as plain strings with getters and setters, plus an optional list
 * of nearby places. Gson fills it and writes it out by reflection, matching field names to JSON
 * keys, so renaming a field changes the JSON it reads and writes.
 */
package com.ralrato.model;

import java.util.ArrayList;

/**
 * One earthquake as a list row shows it; Gson carries it to DetailActivity as JSON.
 */
public class Data {
    /**
     * Every value is kept as text, numbers and coordinates included, so any numeric use must parse
     * it first.
     */
    private String magnitude;
    private String country;
    private String depth;
    private String region;
    private String date;
    private String time;
    private String latitude;
    private String longitude;
    /**
     * Gson leaves this null when the JSON has no such key, so checking for an empty list alone is
     * not enough.
     */
    private ArrayList<NearDistanceData> nearDistanceData;

    public String getMagnitude() {
        return magnitude;
    }

    public void setMagnitude(String magnitude) {
        this.magnitude = magnitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDepth() {
        return depth;
    }

    public void setDepth(String depth) {
        this.depth = depth;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public ArrayList<NearDistanceData> getNearDistanceData() {
        return nearDistanceData;
    }

    public void setNearDistanceData(ArrayList<NearDistanceData> nearDistanceData) {
        this.nearDistanceData = nearDistanceData;
    }
}
