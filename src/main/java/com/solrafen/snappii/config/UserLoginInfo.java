/*
 * Stores the signed-in user's profile and expands "<user...>" placeholder tags in text with that
 * user's values and the device's current location. from copies a SnappiiUser into a new instance,
 * and a null user gives the anonymous defaults. replaceUserTags replaces the profile tags first
 * and then passes the text to replaceUserLocation. That method reads the location and address from
 * the SnappiiApplication instance and may reverse-geocode. In string mode, every substituted value
 * is wrapped as STRING{"value"}.
 */
package com.solrafen.snappii.config;

import android.location.Address;
import android.location.Location;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.responses.SnappiiUser;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class UserLoginInfo {

    /**
     * One shared sentinel with id -1 and memberId "-1". replaceUserTags shows that member id as
     * "".
     */
    public static final UserLoginInfo EMPTY_USER;
    /**
     * Tag names that the replace methods below substitute.
     */
    public static final String[] USER_VALUES = {
            "<user.userName>",
            "<user.emailAddress>",
            "<user.memberId>",
            "<user.guid>",
            "<user.userType>",
            "<user.location>",
            "<user.company>",
            "<user.companyId>",
            "<user.location.latitude>",
            "<user.location.longitude>",
            "<user.location.textAddress>",
            "<user.location.textAddress.city>",
            "<user.location.textAddress.country>",
            "<user.location.textAddress.region>",
            "<user.location.textAddress.zip>"
    };

    static {
        EMPTY_USER = new UserLoginInfo();
        EMPTY_USER.setId(-1);
        EMPTY_USER.setMemberId("-1");
        EMPTY_USER.setUserType("anonymous");
        EMPTY_USER.setName("");
        EMPTY_USER.setEmail("");
    }

    /**
     * The field defaults describe an anonymous user: id -1, type "anonymous" and empty strings,
     * except companySize, which starts as null.
     */
    private Integer id = -1;
    private String email = "";
    private String name = "";
    private String phone = "";
    private String latitude = "";
    private String longitude = "";
    private String locationName = "";
    private String memberId = "";
    private String companyId = "";
    private String company = "";
    private String companySize = null;
    private String userType = "anonymous";
    private String userGuid = "";
    private boolean externalSystemUser = false;
    private boolean isActivated = true;

    /**
     * A null user returns a new instance with the field defaults. isActivated and the three
     * location fields are assigned directly because they have no setters.
     */
    public static UserLoginInfo from(final SnappiiUser pUser) {
        final UserLoginInfo result = new UserLoginInfo();
        if (null != pUser) {
            result.setId(pUser.getId());
            result.setEmail(pUser.getEmail());
            result.setPhone(pUser.getPhone());
            result.setName(pUser.getName());
            result.setUserType(pUser.getUserType());
            result.setUserGuid(pUser.getUserGuid());
            result.setMemberId(pUser.getMemberId());
            result.setCompany(pUser.getCompany());
            result.setCompanySize(pUser.getCompanySize());
            result.setCompanyId(pUser.getCompanyId());
            result.isActivated = pUser.isActivated();

            final SnappiiUser.Location location = pUser.getLocation();
            result.latitude = location.getLatitude();
            result.longitude = location.getLongitude();
            result.locationName = location.getLocationName();
        }

        return result;
    }

    /**
     * Text without "<user.location" is returned unchanged, so the device location is read only
     * when needed. When the location is empty, every location tag becomes "", with no STRING
     * wrapper even in string mode.
     */
    private static String replaceUserLocation(String pValue, boolean pTreatAsString) {
        if (!StringUtils.contains(pValue, "<user.location")) return pValue;

        Location tempLocation = SnappiiApplication.getInstance().getLocation();
        Address tempAddress = SnappiiApplication.getInstance().getAddress();

        String location = "";
        String textAddress = "";
        String address = "";
        String city = "";
        String country = "";
        String region = "";
        String zip = "";
        String latitude = "";
        String longitude = "";

        if (!Utils.isLocationEmpty(tempLocation)) {

            // The address is resolved only when a textAddress tag is present. If no address is
            // cached, it is reverse-geocoded from the coordinates. If that also gives nothing,
            // every address part becomes "N/A".
            if (StringUtils.contains(pValue, "<user.location.textAddress")) {
                if (tempAddress == null) {
                    tempAddress = LocationUtils.getAddressByLocation(tempLocation.getLatitude(), tempLocation.getLongitude());
                }
                if (tempAddress != null) {
                    textAddress = Utils.checkStringForNull(LocationUtils.addressToString(tempAddress));
                    String street = tempAddress.getThoroughfare();
                    String house = tempAddress.getSubThoroughfare();
                    // The street and house are joined: "Main St" and "5" give "Main St, 5", and
                    // when one of them is null the other is used alone.
                    address = (street != null && house != null) ? street + ", " + house : (street != null ? street : house);
                    address = Utils.checkStringForNull(address);
                    city = tempAddress.getLocality();
                    city = Utils.checkStringForNull(city);
                    country = tempAddress.getCountryName();
                    country = Utils.checkStringForNull(country);
                    region = tempAddress.getAdminArea();
                    region = Utils.checkStringForNull(region);
                    zip = tempAddress.getPostalCode();
                    zip = Utils.checkStringForNull(zip);
                } else {
                    textAddress = "N/A";
                    address = "N/A";
                    city = "N/A";
                    country = "N/A";
                    region = "N/A";
                    zip = "N/A";
                }
            }
            latitude = String.valueOf(tempLocation.getLatitude()).replace(",", ".");
            longitude = String.valueOf(tempLocation.getLongitude()).replace(",", ".");
            // The location tag is latitude and longitude joined by a comma, for example
            // "52.5,13.4".
            location = String.format("%s,%s", latitude, longitude);

            if (pTreatAsString) {
                latitude = String.format("STRING{\"%s\"}", latitude);
                longitude = String.format("STRING{\"%s\"}", longitude);
                location = String.format("STRING{\"%s\"}", location);
                textAddress = String.format("STRING{\"%s\"}", textAddress);
                address = String.format("STRING{\"%s\"}", address);
                city = String.format("STRING{\"%s\"}", city);
                country = String.format("STRING{\"%s\"}", country);
                region = String.format("STRING{\"%s\"}", region);
                zip = String.format("STRING{\"%s\"}", zip);
            }

        }

        // These are literal replacements. Any other "<user.location...>" text is left as it is.
        pValue = pValue
                .replace("<user.location>", location)
                .replace("<user.location.latitude>", latitude)
                .replace("<user.location.longitude>", longitude)
                .replace("<user.location.textAddress.address>", address)
                .replace("<user.location.textAddress.city>", city)
                .replace("<user.location.textAddress.region>", region)
                .replace("<user.location.textAddress.country>", country)
                .replace("<user.location.textAddress.zip>", zip)
                .replace("<user.location.textAddress>", textAddress);

        return pValue;
    }

    /**
     * Same as the three-argument form, with plain (unwrapped) values.
     */
    public static String replaceUserTags(String pValue, UserLoginInfo pUserLoginInfo) {
        return replaceUserTags(pValue, pUserLoginInfo, false);
    }

    /**
     * pValue must not be null. Text without "<user" returns at once, and a null user is treated as
     * a fresh anonymous instance.
     */
    public static String replaceUserTags(String pValue, UserLoginInfo pUserLoginInfo, boolean pTreatAsString) {
        if (pValue.indexOf("<user") < 0) {
            return pValue;
        }

        if (pUserLoginInfo == null) {
            pUserLoginInfo = new UserLoginInfo();
        }

        String userName = pUserLoginInfo.getName();
        String email = pUserLoginInfo.getEmail();
        // The sentinel member id "-1" is shown as an empty string.
        String memberId = "-1".equals(pUserLoginInfo.getMemberId()) ? "" : pUserLoginInfo.getMemberId();
        String userGuid = pUserLoginInfo.getUserGuid();
        String userType = pUserLoginInfo.getUserType();
        String company = pUserLoginInfo.getCompany();
        String companyId = pUserLoginInfo.getCompanyId();

        // In string mode a name of Ann becomes STRING{"Ann"}. In plain mode each value must be
        // non-null, because String.replace throws NullPointerException on a null replacement.
        if (pTreatAsString) {
            userName = String.format("STRING{\"%s\"}", userName);
            email = String.format("STRING{\"%s\"}", email);
            memberId = String.format("STRING{\"%s\"}", memberId);
            userGuid = String.format("STRING{\"%s\"}", userGuid);
            userType = String.format("STRING{\"%s\"}", userType);
            company = String.format("STRING{\"%s\"}", company);
            companyId = String.format("STRING{\"%s\"}", companyId);
        }

        pValue = pValue
                .replace("<user.userName>", userName)
                .replace("<user.emailAddress>", email)
                .replace("<user.memberId>", memberId)
                .replace("<user.guid>", userGuid)
                .replace("<user.userType>", userType)
                .replace("<user.company>", company)
                .replace("<user.companyId>", companyId);

        // Location tags are handled last, in a separate pass that reads device state only if such
        // a tag remains.
        pValue = replaceUserLocation(pValue, pTreatAsString);

        return pValue;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(final String pCompany) {
        company = pCompany;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(final String pCompanyId) {
        companyId = pCompanyId;
    }

    public String getCompanySize() {
        return companySize;
    }

    public void setCompanySize(final String pCompanySize) {
        companySize = pCompanySize;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String pEmail) {
        email = pEmail;
    }

    public void setExternalSystemUser(final boolean pExternalSystemUser) {
        externalSystemUser = pExternalSystemUser;
    }

    /**
     * Maps a null id to -1, while getId returns the raw Integer, which may be null.
     */
    public int getID() {
        return (id == null) ? -1 : id.intValue();
    }

    public Integer getId() {
        return id;
    }

    public void setId(final Integer pId) {
        id = pId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(final String pMemberId) {
        memberId = pMemberId;
    }

    public String getName() {
        return name;
    }

    public void setName(final String pName) {
        name = pName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(final String pPhone) {
        phone = pPhone;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(final String pUserGuid) {
        userGuid = pUserGuid;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(final String pUserType) {
        userType = pUserType;
    }

    /**
     * Comparing with -1 unboxes id, so a null id here throws NullPointerException, unlike getID.
     */
    public boolean isAnonymous() {
        return id == -1;
    }

    public boolean isActivated() {
        return isActivated;
    }

    @Override
    public String toString() {
        return "[" + getEmail() + ", " + getID() + ", " + getUserType() + "]";
    }

}
