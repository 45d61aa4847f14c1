/*
 * Collects request parameters in one map and turns them into URL query parameters. add and command
 * store values, and getStringParams turns them into strings, skipping File and InputStream values.
 * addToUri and toString both use that string view, so file or stream values never reach the query.
 */
package com.solrafen.snappii.network;

import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class RequestParams {
	/**
	 * This is a raw map, so it holds String values from add(String) and add(Boolean) and any
	 * Object from add(String, Object). A second add with the same key replaces the first value.
	 */
	private final Map params;

	public RequestParams() {
		params = new HashMap<String, String>();
    }

	private Map getStringParams() {
		Map stringParams = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) params
				.entrySet()) {
			String key = entry.getKey();
			Object val = entry.getValue();
			if (val instanceof File || val instanceof InputStream) {
				continue;
			}
			// Every kept value must be non-null, because toString is called on it.
			stringParams.put(key, val.toString());
		}
		return stringParams;
	}

	public RequestParams add(String key, Boolean value) {
		this.params.put(key, value.toString());
		return this;
	}
	
	public RequestParams add(String key, Object value) {
		this.params.put(key, value);
		return this;
    }

	public RequestParams add(String key, String value){
		this.params.put(key, value);
		return this;
	}

	public void addToUri(Uri.Builder builder) {
		Map stringParams = this.getStringParams();
		// HashMap iteration order is not fixed, so parameters can appear in any order in the
		// query.
		for (Object stringParamKey : stringParams.keySet()) {
			builder.appendQueryParameter((String) stringParamKey, (String) stringParams.get(stringParamKey));
		}
	}

    public RequestParams command(String command) {
	    // This is stored under the key "cmd" and replaces any earlier command.
	    this.params.put("cmd", command);
	    return this;
    }

    public Object get(String key){
        return params.get(key);
    }
public Map getParams() {
        return params;
    }

    public boolean has(String key){
	    return params.containsKey(key);
    }

    /**
     * Builds an empty Uri carrying only these parameters and returns its encoded query, so
     * add("cmd", "login") gives "cmd=login".
     */
    public String toString() {
		Uri.Builder uriBuilder = new Uri.Builder();
		this.addToUri(uriBuilder);
		Uri uri = uriBuilder.build();
		return uri.getEncodedQuery();
	}
	
}
