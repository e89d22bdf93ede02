package com.ralrato.model;

/**
 * A city near a quake: its distance in km and the direction of the quake from it.
 */
public class NearDistanceData {
    private String city;
    private String country;
    private String distance;
    private String direction;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }
}
