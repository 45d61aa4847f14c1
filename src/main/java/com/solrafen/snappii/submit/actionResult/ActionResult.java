package com.solrafen.snappii.submit.actionResult;

public class ActionResult {

    private boolean success;
    private String result;
    private String actionType;
    private String responseType;

    public String getActionType() {
        return actionType;
    }

    public String getResponseType() {
        return responseType;
    }

    public String getResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
