package com.solrafen.snappii.database;

import com.solrafen.snappii.database.query.DataSourceOperationResult;

/**
 * The answer to a custom list operation: success, the server's message and its raw result.
 */
public class DataSourceCustomCommandResult extends DataSourceOperationResult {

    private static final long serialVersionUID = 7914402871395301571L;

    private String message;
    private String result;

    public String getMessage() {
        return message;
    }

    public String getResult() {
        return result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
