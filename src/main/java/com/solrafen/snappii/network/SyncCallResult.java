package com.solrafen.snappii.network;

import com.solrafen.snappii.network.exceptions.SnappiiClientException;

import org.apache.commons.lang3.StringUtils;

public class SyncCallResult {
	public SnappiiClientException exception = null;
	public int errorCode = 0;
	public String errorMessage = "";

	public String validResponse = "";

	/**
	 * Returns the result of processing the request `call`
	 * 
	 * @param error
	 *            Result of processing the request `call`
	 * @return Error message if error occurred or validResponse
	 */
	public static String getStringResult(SyncCallResult error) {
		if(error == null) {
			return "";
		}
		return error.hasError() ? error.errorMessage : error.validResponse;
	}

	/**
	 * Returns whether an error occurred while processing the request `call`
	 * 
	 * @return True if any error occurred and False otherwise
	 */
	public boolean hasError() {
		return StringUtils.isNotBlank(errorMessage)
				|| errorCode != 0
				|| exception != null;
	}
}
