package com.solrafen.snappii.network.responses;

public class SnappiiUser {
    private Integer id = -1;
    private String email = "";
    private String phone = "";
    private String name = "";
    private String userType = "";
    private String userGuid = "";
    private String memberId = "";
    private String company = "";
    private String companySize;
    private String companyId = "";
    private boolean activated = true;
    private Location location = new Location();

    public static class Location {
        private String latitude = "";
        private String longitude = "";
        private String locationName = "";

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLocationName() {
            return locationName;
        }
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanySize() {
        return companySize;
    }

    public String getEmail() {
        return email;
    }

    public Integer getId() {
        return id;
    }

    public Location getLocation() {
        return location == null ? new Location() : location;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public String getUserType() {
        return userType;
    }

    public boolean isActivated() {
        return activated;
    }
}
