/*
 * Runs a PostRequest off the main thread through AsyncTask, then passes the outcome to an
 * AsyncHandler: onSuccess gets the response text and onError gets the stored exception.
 */
package com.solrafen.snappii.network;

import android.os.AsyncTask;

import com.solrafen.snappii.interfaces.AsyncHandler;

public class PostRequestAsync extends AsyncTask<Void, Void, SyncCallResult> {
	private final PostRequest postRequest;
	private final AsyncHandler handler;

	public PostRequestAsync(PostRequest postRequest, AsyncHandler handler) {
		this.postRequest = postRequest;
		this.handler = handler;
	}

	@Override
	protected SyncCallResult doInBackground(Void... params) {
		return postRequest.execute();
	}

	@Override
	protected void onPostExecute(SyncCallResult result) {
		super.onPostExecute(result);
		// hasError also counts a nonzero error code or a non-blank message, so onError can receive
		// a null exception.
		if(!result.hasError()) {
			handler.onSuccess(result.validResponse);
		} else {
			handler.onError(result.exception);
		}
	}


}
