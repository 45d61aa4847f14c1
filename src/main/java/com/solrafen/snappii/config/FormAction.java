/*
 * Describes what a form does on submit: the action type, the HTTP method, how the response is
 * handled, the target URL, the parameter format and the data source settings. The instances are
 * Serializable and use a fixed serialVersionUID. equals compares every field except guid. hashCode
 * uses a subset of those fields, so equal actions always hash alike. Several predicate methods
 * derive the data source routing from the actionType string.
 */
package com.solrafen.snappii.config;

import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.DataSourceEnums.FillFormFrom;
import com.solrafen.snappii.utils.DataSourceEnums.SubmissionType;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class FormAction
        implements Serializable {

    public static final String ACTION_TYPE_ADD_CARD = "submitAddCard";
    public static final String ACTION_TYPE_DATA_SOURCE = "submitByDatasource";
    public static final String ACTION_TYPE_NONE = "_";
    public static final String ACTION_TYPE_PAYMENT = "submitPayment";
    public static final String ACTION_TYPE_PDF_FORM = "submitPdfForm";
    public static final String ACTION_TYPE_SECOND_DATA_SOURCE = "submitToSecondaryDatasource";
    public static final String ACTION_TYPE_SERVER = "serverRequest";
    public static final String ACTION_TYPE_SIGN_UP = "submitSignUp";
    public static final String ACTION_TYPE_SUBMIT = "submit";
    public static final String ACTION_TYPE_LOGIN = "submitLogin";
    public static final String ACTION_TYPE_EMAIL = "email";
    public static final String ACTION_TYPE_NETWORK_DRIVERS = "networkDrivers";
    public static final String ACTION_TYPE_EDIT_CARD = "submitEditCard";

    public static final String METHOD_TYPE_GET = "GET";
    public static final String METHOD_TYPE_POST = "POST";

    public static final String RESPONSE_TYPE_HTML = "html";
    public static final String RESPONSE_TYPE_STATUS = "status";
    public static final String RESPONSE_TYPE_URL = "url";
    public static final String RESPONSE_TYPE_MESSAGE = "message";

    public static final String REQUEST_PARAMETER_TYPE_DICTIONARY = "Name/value pairs";
    public static final String REQUEST_PARAMETER_TYPE_JSON = "JSON";

    /**
     * Fixed so that serialized instances can still be read after the class changes. Changing this
     * value makes earlier serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 8797516982990765303L;

    /**
     * The default matches ACTION_TYPE_NONE.
     */
    private String actionType = "_";
    private String methodType = "";
    private String responseType = "";
    private String url = "";
    /**
     * The default is the same text as REQUEST_PARAMETER_TYPE_DICTIONARY.
     */
    private String parametersFormat = "Name/value pairs";
    private int dataSourceId;
    private String command;
    private DataSourceEnums.SubmissionType submissionType;
    private boolean multipleAdding;
    private DataSourceEnums.FillFormFrom fillFormFrom;
    private AggregateFunction aggregateFunction;
    /**
     * guid is not compared in equals or hashCode, so two actions that differ only in guid are
     * equal.
     */
    private String guid;

    /**
     * Leaves every default in place: the action type is none, dataSourceId is 0, and the enums,
     * command and aggregate function are null.
     */
    public FormAction() {

    }

    public FormAction(String actionType) {
        this.actionType = actionType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FormAction action = (FormAction) o;

        if (dataSourceId != action.dataSourceId) return false;
        if (!actionType.equals(action.actionType)) return false;
        if (methodType != null ?
                !methodType.equals(action.methodType) : action.methodType != null)
            return false;
        if (responseType != null ?
                !responseType.equals(action.responseType) : action.responseType != null)
            return false;
        if (url != null ?
                !url.equals(action.url) : action.url != null)
            return false;
        if (parametersFormat != null ?
                !parametersFormat.equals(action.parametersFormat) : action.parametersFormat != null)
            return false;
        if (command != null ? !command.equals(action.command) : action.command != null) return false;
        if (submissionType != action.submissionType) return false;
        if (multipleAdding != action.multipleAdding) return false;
        if (fillFormFrom != action.fillFormFrom) return false;
        return aggregateFunction != null ? aggregateFunction.equals(action.aggregateFunction) : action.aggregateFunction == null;

    }

    public String getActionType() {
        return actionType;
    }

    public AggregateFunction getAggregateFunction() {
        return aggregateFunction;
    }

    public String getCommand() {
        return command;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public DataSourceEnums.FillFormFrom getFillFormFrom() {
        return fillFormFrom;
    }

    public String getGuid() {
        return guid;
    }

    public String getMethodType() {
        return methodType;
    }

    public String getParametersFormat() {
        return parametersFormat;
    }

    public String getResponseType() {
        return responseType;
    }

    public DataSourceEnums.SubmissionType getSubmissionType() {
        return submissionType;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        int result = actionType.hashCode();
        result = 31 * result + (methodType != null ? methodType.hashCode() : 0);
        result = 31 * result + (responseType != null ? responseType.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (parametersFormat != null ? parametersFormat.hashCode() : 0);
        result = 31 * result + dataSourceId;
        result = 31 * result + (command != null ? command.hashCode() : 0);
        result = 31 * result + (submissionType != null ? submissionType.hashCode() : 0);
        result = 31 * result + (aggregateFunction != null ? aggregateFunction.hashCode() : 0);
        return result;
    }

    /**
     * True only when an aggregate function is set and its type is ALL. A null function gives
     * false.
     */
    public boolean isAggregateAllFunction() {
        return (aggregateFunction != null) && aggregateFunction.getFunctionType() == DataSourceEnums.AggregateFunctionType.ALL;
    }

    /**
     * Counts both the primary and the secondary data source submit types as data source actions.
     */
    public boolean isDataSourceAction() {
        return ACTION_TYPE_DATA_SOURCE.equals(actionType) || ACTION_TYPE_SECOND_DATA_SOURCE.equals(actionType);
    }

    public boolean isMultipleAdding() {
        return multipleAdding;
    }

    /**
     * A null or empty command gives false.
     */
    public boolean isUseCommandMode() {
        return StringUtils.isNotEmpty(command);
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setAggregateFunction(AggregateFunction aggregateFunction) {
        this.aggregateFunction = aggregateFunction;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public void setFillFormFrom(DataSourceEnums.FillFormFrom fillFormFrom) {
        this.fillFormFrom = fillFormFrom;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setMethodType(String methodType) {
        this.methodType = methodType;
    }

    public void setMultipleAdding(boolean multipleAdding) {
        this.multipleAdding = multipleAdding;
    }

    public void setParametersFormat(String parametersFormat) {
        this.parametersFormat = parametersFormat;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public void setSubmissionType(DataSourceEnums.SubmissionType submissionType) {
        this.submissionType = submissionType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * True only for the primary data source type. For example, "submitByDatasource" gives true,
     * while "submitToSecondaryDatasource" and "submit" both give false.
     */
    public boolean shouldSubmitToChildDataSources() {
        return isDataSourceAction() && !ACTION_TYPE_SECOND_DATA_SOURCE.equals(actionType);
    }

}
