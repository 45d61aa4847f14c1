/*
 * Holds the S3 bucket label, bucket name and authenticated role ARN used to build the AWS clients.
 * fromJson fills them by field name from the "amazonS3Settings" object, or uses fixed defaults
 * when that key is absent.
 */
package com.solrafen.snappii.network.amazon;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import timber.log.Timber;

public class AmazonConfiguration {
	private String bucketLabel;
	private String bucketName;
	private String authenticatedRoleARN;

	public AmazonConfiguration(String bucketLabel, String bucketName, String authenticatedRoleARN) {
		this.bucketLabel = bucketLabel;
		this.bucketName = bucketName;
		this.authenticatedRoleARN = authenticatedRoleARN;
	}

	/**
	 * Reads the S3 settings from the given object, or falls back to the default configuration.
	 */
	public static AmazonConfiguration fromJson(JsonObject jsonObject) {
		AmazonConfiguration configuration;

		if(jsonObject.has("amazonS3Settings")) {
			JsonElement config = jsonObject.get("amazonS3Settings");
			// Gson matches the JSON keys to the private field names, so a missing key leaves that
			// field null.
			configuration = new GsonBuilder()
							.serializeNulls()
							.create().fromJson(config, AmazonConfiguration.class);
		}else{
			// Used only when the server response has no "amazonS3Settings" key at all.
			configuration = new AmazonConfiguration("APP_STORAGE", "snappii-production",
					"arn:aws:iam::000000000000:role/YOUR_COGNITO_AUTH_ROLE");
		}
		Timber.d("fromJson = " + configuration.toString());
		return configuration;
	}

	public String getAuthenticatedRoleARN() {
		return authenticatedRoleARN;
	}

	public String getBucketLabel() {
		return bucketLabel;
	}

	public String getBucketName() {
		return bucketName;
	}

}
