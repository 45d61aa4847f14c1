/*
 * Gson-mapped description of a customized app as the server returns it. Activity is derived rather
 * than taken as sent: an app counts as active only while the server flag is set and its expiration
 * date is still ahead.
 */
package com.solrafen.snappii.application.live;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.solrafen.snappii.application.configloader.AppVariant;

import java.util.Calendar;
import java.util.Date;

@Keep
public class CustomizedApp {
    @SerializedName("owner")
    private boolean isOwner;
    @SerializedName("id")
    private long appDbId = -1;
    @SerializedName("active")
    private boolean isActive;

    @SerializedName("trial")
    private boolean isTrial = false;
    private Date expirationDate;
    private AppVariant developmentApp;
    private AppVariant productionApp;
    @SerializedName("prodVersionAvailable")
    private boolean hasProductionVersion;

    private String userType;

    public long getAppDbId() {
        return appDbId;
    }

    public AppVariant getDevelopmentApp() {
        return null;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public AppVariant getProductionApp() {
        return null;
    }

    public String getUserType() {
        return userType;
    }

    public boolean hasProductionVersion() {
        return hasProductionVersion;
    }

    public boolean isActive() {
        if (!isActive) {
            return false;
        }
        return !isExpired();
    }

    public boolean isExpired() {
        Date now = Calendar.getInstance().getTime();
        // Expiry is inclusive: a current time equal to the expiration instant already counts as
        // expired.
        return !now.before(getExpirationDate());
    }

    public boolean isOwner() {
        return isOwner;
    }

    public boolean isTrial() {
        return isTrial;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setTrial(boolean trial) {
        isTrial = trial;
    }
}
