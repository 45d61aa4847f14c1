package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.network.responses.SubmitFormResponse;

public class SubmitFormCommand extends BaseApiRequest<SubmitFormResponse> {

    private SubmitFormCommand(Builder builder) {
        super(builder, SubmitFormResponse.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(String url) {
            super(url, "submitForm");
        }

        public SubmitFormCommand build() {
            return new SubmitFormCommand(this);
        }

        public Builder setAppDbId(Integer appDbId) {
            return put("appDbId", appDbId);
        }

        public Builder setAppId(String appId) {
            return put("appId", appId);
        }

        public Builder setAppState(String appState) {
            return put("appState", appState);
        }

        public Builder setAppVersion(long appVersion) {
            return put("appVersion", appVersion);
        }

        public Builder setData(String data) {
            return put("data", data);
        }

        public Builder setDeviceId(String deviceId) {
            return put("deviceId", deviceId);
        }

        public Builder setForceListOperation(boolean force) {
            return put("forceListOperation", force);
        }

        public Builder setFormId(String formId) {
            return put("formId", formId);
        }

        public Builder setProduction(boolean production) {
            return put("isProduction", production);
        }

        public Builder setRequestId(String requestId) {
            return put("requestId", requestId);
        }

        public Builder setSubscriber(boolean subscriber) {
            return put("isSubscriber", subscriber);
        }

        public Builder setUserId(int userId) {
            return put("userId", userId);
        }

        // the enum's constants are declared in the order of their values (DEFAULT 0 .. BOTH 3)
        public Builder setUserReportType(FormSubmitTaskRecord.UserChosenReportType type) {
            return put("userReportType", type == null ? 0 : type.ordinal());
        }
    }
}
