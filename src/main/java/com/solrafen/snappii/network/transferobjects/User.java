package com.solrafen.snappii.network.transferobjects;

public class User {
    private String id = "";
    private String email = "";
    private String name = "";
    private String locationName = "";

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setName(String name) {
        this.name = name;
    }
}
