package com.solrafen.snappii.application;

import android.content.Intent;

import java.io.Serializable;

/**
 * What to load: the app's database id and its branch (0 - development, 2 - production), with the
 * flags of a reload (update state, branch chosen by the user, skip the store version check).
 */
public class AppLoadRequest implements Serializable {
    private static final long serialVersionUID = 3542139914806183716L;
    private static final String EXTRA_KEY = AppLoadRequest.class.getName();

    private final long appId;
    private int branch;
    private int updateState;
    private boolean branchSelected;
    private boolean notCheckUpdate;

    public AppLoadRequest(long appId, int branch) {
        this.appId = appId;
        this.branch = branch;
    }

    public static AppLoadRequest extractResult(Intent intent) {
        return (AppLoadRequest) intent.getSerializableExtra(EXTRA_KEY);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_KEY);
    }

    public static void putExtra(Intent intent, AppLoadRequest request) {
        intent.putExtra(EXTRA_KEY, request);
    }

    public long getAppId() {
        return appId;
    }

    public int getBranch() {
        return branch;
    }

    public boolean isBranchSelected() {
        return branchSelected;
    }

    public boolean isNotCheckUpdate() {
        return notCheckUpdate;
    }

    public void setBranch(int branch) {
        this.branch = branch;
    }

    public void setBranchSelected(boolean branchSelected) {
        this.branchSelected = branchSelected;
    }

    public void setNotCheckUpdate(boolean notCheckUpdate) {
        this.notCheckUpdate = notCheckUpdate;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    @Override
    public String toString() {
        return "AppLoadRequest{appId=" + appId + ", branch=" + branch + ", updateState=" + updateState
                + ", branchSelected=" + branchSelected + ", notCheckUpdate=" + notCheckUpdate + "}";
    }
}
