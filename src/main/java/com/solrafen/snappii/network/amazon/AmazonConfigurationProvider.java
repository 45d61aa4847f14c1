/*
 * Supplies the AWS layer with bucket settings, the app and device ids, and Cognito identities. One
 * constructor restores these values from a private SharedPreferences file, and the other takes
 * explicit values and overwrites that file, so a later run can use the first constructor.
 * getIdentity sends GetAmazonTokenCommand through the requestor and parses the "result" object of
 * the reply into an Identity.
 */
package com.solrafen.snappii.network.amazon;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.GetAmazonTokenCommand;

import timber.log.Timber;

public class AmazonConfigurationProvider {
    private final NewSnappiiRequestor requestor;
    /**
     * Both constructors use this file name, so values saved by one are found by the other.
     */
    private final String DEFAULT_SHAREDPREFERENCES_NAME = "AmazonCachingConfigurationProvider";

    private String appDbId;
    private String deviceId;
    private AmazonConfiguration configuration;

    /**
     * Fields stay null unless the preferences hold all five keys. AwsWrapper then rejects the
     * provider because it has no configuration.
     */
    public AmazonConfigurationProvider(Context context, NewSnappiiRequestor mRequestor) {
        this.requestor = mRequestor;

        // Loading credentials from SharedPreferences
        loadCachedCredentials(context);
    }

    public AmazonConfigurationProvider(Context context, AmazonConfiguration configuration, NewSnappiiRequestor mRequestor, String appDbId, String deviceId) {
        this.configuration = configuration;
        this.requestor = mRequestor;
        this.appDbId = appDbId;
        this.deviceId = deviceId;

        // Save credentials to SharedPreferences
        saveCredentials(context);
    }

    private SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(DEFAULT_SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Restores the AppId, DeviceId and bucket configuration that were used for the last request
     */
    private void loadCachedCredentials(Context context) {
        Timber.d("Loading credentials from SharedPreferences");

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        Boolean hasAppId = sharedPreferences.contains("appDbId");
        Boolean hasDeviceId = sharedPreferences.contains("deviceId");
        Boolean hasBucketLabel = sharedPreferences.contains("bucketLabel");
        Boolean hasBucketName = sharedPreferences.contains("bucketName");
        Boolean hasAuthenticatedRoleARN = sharedPreferences.contains("authenticatedRoleARN");

        // The entry is all or nothing: if any key is missing, none are loaded, so a partial entry
        // is never used.
        if (hasAppId && hasDeviceId && hasBucketLabel && hasBucketName && hasAuthenticatedRoleARN) {
            this.appDbId = sharedPreferences.getString("appDbId", null);
            this.deviceId = sharedPreferences.getString("deviceId", null);
            String authenticatedRoleARNStr = sharedPreferences.getString("authenticatedRoleARN", null);
            String bucketLabelStr = sharedPreferences.getString("bucketLabel", null);
            String bucketNameStr = sharedPreferences.getString("bucketName", null);
            this.configuration = new AmazonConfiguration(bucketLabelStr, bucketNameStr, authenticatedRoleARNStr);
        } else {
            Timber.d("No valid credentials found in SharedPreferences");
        }
    }

    /**
     * Saves the credentials into shared preferences
     * when the configuration provider is initialized with custom appid and deviceid values
     */
    private void saveCredentials(Context context) {
        Timber.d("Save credentials to SharedPreferences");

        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // The old values are cleared first, so incomplete input (null configuration, appDbId or
        // deviceId) leaves the file empty and a later cache load finds nothing.
        sharedPreferences.edit().clear().apply();
        if (configuration != null && appDbId != null && deviceId != null) {
            sharedPreferences.edit().putString("appDbId", appDbId)
                    .putString("deviceId", deviceId)
                    .putString("bucketLabel", configuration.getBucketLabel())
                    .putString("bucketName", configuration.getBucketName())
                    .putString("authenticatedRoleARN", configuration.getAuthenticatedRoleARN())
                    .apply();
        }
    }

    /**
     * Expects a reply shaped as an object with a "result" member whose identityId and token fields
     * map onto Identity.
     */
    protected Identity fromJson(String socketResponse) {
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(socketResponse).getAsJsonObject().getAsJsonObject("result");
        Identity identity = new GsonBuilder()
                .serializeNulls()
                .create().fromJson(jsonObject, Identity.class);
        Timber.d("fromJson = " + identity.toString());
        return identity;
    }

    public AmazonConfiguration getConfiguration() {
        return configuration;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The request uses the current appDbId and deviceId, whether they came from the constructor or
     * from the cache. SnappiiCognitoIdentityProvider.refresh calls this method and catches its
     * failures.
     */
    public Identity getIdentity() {
        GetAmazonTokenCommand command = new GetAmazonTokenCommand.Builder(appDbId, deviceId).build();
        String identityJson = requestor.getAmazonToken(command);
        return fromJson(identityJson);
    }
}
