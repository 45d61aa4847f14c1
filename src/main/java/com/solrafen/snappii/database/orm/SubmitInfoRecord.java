package com.solrafen.snappii.database.orm;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Where and for whom a queued submission is sent: taken when the form is submitted, so that it is
 * sent the same way later.
 */
@Keep
@DatabaseTable(tableName = "SubmitInfo")
public class SubmitInfoRecord {

    public static final String APP_DB_ID_COLUMN = "appDbId";
    public static final String BRANCH_COLUMN = "branch";

    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String processorUrl;
    @DatabaseField(columnName = APP_DB_ID_COLUMN)
    private Integer appDbId;
    @DatabaseField
    private String appId;
    @DatabaseField
    private int userId;
    @DatabaseField
    private boolean subscriber;
    @DatabaseField
    private long appVersion;
    @DatabaseField
    private String appState;
    @DatabaseField(columnName = BRANCH_COLUMN)
    private int branch;

    public SubmitInfoRecord() {
    }

    public SubmitInfoRecord(SubmitInfoRecord info) {
        processorUrl = info.processorUrl;
        appDbId = info.appDbId;
        appId = info.appId;
        userId = info.userId;
        subscriber = info.subscriber;
        appVersion = info.appVersion;
        appState = info.appState;
        branch = info.branch;
    }

    public Integer getAppDbId() {
        return appDbId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppState() {
        return appState;
    }

    public long getAppVersion() {
        return appVersion;
    }

    public int getBranch() {
        return branch;
    }

    public Integer getId() {
        return id;
    }

    public String getProcessorUrl() {
        return processorUrl;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isSubscriber() {
        return subscriber;
    }

    public void setAppDbId(Integer appDbId) {
        this.appDbId = appDbId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppState(String appState) {
        this.appState = appState;
    }

    public void setAppVersion(long appVersion) {
        this.appVersion = appVersion;
    }

    public void setBranch(int branch) {
        this.branch = branch;
    }

    public void setProcessorUrl(String processorUrl) {
        this.processorUrl = processorUrl;
    }

    public void setSubscriber(boolean subscriber) {
        this.subscriber = subscriber;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
