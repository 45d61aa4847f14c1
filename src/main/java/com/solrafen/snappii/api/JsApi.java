/*
 * Exposes device, file, database, network and user-account functions to JavaScript running in a
 * WebView. The page calls the @JavascriptInterface methods by name and, for most of them, passes
 * the names of its own success and failure functions as strings. Results go back through call(),
 * which quotes each argument as a JSON string literal and posts a javascript: URL to the UI thread
 * through JsCall. Most file methods resolve a path that doesn't start with "/" under the working
 * directory given to the constructor. Screens such as the camera, scanner, drawing, location and
 * settings are started for a result under one of the request codes, with the callback names in the
 * intent or in the temp fields. Sensor and location listeners are kept on the instance so that
 * unregisterListeners can stop them.
 */
package com.solrafen.snappii.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.location.CurrentLocationProvider;
import com.solrafen.snappii.application.location.OnLocationUpdatedListener;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.config.themes.ControlTheme;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.SortOption;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.json.adapters.database.DataSourceTypeAdapterFactory;
import com.solrafen.snappii.network.HttpClientFactory;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.UserLoginCommand;
import com.solrafen.snappii.network.responses.UserLoginResponse;
import com.solrafen.snappii.scanner.ScannerIntentBuilder;
import com.solrafen.snappii.ui.activities.DrawActivity;
import com.solrafen.snappii.ui.activities.LocationInActivity;
import com.solrafen.snappii.ui.activities.settings.SettingsActivity;
import com.solrafen.snappii.utils.DirUtils;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.Md5;
import com.solrafen.snappii.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.PermissionsReport;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.VIBRATE;

public class JsApi {

    /**
     * Request codes passed to startActivityForResult, one per kind of launched screen, so an
     * activity result can be matched to the request that produced it.
     */
    private static final int REQUEST_CODE_SCANNER = 1449;
    private static final int REQUEST_CODE_CAMERA = 1450;
    private static final int REQUEST_CODE_DRAW = 1451;
    private static final int REQUEST_CODE_LOCATION = 1452;
    private static final int REQUEST_CODE_SETTINGS = 1453;

    private static int[] codes = {REQUEST_CODE_DRAW, REQUEST_CODE_CAMERA, REQUEST_CODE_SCANNER, REQUEST_CODE_LOCATION, REQUEST_CODE_SETTINGS};

    /**
     * The WebView that every callback script is loaded into; JsCall touches it only on the UI
     * thread.
     */
    private final WebView view;
    /**
     * Cast to Activity by every method that starts a screen or posts to the UI thread, so it must
     * be an Activity; scan further casts it to RxPermissionDispatcherActivity.
     */
    private final Context context;
    /**
     * Base for relative paths: a path starting with "/" is used as is, and any other path is
     * resolved under this directory. getPhoto also creates its temp image here.
     */
    private File workingDirectory;

    /**
     * Capture state from getPhoto: the requested size, callback names, format bundle and target
     * file stay on the instance because the photo arrives in a later activity result, not within
     * the call itself.
     */
    private Integer tempHeight;
    private String tempSuccessMethod;
    private String tempFailMethod;
    /**
     * The last action sheet built by toolsActionSheet, which that method dismisses if building it
     * failed.
     */
    private Dialog dialog;

    /**
     * Only the most recently registered compass and accelerometer listeners are held, and these
     * are what unregisterListeners removes.
     */
    private SensorEventListener compassEventListener;
    private SensorEventListener accelerometerListener;

    private Bundle tempBundle;
    private File tempFile;
    private Integer tempWidth;
    /**
     * One location provider per bridge, shared by every getLocation listener and stopped in
     * unregisterListeners.
     */
    private CurrentLocationProvider provider;

    public JsApi(Context context, WebView view, File workingDirectory) {
        this.context = context;
        this.view = view;
        this.workingDirectory = workingDirectory;
        provider = new CurrentLocationProvider(context);
    }

    /**
     * Turns a JavaScript function name and string arguments into a javascript: URL and runs it in
     * the page. Each argument is escaped with JSONObject.quote, so quotes and newlines inside it
     * can't break the script; for example, call("done", "a\"b", "1") yields
     * javascript:done("a\"b","1");. The function name is inserted unescaped. Loading is posted
     * with runOnUiThread because bridge methods and OkHttp callbacks run off the UI thread, and a
     * WebView must be used on its own thread.
     */
    private void call(String function, String... parameters) {
        StringBuilder code = new StringBuilder();
        code.append("javascript:");
        code.append(function);
        code.append("(");
        // Commas go only between arguments, so with no parameters the result is javascript:fn();.
        for (int i = 0; i < parameters.length; i++) {
            code.append(JSONObject.quote(parameters[i]));
            if (i < parameters.length - 1) {
                code.append(',');
            }
        }
        code.append(");");
        String jsCall = code.toString();
        Timber.d("Call: " + jsCall);
        ((Activity) context).runOnUiThread(new JsCall(view, jsCall));
    }

    /**
     * Splits a packed ARGB int into its four 0–255 channels; for example, 0x80FF0000 gives red
     * 255, green 0, blue 0 and alpha 128.
     */
    private JSONObject colorToJson(int color) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("red", Color.red(color));
        result.put("green", Color.green(color));
        result.put("blue", Color.blue(color));
        result.put("alpha", Color.alpha(color));
        return result;
    }

    /**
     * Decodes standard Base64, where Guava throws IllegalArgumentException on invalid input, and
     * builds the text with the platform default charset, which is UTF-8 on Android.
     */
    private String decodeString(String value) {
        byte[] decoded = BaseEncoding.base64().decode(value);
        return new String(decoded);
    }

    /**
     * Explains why the camera is needed and offers a button to the app settings. scan shows it
     * when the system says a rationale should follow a denial.
     */
    private void doShowRationale() {
        PermissionDialog.Builder.withContext(context)
                .setMessage("Camera permission is needed to use the scanner")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build()
                .showExplanation();
    }

    /**
     * Standard padded Base64, used by toolsBase64Encode and for binary web responses.
     */
    private String encodeString(byte[] data) {
        return BaseEncoding.base64().encode(data);
    }

    /**
     * Parses the page's filter JSON into WhereItem conditions. The expected shape is
     * {"where":[{"fieldId":..,"operator":..,"comparator":..,"value":..}]}. Every key in every
     * element is required, and a missing one throws JSONException to the caller. A null or blank
     * string gives an empty list, meaning no filter. The DataField built for each item carries
     * only the id, and the operator text is mapped through AdvancedSearchCondition.getByOperator.
     */
    private List getAdvancedSearchQueryItems(String whereString) throws JSONException {
        List result = new ArrayList();
        if (StringUtils.isNotBlank(whereString)) {
            JSONObject where = new JSONObject(whereString);
            JSONArray whereArray = where.getJSONArray("where");
            for (int i = 0; i < whereArray.length(); i++) {
                JSONObject advancedSearchObject = whereArray.getJSONObject(i);
                DataField fieldById = new DataField();
                fieldById.setId(advancedSearchObject.getString("fieldId"));
                AdvancedSearchCondition condition = AdvancedSearchCondition.getByOperator(advancedSearchObject.getString("operator"));
                String comparator = advancedSearchObject.getString("comparator");
                String value = advancedSearchObject.getString("value");
                result.add(new WhereItem(fieldById, condition, value, comparator));
            }
        }
        return result;
    }

    /**
     * Finds a configured data source by its display name, returning null when no config is loaded
     * or nothing matches. The loop never breaks, so if two sources share a name, the one iterated
     * last wins.
     */
    private DataSource getDataSourceByName(String dataSourceName) {
        Config appConfig = SnappiiApplication.getConfig();
        if (appConfig == null)
            return null;
        DataSource targetDataSource = null;
        for (DataSource currentDataSource : (Collection<DataSource>) appConfig.getDataSources().values()) {
            if (currentDataSource.getName().equals(dataSourceName)) {
                targetDataSource = currentDataSource;
            }
        }
        return targetDataSource;
    }

    /**
     * Serialises the named data source with Gson plus the project's DataSourceTypeAdapterFactory;
     * returns null for an unknown name.
     */
    private String getDataSourceJson(String dataSourceName) {
        DataSource dataSource = getDataSourceByName(dataSourceName);
        if (dataSource == null)
            return null;
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new DataSourceTypeAdapterFactory()).create();
        return gson.toJson(dataSource);
    }

    /**
     * Maps each field's name to its field type, which selectJsonFromDatasource attaches to every
     * cell. Fields that share a name collapse into one entry, the last one iterated.
     */
    private Map getFieldTypes(DataSource dataSource) {
        Map fieldTypes = new HashMap();
        final Set<Map.Entry<String, DataField>> entries = dataSource.getFields().entrySet();
        for (Map.Entry<String, DataField> entry : entries) {
            DataField dataField = entry.getValue();
            fieldTypes.put(dataField.getName(), dataField.getFieldType());
        }
        return fieldTypes;
    }

    /**
     * Builds a recursive JSON tree holding the name, the absolute path, isDirectory as the text
     * "true" or "false" and, for directories, a content array of children. Any exception is logged
     * and turns that node into null. This includes the one raised when listFiles returns null for
     * an unreadable directory. A parent skips null children, so a failure drops only that subtree;
     * at the top level the caller receives null.
     */
    private JSONObject getFileInfoJson(File file) {
        try {
            JSONObject result = new JSONObject();
            result.put("name", file.getName());
            result.put("path", file.getAbsolutePath());
            result.put("isDirectory", Boolean.toString(file.isDirectory()));
            if (file.isDirectory()) {
                JSONArray content = new JSONArray();
                for (File f : file.listFiles()) {
                    JSONObject fileInfo = getFileInfoJson(f);
                    if (fileInfo != null) {
                        content.put(fileInfo);
                    }
                }
                result.put("content", content);
            }
            return result;
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Logs a call as name(arg, arg), e.g. draw(onOk, onFail). Arguments are logged verbatim, so
     * userLogin passes a mask in place of the password.
     */
    private void logMethodCall(String method, String... parameters) {
        StringBuilder logEntry = new StringBuilder();
        logEntry.append(method).append('(');
        for (int i = 0; i < parameters.length; i++) {
            if (i > 0)
                logEntry.append(", ");
            String parameter = parameters[i];
            logEntry.append(parameter);
        }
        logEntry.append(')');
        Timber.i(logEntry.toString());
    }

    /**
     * Flattens a JSON object into a String-to-String map. getString coerces non-string values, so
     * {"age":5,"ok":true} becomes age="5" and ok="true", and nested objects or arrays become their
     * JSON text. Malformed JSON throws to the caller.
     */
    private Map parseDataString(String dataString) throws JSONException {
        Map data = new HashMap();
        JSONObject dataObject = new JSONObject(dataString);
        Iterator<String> iterator = dataObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            data.put(key, dataObject.getString(key));
        }
        return data;
    }

    /**
     * Runs a synchronous query on the data source and returns its live rows as maps from field
     * name to raw value, skipping rows flagged as deleted. A non-blank sortBy is used as a field
     * id in one checked sort option; a null or blank one leaves the query unsorted. The
     * primary-key field takes the item's primary key, and every other field takes the raw value
     * stored under its field id. An IOException is logged and gives null.
     */
    private List selectFromDatasource(int datasourceId, List advancedSearchItems, String sortBy) {
        // rows keyed by field name, as the JSON answers give them
        try {
            SelectDataQuery query = new SelectDataQuery();
            query.setDataSourceId(datasourceId);
            if (advancedSearchItems != null) {
                query.setWhereItems(advancedSearchItems);
            }
            if (StringUtils.isNotBlank(sortBy)) {
                SortOption sortOption = new SortOption();
                sortOption.setFieldId(sortBy);
                sortOption.setChecked(true);
                query.setSortOptions(Collections.singletonList(sortOption));
            }
            // Only IOException is handled in this method. Any other failure, here or in the
            // select, propagates to the calling bridge method, whose catch reports it to the page.
            Collection<DataField> fields = SnappiiApplication.getConfig().getDataSourceById(datasourceId).getFields().values();
            List result = new ArrayList();
            for (DatasourceItem item : DataSourceManager.getInstance().selectSync(query).getItems()) {
                if (item.isSnappiiIsDeleted()) {
                    continue;
                }
                Map row = new HashMap();
                for (DataField field : fields) {
                    row.put(field.getName(), field.isPrimaryKey() ? item.getPrimaryKey() : item.getRawValues().get(field.getId()));
                }
                result.add(row);
            }
            return result;
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Wraps each row from selectFromDatasource as {fieldName: {"value": v, "type": t}}, taking t
     * from fieldTypes. For example, a row with Title="Hi" becomes
     * {"Title":{"value":"Hi","type":<type of Title>}}. Values are cast to String, and a null
     * select result is passed through as null.
     */
    private JSONArray selectJsonFromDatasource(Map fieldTypes, int datasourceId, String sortField, List advancedSearchItems) throws JSONException {
        List multiMap = selectFromDatasource(datasourceId, advancedSearchItems, sortField);
        if (multiMap == null)
            return null;
        JSONArray result = new JSONArray();
        for (Map row : (List<Map>) multiMap) {
            JSONObject rowObject = new JSONObject();
            Set<String> fieldNames = row.keySet();
            for (String fieldName : fieldNames) {
                String value = (String) row.get(fieldName);
                JSONObject valueObject = new JSONObject();
                valueObject.put("value", value);
                valueObject.put("type", fieldTypes.get(fieldName));
                rowObject.put(fieldName, valueObject);
            }
            result.put(rowObject);
        }
        return result;
    }

    // the page names fields as the rows it gets do (by name); the data source keys values by field id
    private Map toFieldIds(DataSource dataSource, Map data) {
        // Works on a copy, so the caller's map is left untouched. A key is renamed only when it
        // equals the name of a field whose id differs from that name. For example, with field id
        // f7 named Title, {"Title":"x","f3":"y"} becomes {"f7":"x","f3":"y"}. Keys that match no
        // field name are kept as given.
        Map result = new HashMap(data);
        for (DataField field : dataSource.getFields().values()) {
            if (!field.getId().equals(field.getName()) && result.containsKey(field.getName())) {
                result.put(field.getId(), result.remove(field.getName()));
            }
        }
        return result;
    }

    /**
     * Starts the scanner in QR mode for a result. If no scanner is available, only a toast is
     * shown and neither callback is called. The callback names travel as intent extras under
     * successCallback and failCallback, tied to REQUEST_CODE_SCANNER.
     */
    private void startIntent(String successCallback, String failureCallback) {
        Intent intent = new ScannerIntentBuilder(context).qrMode().build();
        if (intent == null) {
            Toast.makeText(context, "No scanner", Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtra("successCallback", successCallback);
        intent.putExtra("failCallback", failureCallback);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_SCANNER);
    }

    /**
     * Shapes a UserLoginInfo the way the page reads it: latitude goes under "ltd", and
     * registrationType and expirationDate are always empty strings.
     */
    private JSONObject userLoginInfoToJson(UserLoginInfo userInfo) throws JSONException {
        JSONObject userInfoObject = new JSONObject();
        userInfoObject.put("userId", userInfo.getId());
        userInfoObject.put("userName", userInfo.getName());
        userInfoObject.put("emailAddress", userInfo.getEmail());

        JSONObject location = new JSONObject();
        location.put("ltd", userInfo.getLatitude());
        location.put("lng", userInfo.getLongitude());

        userInfoObject.put("location", location);
        userInfoObject.put("userType", userInfo.getUserType());
        userInfoObject.put("memberId", userInfo.getMemberId());
        userInfoObject.put("registrationType", "");
        userInfoObject.put("expirationDate", "");
        return userInfoObject;
    }

    @JavascriptInterface
    public void contactsCreate(String successMethod, String failMethod, String contact) {
        // Opens the system insert-contact screen prefilled from the contact JSON. Nothing is
        // written until the user saves there, and success is reported as soon as the screen
        // starts. firstName, middleName, lastName, organization, phones, emails and addresses are
        // all required keys. A missing key, like any other exception including
        // ActivityNotFoundException, sends its message to failMethod.
        logMethodCall("contactsCreate", successMethod, failMethod, contact);
        try {
            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

            JSONObject contactObject = new JSONObject(contact);

            // The name parts are joined by single spaces, so an empty middleName still leaves its
            // space: "Ann", "" and "Lee" give "Ann  Lee".
            final String name = StringUtils.join(new String[]{
                    contactObject.getString("firstName"),
                    contactObject.getString("middleName"),
                    contactObject.getString("lastName")}, " ");
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contactObject.getString("organization"));

            JSONArray phonesObject = contactObject.getJSONArray("phones");
            if (phonesObject != null) {
                for (int i = 0; i < phonesObject.length(); i++) {
                    JSONObject phoneObj = (JSONObject) phonesObject.get(i);
                    String phone = phoneObj.getString("phone");
                    String phoneType = phoneObj.getString("type");
                    // The insert intent has three phone slots, so indexes 0–2 fill primary,
                    // secondary and tertiary, and any further phones are ignored. Phone types are
                    // passed as the page's strings.
                    switch (i) {
                        case 0:
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, phoneType);
                            break;
                        case 1:
                            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phone);
                            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, phoneType);
                            break;
                        case 2:
                            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phone);
                            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, phoneType);
                            break;
                    }
                }
            }
            JSONArray emails = contactObject.getJSONArray("emails");
            if (emails != null) {
                for (int i = 0; i < emails.length(); i++) {
                    String email = (String) emails.get(i);
                    // Emails follow the same three-slot rule. Each entry must be a plain JSON
                    // string, or the cast throws.
                    switch (i) {
                        case 0:
                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
                            break;
                        case 1:
                            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, email);
                            break;
                        case 2:
                            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, email);
                    }
                }
            }
            JSONArray addresses = contactObject.getJSONArray("addresses");
            // Only the first address is used, joined as "street, city, state, country" into one
            // postal string.
            if (addresses != null && addresses.length() > 0) {
                JSONObject addressObj = (JSONObject) addresses.get(0);
                String address = StringUtils.join(new String[]{
                        addressObj.getString("street"),
                        addressObj.getString("city"),
                        addressObj.getString("state"),
                        addressObj.getString("country")
                }, ", ");
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
            }
            context.startActivity(intent);
            call(successMethod, Boolean.toString(true));
        } catch (Exception e) {
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void datasourcesAddData(String successMethod, String failMethod, String datasourceName, String data) {
        // Inserts one record into the named data source. data is a flat JSON object keyed by field
        // name or id, and names are converted to ids before the add. An unknown source or an empty
        // object is reported to failMethod with a message.
        logMethodCall("datasourcesAddData", successMethod, failMethod, datasourceName, data);
        try {
            DataSource dataSource = getDataSourceByName(datasourceName);
            if (dataSource == null)
                throw new Exception("Can't find datasource: " + datasourceName);
            Map dataMap = parseDataString(data);
            if (dataMap.isEmpty())
                throw new Exception("Empty data map!");
            DataSourceManager.getInstance().add(dataSource.getId(), toFieldIds(dataSource, dataMap));

            call(successMethod, Boolean.toString(true));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void datasourcesDeleteData(String successMethod, String failMethod, String datasourceName, String where) {
        // Deletes every live record that matches the where filter; a blank filter matches all
        // records. Matching rows are found with a select and then removed one at a time by primary
        // key.
        logMethodCall("datasourcesDeleteData", successMethod, failMethod, datasourceName, where);
        try {
            List multiMap;
            DataSource dataSource = getDataSourceByName(datasourceName);
            if (dataSource == null)
                throw new Exception("Can't find datasource: " + datasourceName);
            List advancedSearchItems = getAdvancedSearchQueryItems(where);

            multiMap = selectFromDatasource(dataSource.getId(), advancedSearchItems, null);
            for (Object aMultiMap : multiMap) {
                Map row = (Map) aMultiMap;
                try {
                    // Rows are keyed by field name, so the key is read through the primary field's
                    // name. A failed removal is logged and the loop continues, and success is
                    // still reported once the loop ends.
                    DataSourceManager.getInstance().remove(dataSource.getId(), (String) row.get(dataSource.getPrimaryKeyField().getName()));
                } catch (Exception e) {
                    Timber.e(e, "Can't delete record in Datasource:" + dataSource.getName() + ", " + new JSONObject(row).toString());
                }
            }
            call(successMethod, Boolean.toString(true));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void datasourcesGetData(String successMethod, String failMethod, String datasource) {
        // Returns {"data":[...]} with every live record of the named source, unsorted and
        // unfiltered, each cell shaped as in selectJsonFromDatasource.
        logMethodCall("datasourcesGetData", successMethod, failMethod, datasource);
        try {
            DataSource dataSource = getDataSourceByName(datasource);
            Map fieldTypes = getFieldTypes(dataSource);
            int tableId = dataSource.getId();
            String sortField = null;
            JSONObject result = new JSONObject();
            JSONArray data = selectJsonFromDatasource(fieldTypes, tableId, sortField, null);

            result.put("data", data);
            call(successMethod, result.toString());
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void datasourcesGetDatasource(String successMethod, String failMethod, String datasource) {
        logMethodCall("datasourcesGetDatasource", successMethod, failMethod, datasource);
        try {
            // Passes the data source's Gson JSON description as the single argument.
            call(successMethod, getDataSourceJson(datasource));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void datasourcesSelectData(String successMethod, String failMethod, String datasource, String where, String orderField) {
        // Works like datasourcesGetData, but filtered by the where JSON and sorted by orderField,
        // which is used as a field id; a blank orderField leaves the rows unsorted.
        logMethodCall("datasourcesSelectData", successMethod, failMethod, datasource, where, orderField);
        try {
            DataSource dataSource = getDataSourceByName(datasource);
            List advancedSearchItems = getAdvancedSearchQueryItems(where);

            Map fieldTypes = getFieldTypes(dataSource);
            final String sortField = orderField;
            int tableId = dataSource.getId();
            JSONArray data = selectJsonFromDatasource(fieldTypes, tableId, sortField, advancedSearchItems);

            JSONObject result = new JSONObject();
            result.put("data", data);
            call(successMethod, result.toString());
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void datasourcesUpdateData(String successMethod, String failMethod, String datasourceName, String data, String where) {
        // Updates every live record that matches the where filter with the values in data. For
        // each row, data is first merged into the row map, and then the update sends data,
        // converted to field ids, for that row's primary key; the merged row serves only for the
        // log line. Because the merge comes first, a primary-key value inside data replaces the
        // row's own before the key is read. Failures on single rows are logged and skipped.
        logMethodCall("datasourcesUpdateData", successMethod, failMethod, datasourceName, data, where);
        try {
            DataSource dataSource = getDataSourceByName(datasourceName);
            if (dataSource == null)
                throw new Exception("Can't find datasource: " + datasourceName);
            Map dataMap = parseDataString(data);
            if (dataMap.isEmpty())
                throw new Exception("Empty data map!");
            List advancedSearchItems = getAdvancedSearchQueryItems(where);

            List multiMap = selectFromDatasource(dataSource.getId(), advancedSearchItems, null);
            for (Object aMultiMap : multiMap) {
                Map row = (Map) aMultiMap;
                try {
                    Set<String> keys = dataMap.keySet();
                    for (String key : keys) {
                        String value = (String) dataMap.get(key);
                        row.put(key, value);
                    }
                    DataSourceManager.getInstance().update(dataSource.getId(), (String) row.get(dataSource.getPrimaryKeyField().getName()), toFieldIds(dataSource, dataMap));
                } catch (Exception e) {
                    Timber.e(e, "Can't update record in Datasource:" + dataSource.getName() + new JSONObject(row).toString());
                }
            }
            call(successMethod, Boolean.toString(true));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void draw(String successCallback, String failureCallback) {
        // Opens DrawActivity for a result under REQUEST_CODE_DRAW, carrying the callback names and
        // fixed options as extras. Only a failure to start the activity reaches failureCallback
        // from here.
        logMethodCall("draw", successCallback, failureCallback);
        try {
            Intent intent = new Intent(context, DrawActivity.class);
            intent.putExtra("isForResult", true);
            intent.putExtra("isForm", "false");
            intent.putExtra("uploadToPicassa", false);
            intent.putExtra("successCallback", successCallback);
            intent.putExtra("failureCallback", failureCallback);
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_DRAW);
        } catch (Exception e) {
            call(failureCallback, e.getMessage());
        }
    }

    @JavascriptInterface
    public void fileSystemCopyDirectory(String successMethod, String failMethod, String sourceDirectory, String destinationDirectory) {
        // Copies a directory tree, with relative paths resolved under workingDirectory. Reports
        // false without copying when the source is missing or is not a directory, and true once
        // DirUtils returns.
        logMethodCall("fileSystemCopyDirectory", successMethod, failMethod, sourceDirectory, destinationDirectory);
        try {
            File source = sourceDirectory.startsWith("/") ? new File(sourceDirectory) : new File(workingDirectory, sourceDirectory);
            File destination = destinationDirectory.startsWith("/") ? new File(destinationDirectory) : new File(workingDirectory, destinationDirectory);

            boolean result = false;
            if (source.exists() && source.isDirectory()) {
                DirUtils.copyDirectoryOneLocationToAnotherLocation(source, destination);
                result = true;
            }
            call(successMethod, Boolean.toString(result));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void fileSystemCopyFile(String successMethod, String failMethod, String sourceFile, String destinationFile) {
        // Copies one file using the paths exactly as given, without the working-directory
        // resolution the other file methods apply, so a relative path resolves against the
        // process's current directory. Guava's Files.copy replaces an existing destination.
        // Reports false when the source is missing or is not a regular file.
        logMethodCall("fileSystemCopyFile", successMethod, failMethod, sourceFile, destinationFile);
        try {
            File source = new File(sourceFile);
            File destination = new File(destinationFile);

            boolean result = false;
            if (source.exists() && source.isFile()) {
                Files.copy(source, destination);
                result = true;
            }
            call(successMethod, Boolean.toString(result));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void fileSystemCreateDirectory(String successMethod, String failMethod, String parentDirectory, String newDirectoryName) {
        // Creates newDirectoryName, with any missing parents, under parentDirectory; ("docs",
        // "notes") gives <workingDirectory>/docs/notes. The reported result is what mkdirs
        // returns, which is false if the directory already exists or could not be made.
        logMethodCall("fileSystemCreateDirectory", successMethod, failMethod, parentDirectory, newDirectoryName);
        try {
            boolean result = (parentDirectory.startsWith("/") ? new File(parentDirectory, newDirectoryName) : new File(workingDirectory + "/" + parentDirectory, newDirectoryName)).mkdirs();
            call(successMethod, Boolean.toString(result));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void fileSystemDeleteDirectory(String successMethod, String failMethod, String directory) {
        logMethodCall("fileSystemDeleteDirectory", successMethod, failMethod, directory);
        try {
            File dir = directory.startsWith("/") ? new File(directory) : new File(workingDirectory, directory);
            boolean result = false;
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    DirUtils.clearDirectory(dir);
                }
                dir.delete();
                result = true;
            }
            call(successMethod, Boolean.toString(result));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void fileSystemExist(String successMethod, String failMethod, String filePath) {
        logMethodCall("fileSystemExist", successMethod, failMethod, filePath);
        try {
            call(successMethod, Boolean.toString(new File(filePath).exists()));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void fileSystemGetDirectory(String successMethod, String failMethod, String directory) {
        logMethodCall("fileSystemGetDirectory", successMethod, failMethod, directory);
        try {
            File dir = directory.startsWith("/") ? new File(directory) : new File(workingDirectory, directory);
            if (dir.exists() && dir.isDirectory()) {
                JSONObject result = new JSONObject();
                result.put("directory", dir.getAbsolutePath());
                result.put("uid", "");
                JSONArray content = new JSONArray();
                for (File f : dir.listFiles()) {
                    JSONObject item = new JSONObject();
                    item.put("uid", "");
                    item.put("path", f.getAbsolutePath());
                    item.put("appPath", "");
                    item.put("name", f.getName());
                    Date modifyDate = new Date(f.lastModified());
                    item.put("modifyDate", modifyDate);
                    item.put("fileSize", f.length());
                    item.put("creationDate", modifyDate);
                    item.put("fileType", f.isDirectory() ? "Directory" : "File");
                    content.put(item);
                }
                result.put("content", content);
                call(successMethod, result.toString());
            } else {
                call(failMethod, "Not directory: " + directory);
            }
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void fileSystemGetTree(String successMethod, String failMethod, String directory) {
        logMethodCall("fileSystemGetTree", successMethod, failMethod, directory);
        try {
            File dir = directory.startsWith("/") ? new File(directory) : new File(workingDirectory, directory);
            if (dir.exists() && dir.isDirectory()) {
                call(successMethod, getFileInfoJson(dir).toString());
            } else {
                call(failMethod, "Not directory: " + directory);
            }
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void fileSystemReadFromFile(String successMethod, String failMethod, String filePath) {
        logMethodCall("fileSystemReadFromFile", successMethod, failMethod, filePath);
        try {
            File file = filePath.startsWith("/") ? new File(filePath) : new File(workingDirectory, filePath);
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            StringBuffer result = new StringBuffer();
            while ((line = br.readLine()) != null) {
                result.append(line);
                result.append('\n');
            }
            call(successMethod, result.toString());
        } catch (Exception e) {

            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void fileSystemWriteToFile(String successMethod, String failMethod, String filePath, String data) {
        logMethodCall("fileSystemWriteToFile", successMethod, failMethod, filePath, data);
        try {
            File file = filePath.startsWith("/") ? new File(filePath) : new File(workingDirectory, filePath);
            InputStream inputStream = new ByteArrayInputStream(data.getBytes("utf-8"));
            OutputStream outputStream = new FileOutputStream(file);
            ByteStreams.copy(inputStream, outputStream);
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
            call(successMethod, Boolean.toString(true));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void getAccelerometer(String successMethod, String failMethod, String refreshRate) {
        logMethodCall("getAccelerometer", successMethod, failMethod, refreshRate);

        boolean autoRefresh = false;
        try {
            autoRefresh = Boolean.parseBoolean(refreshRate);
        } catch (Exception ignored) {
        }

        try {
            final boolean finalIsAutoRefresh = autoRefresh;
            final SensorManager sensorManager = (SensorManager) SnappiiApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
            Sensor am = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (am != null) {
                // Stored in the field so that unregisterListeners can stop a continuous listener;
                // a later call replaces the field.
                accelerometerListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        if (!finalIsAutoRefresh) {
                            sensorManager.unregisterListener(this);
                        }
                        try {
                            JSONObject result = new JSONObject();
                            result.put("x", event.values[0]);
                            result.put("y", event.values[1]);
                            result.put("z", event.values[2]);

                            call(successMethod, result.toString());
                        } catch (Exception e) {
                            Timber.e(e);
                            call(failMethod, e.getMessage());
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                        // do nothing
                    }
                };
                sensorManager.registerListener(accelerometerListener, am, SensorManager.SENSOR_DELAY_UI);
            }
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void getCompass(String successMethod, String failMethod, String refreshRate) {
        logMethodCall("getCompass", successMethod, failMethod, refreshRate);

        boolean autoRefresh = false;
        try {
            autoRefresh = Boolean.parseBoolean(refreshRate);
        } catch (Exception ignored) {
        }

        try {
            final boolean finalIsAutoRefresh = autoRefresh;
            final SensorManager sensorManager = (SensorManager) SnappiiApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
            Sensor am = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (am != null) {
                compassEventListener = new SensorEventListener() {

                    private int eventCount = 0;

                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        if (!finalIsAutoRefresh) {
                            sensorManager.unregisterListener(this);
                        }
                        try {
                            JSONObject result = new JSONObject();
                            result.put("magneticHeading", event.values[0]);
                            result.put("trueHeading", event.values[1]);
                            // Continuous trace: events 1–11 raise eventCount from 0 to 11 without
                            // reporting; on event 12 the test 11 > 10 holds, so that event is
                            // reported and the count resets. In single mode the first branch is
                            // always taken.
                            if (!finalIsAutoRefresh || eventCount > 10) {
                                eventCount = 0;
                                call(successMethod, result.toString());
                            } else {
                                ++eventCount;
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                            call(failMethod, e.getMessage());
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    }
                };
                sensorManager.registerListener(compassEventListener, am, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void getConnection(String successMethod, String failMethod) {
        logMethodCall("getConnection", successMethod, failMethod);

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            int result;
            if (info != null && info.isConnected()) {
                int type = info.getType();
                int subtype = info.getSubtype();
                switch (type) {
                    case ConnectivityManager.TYPE_MOBILE:
                        switch (subtype) {
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                result = 2;
                                break;
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                                result = 3;
                                break;
                            default:
                                result = 1;
                        }
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_WIMAX:
                        result = 5;
                        break;
                    default:
                        result = 6;
                }
            } else {
                result = 0;
            }
            call(successMethod, Integer.toString(result));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void getDeviceInfo(String successMethod, String failMethod) {
        logMethodCall("getDeviceInfo", successMethod, failMethod);
        try {
            JSONObject result = new JSONObject();
            result.put("name", "<name>");
            result.put("uuid", Utils.getDeviceId());
            result.put("version", Utils.getBuildVersion(SnappiiApplication.getContext()));
            result.put("model", "<model>");
            result.put("ip", "<ip>");
            result.put("freeDiskSpace", "<size>");
            result.put("totalDiskSpace", "<size>");
            call(successMethod, result.toString());
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void getLocation(String successMethod, String failMethod, String refreshRate) {
        logMethodCall("getLocation", successMethod, failMethod, refreshRate);

        boolean autoRefresh = false;
        try {
            autoRefresh = Boolean.parseBoolean(refreshRate);
        } catch (Exception ignored) {
        }

        try {
            final boolean finalIsAutoRefresh = autoRefresh;
            provider.addLocationUpdateListener(new OnLocationUpdatedListener() {
                @Override
                public void onLocationUpdated(Location location) {
                    if (!finalIsAutoRefresh) {
                        provider.removeLocationUpdateListener(this);
                    }
                    try {
                        JSONObject result = new JSONObject();
                        result.put("lat", location.getLatitude());
                        result.put("lng", location.getLongitude());

                        Address address = LocationUtils.getAddressByLocation(location);
                        JSONObject addressObject = new JSONObject();
                        if (address != null) {
                            List addressLines = new ArrayList();
                            // getMaxAddressLineIndex is the last index, not a count, hence the <=.
                            // It is -1 when there are no lines, which gives an empty array.
                            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                addressLines.add(address.getAddressLine(i));
                            }
                            addressObject.put("FormattedAddressLines", new JSONArray(addressLines));
                            // Street is the thoroughfare and sub-thoroughfare joined by a space,
                            // with missing parts as empty strings, then trimmed to null. "Main St"
                            // and "12" give "Main St 12", "Main St" alone gives "Main St", and
                            // neither gives null. Name repeats the same value.
                            String street = StringUtils.trimToNull(StringUtils.defaultString(address.getThoroughfare()) + " " + StringUtils.defaultString(address.getSubThoroughfare()));
                            addressObject.put("Street", street);
                            addressObject.put("SubAdministrativeArea", address.getSubAdminArea());
                            addressObject.put("Thoroughfare", address.getThoroughfare());
                            addressObject.put("Name", street);
                            addressObject.put("City", address.getLocality());
                            addressObject.put("Country", address.getCountryName());
                            addressObject.put("State", address.getAdminArea());
                            addressObject.put("SubThoroughfare", address.getSubThoroughfare());
                            addressObject.put("CountryCode", address.getCountryCode());
                        }
                        result.put("address", addressObject);

                        call(successMethod, result.toString());
                    } catch (Exception e) {
                        Timber.e(e);
                        call(failMethod, e.getMessage());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Timber.e(e);
                    provider.removeLocationUpdateListener(this);
                    call(failMethod, e.getMessage());
                }
            });
            provider.onStartUpdate();
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void getPhoto(String successMethod, String failMethod, String type, String sizeStr) {
        logMethodCall("getPhoto", successMethod, failMethod, type, sizeStr);
        try {
            tempFile = File.createTempFile(Long.toString(new Date().getTime()), ".jpg", workingDirectory);
            tempBundle = new Bundle();
            tempBundle.putString("format", type);
            tempSuccessMethod = successMethod;
            tempFailMethod = failMethod;
            // sizeStr is JSON of the form {"width":w,"height":h}. A null or "undefined" value
            // skips it, and malformed JSON is only logged, so the camera still opens.
            if (sizeStr != null && !"undefined".equals(sizeStr)) {
                try {
                    JSONObject size = new JSONObject(sizeStr);
                    tempWidth = size.getInt("width");
                    tempHeight = size.getInt("height");
                } catch (JSONException e) {
                    Timber.e(e);
                }
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.convertUriForFileProvider(context, tempFile));
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (IOException e) {
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void log(String message) {
        // Writes page text to the app log at info level; no callback follows.
        Timber.i(message);
    }

    @JavascriptInterface
    public void openLinkInBrowser(String url) {
        // Opens the URL with any app that handles ACTION_VIEW. Only the method name is logged, and
        // a failure such as having no matching app is logged without reaching the page.
        logMethodCall("openLinkInBrowser");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @JavascriptInterface
    @SuppressLint("CheckResult")
    public void scan(final String successMethod, final String failMethod) {
        // Asks for CAMERA and VIBRATE before starting the scanner. If either is missing from the
        // manifest, a toast is shown and nothing else happens. If any permission is denied, the
        // rationale dialog appears only when the system says one should be shown; otherwise the
        // request ends silently. When all are granted, startIntent launches the scanner with the
        // callbacks.
        RxPermissionDispatcherActivity activity = (RxPermissionDispatcherActivity) context;
        new RxPermissionDispatcher(activity).requestReport(CAMERA, VIBRATE)
                .subscribe(permissionSet -> {
                    // every requested permission has to be declared in the manifest
                    PermissionsReport permissions = (PermissionsReport) permissionSet;
                    if (!permissions.isAllPermissionsContainsInManifest()) {
                        Toast.makeText(context, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!permissions.isAllPermissionsGranted()) {
                        if (RxPermissionDispatcher.shouldShowRequestPermissionRationale((Activity) context, CAMERA))
                            doShowRationale();
                    } else {
                        startIntent(successMethod, failMethod);
                    }
                });
    }

    @JavascriptInterface
    public void storageCreateDatabase(String successMethod, String failMethod, String databaseName) {
        // Opens the named database in the app's private storage, creating the file if needed;
        // success means it could be opened.
        logMethodCall("storageCreateDatabase", successMethod, failMethod, databaseName);
        try {
            SnappiiApplication.getContext().openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            call(successMethod, Boolean.toString(true));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void storageCreateTable(String successMethod, String failMethod, String databaseName, String tableName, String columnsString) {
        logMethodCall("storageCreateTable", successMethod, failMethod, databaseName, tableName, columnsString);
        try {
            SQLiteDatabase db = SnappiiApplication.getContext().openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(tableName).append(" (");
            JSONArray columns = new JSONArray(columnsString);
            for (int i = 0; i < columns.length(); i++) {
                JSONObject column = (JSONObject) columns.get(i);
                sb.append(column.get("name")).append(" ").append(column.get("type"));
                if (i < columns.length() - 1)
                    sb.append(", ");
            }
            sb.append(")");
            db.execSQL(sb.toString());
            call(successMethod, Boolean.toString(true));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void storageDeleteData(String successMethod, String failMethod, String databaseName, String tableName, String whereConditions) {
        logMethodCall("storageDeleteData", successMethod, failMethod, databaseName, tableName, whereConditions);
        try {
            SQLiteDatabase db = SnappiiApplication.getContext().openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            // The where text is raw SQL with an empty argument array, so it must not contain ?
            // placeholders. A null where makes SQLiteDatabase.delete remove every row. The count
            // of deleted rows is the result.
            int affectedRows = db.delete(tableName, whereConditions, new String[]{});
            call(successMethod, Integer.toString(affectedRows));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void storageDeleteDatabase(String successMethod, String failMethod, String databaseName) {
        logMethodCall("storageDeleteDatabase", successMethod, failMethod, databaseName);
        try {
            // Reports what deleteDatabase returns, which is false when no such database was
            // removed.
            boolean result = SnappiiApplication.getContext().deleteDatabase(databaseName);
            call(successMethod, Boolean.toString(result));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void storageDeleteTable(String successMethod, String failMethod, String databaseName, String tableName) {
        // Drops the table if it is present, reporting true even when it did not exist. A name like
        // a"b is quoted as "a""b".
        logMethodCall("storageDeleteDatabase", successMethod, failMethod, databaseName, tableName);
        try {
            SQLiteDatabase db = SnappiiApplication.getContext().openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            // table names cannot be bound as arguments, so the name is quoted as an identifier
            db.execSQL("DROP TABLE IF EXISTS \"" + tableName.replace("\"", "\"\"") + "\"");
            call(successMethod, Boolean.toString(true));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void storageExecuteTransaction(String successMethod, String failMethod, String databaseName, String sql) {
        // Hands the SQL text to execSQL as a single statement that returns no rows; queries that
        // return rows belong in storageSelectData. Success is reported whenever execSQL doesn't
        // throw.
        logMethodCall("storageExecuteTransaction", successMethod, failMethod, databaseName, sql);
        try {
            SQLiteDatabase db = SnappiiApplication.getContext().openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            db.execSQL(sql);
            call(successMethod, Boolean.toString(true));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void storageGetDatabases(String successMethod, String failMethod) {
        // Returns the names from the application's databaseList as a JSON array string.
        logMethodCall("storageGetDatabases", successMethod, failMethod);
        try {
            String[] databaseList = SnappiiApplication.getInstance().databaseList();
            call(successMethod, new JSONArray(Arrays.asList(databaseList)).toString());
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void storageInsertData(String successMethod, String failMethod, String databaseName, String tableName, String values) {
        // Inserts one row by position. The table's column names are read from the cursor of SELECT
        // *, which exposes them even when there are no rows. values must be a JSON array with one
        // entry per column, in that order. Every value goes in as text.
        logMethodCall("storageInsertData", successMethod, failMethod, databaseName, tableName, values);
        try {
            SQLiteDatabase db = SnappiiApplication.getContext().openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            Cursor rawQuery = db.rawQuery("SELECT * FROM " + tableName, new String[0]);

            String[] columNames = rawQuery.getColumnNames();
            JSONArray valuesArray = new JSONArray(values);
            // When the counts differ, nothing is inserted, yet success is still reported after the
            // cursor is closed.
            if (columNames.length == valuesArray.length()) {
                ContentValues cv = new ContentValues(columNames.length);
                for (int i = 0; i < columNames.length; i++) {
                    String value = valuesArray.getString(i);
                    // A value wrapped in single quotes has them stripped, so "'abc'" is stored as
                    // abc.
                    if (value.startsWith("'") && value.endsWith("'"))
                        value = value.substring(1, value.length() - 1);
                    cv.put(columNames[i], value);
                }
                db.insert(tableName, null, cv);
            }
            rawQuery.close();
            call(successMethod, Boolean.toString(true));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void storageSelectData(String successMethod, String failMethod, String databaseName, String sql) {
        logMethodCall("storageSelectData", successMethod, failMethod, databaseName, sql);
        try {
            SQLiteDatabase db = SnappiiApplication.getContext().openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            JSONObject result = new JSONObject();
            Cursor rawQuery = db.rawQuery(sql, new String[0]);
            String[] columnNames = rawQuery.getColumnNames();
            result.put("columns", new JSONArray(Arrays.asList(columnNames)));
            JSONArray data = new JSONArray();
            // data is attached before it is filled. JSONObject keeps this same JSONArray instance,
            // so the rows added below appear in result.
            result.put("data", data);
            while (rawQuery.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < columnNames.length; i++) {
                    row.put(columnNames[i], rawQuery.getString(i));
                }
                data.put(row);
            }
            rawQuery.close();
            call(successMethod, result.toString());
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void storageUpdateData(String successMethod, String failMethod, String databaseName, String tableName, String values, String where) {
        logMethodCall("storageUpdateData", successMethod, failMethod, databaseName, tableName, values, where);
        try {
            SQLiteDatabase db = SnappiiApplication.getContext().openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            JSONArray valuesArray = new JSONArray(values);
            ContentValues cv = new ContentValues(valuesArray.length());
            for (int i = 0; i < valuesArray.length(); i++) {
                JSONObject vo = (JSONObject) valuesArray.get(i);
                cv.put(vo.getString("name"), vo.getString("value"));
            }
            String whereClause = where;
            int affectedRows = db.update(tableName, cv, whereClause, new String[0]);
            call(successMethod, Integer.toString(affectedRows));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void toolsActionSheet(String actions, String label, String cancelAction) {
        logMethodCall("toolsActionSheet", actions, label, cancelAction);
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                    .setTitle(label)
                    .setCancelable(true);
            JSONArray actionsArray = new JSONArray(actions);
            String[] titles = new String[actionsArray.length()];
            final String[] scripts = new String[actionsArray.length()];
            for (int i = 0; i < titles.length; i++) {
                JSONObject actionJo = actionsArray.getJSONObject(i);
                titles[i] = actionJo.getString("btnName");
                scripts[i] = actionJo.getString("btnAction");
            }

            // The clicked index selects the script. Each script is wrapped in an immediately
            // invoked function, so the page's text runs as a function body, where return is
            // allowed.
            alertDialogBuilder.setItems(titles, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).runOnUiThread(new JsCall(view, "javascript: (function(){" + scripts[which] + "})();"));

                }
            });
            // Kept in the field so that the catch block can dismiss it.
            dialog = alertDialogBuilder.create();
            dialog.show();
        } catch (Exception e) {
            Timber.e(e);
            if (dialog != null)
                dialog.dismiss();
        }

    }

    @JavascriptInterface
    public void toolsBase64Decode(String successMethod, String failMethod, String data) {
        logMethodCall("toolsBase64Decode", successMethod, failMethod, data);
        try {
            String result = decodeString(data);
            call(successMethod, result);
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void toolsBase64Encode(String successMethod, String failMethod, String data) {
        logMethodCall("toolsBase64Encode", successMethod, failMethod, data);
        try {
            String encodedString = encodeString(data.getBytes("UTF-8"));
            call(successMethod, encodedString);
        } catch (UnsupportedEncodingException e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void toolsColorTheme(String successMethod, String failMethod) {
        logMethodCall("toolsColorTheme", successMethod, failMethod);
        try {
            JSONObject result = new JSONObject();
            final AppTheme appTheme = SnappiiApplication.getAppTheme();

            // view theme
            JSONObject viewTheme = new JSONObject();
            result.put("viewTheme", viewTheme);
            viewTheme.put("backgroundColor", colorToJson(appTheme.getBackgroundColor()));

            /* navbar theme */
            JSONObject navBarTheme = new JSONObject();
            result.put("navBarTheme", navBarTheme);
            navBarTheme.put("style", "Default");
            navBarTheme.put("translucent", "false");
            navBarTheme.put("tintColor", colorToJson(appTheme.getNavBarColor()));

            /* search bar theme */
            JSONObject searchBarTheme = new JSONObject();
            result.put("searchBarTheme", searchBarTheme);
            searchBarTheme.put("style", "Default");
            searchBarTheme.put("translucent", "false");
            searchBarTheme.put("tintColor", colorToJson(appTheme.getSearchBackgroundColor()));

            /* segmented control theme */
            JSONObject segmentedControlTheme = new JSONObject();
            result.put("segmentedControlTheme", segmentedControlTheme);


            /* table theme */
            JSONObject tableTheme = new JSONObject();
            result.put("tableTheme", tableTheme);
            tableTheme.put("sectionTextColor", colorToJson(appTheme.getListBackgroundColor()));
            JSONObject headerTheme = new JSONObject();
            tableTheme.put("headerTheme", headerTheme);
            headerTheme.put("backgroundColor", colorToJson(appTheme.getListHeaderColor()));
            headerTheme.put("textColor", colorToJson(appTheme.getListTextColor()));

            JSONObject cellTheme = new JSONObject();
            tableTheme.put("cellTheme", cellTheme);
            cellTheme.put("backgroundColor", colorToJson(appTheme.getListBackgroundColor()));
            cellTheme.put("altBackgroundColor", colorToJson(appTheme.getListAltBackgroundColor()));
            cellTheme.put("textColor", colorToJson(appTheme.getListTextColor()));

            /* buttons theme */
            JSONObject buttonTheme = new JSONObject();
            result.put("buttonTheme", buttonTheme);
            ControlTheme controlTheme = appTheme.getButtonTheme();
            // The button font is the app's global font, while the colours come from the button's
            // own ControlTheme.
            buttonTheme.put("font", appTheme.getGlobalFont());
            buttonTheme.put("backgroundColor", colorToJson(controlTheme.getBackgroundColor()));
            buttonTheme.put("titleColor", colorToJson(controlTheme.getTextColor()));
            int listHeaderColor = appTheme.getListHeaderColor();
            int listAltBackgroundColor = appTheme.getListAltBackgroundColor();
            int backgroundColor = appTheme.getListBackgroundColor();
            int color = appTheme.getListTextColor();

            call(successMethod, result.toString());
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());

        }
    }

    @JavascriptInterface
    public void toolsCurrentDirectory(String successMethod, String failMethod) {
        logMethodCall("toolsCurrentDirectory", successMethod, failMethod);
        try {
            call(successMethod, workingDirectory.getAbsolutePath());
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void toolsDownload(String successMethod, String failMethod, String source, String destination) {
        try {
            URL url = new URL(source);
            File destinationFile = new File(destination);
            FileOutputStream fos = new FileOutputStream(destinationFile);
            InputStream is = url.openStream();
            ByteStreams.copy(is, fos);
            is.close();
            fos.close();
            call(successMethod, destinationFile.getPath());
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void toolsLocationDialog(String successMethod, String failMethod, String coords) {
        try {
            Intent locationIntetnt = new Intent(context, LocationInActivity.class);
            try {
                JSONObject coordsObj = new JSONObject(coords);
                locationIntetnt.putExtra("lng", coordsObj.getDouble("lng"));
                locationIntetnt.putExtra("lat", coordsObj.getDouble("lat"));
            } catch (JSONException e) {
                Timber.e(e);
            }
            logMethodCall("toolsLocationDialog", successMethod, failMethod);
            locationIntetnt.putExtra("successCallback", successMethod);
            locationIntetnt.putExtra("failureCallback", failMethod);
            ((Activity) context).startActivityForResult(locationIntetnt, REQUEST_CODE_LOCATION);
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    @JavascriptInterface
    public void toolsMd5(String successMethod, String failMethod, String data) {
        logMethodCall("toolsMd5", successMethod, failMethod, data);
        try {
            call(successMethod, Md5.md5(data));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void toolsShowSettings(String successCallback, String failureCallback) {
        logMethodCall("toolsShowSettings", successCallback, failureCallback);
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("successCallback", successCallback);
        intent.putExtra("failureCallback", failureCallback);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_SETTINGS);
    }

    @JavascriptInterface
    public void toolsWebRequest(String successMethod, String failMethod, String action, String dataType, String url, String headers) {
        logMethodCall("toolsWebRequest", successMethod, failMethod, action, dataType, url, headers);
        try {
            Request.Builder request = new Request.Builder().url(url)
                    .method(action, "GET".equals(action) || "HEAD".equals(action) ? null : RequestBody.create(null, new byte[0]));
            // headers is a flat JSON object of names to values. Each header() call replaces any
            // earlier value with the same name.
            if (StringUtils.isNotBlank(headers)) {
                JSONObject headersObject = new JSONObject(headers);
                for (Iterator<String> names = headersObject.keys(); names.hasNext(); ) {
                    String name = names.next();
                    request.header(name, headersObject.getString(name));
                }
            }
            HttpClientFactory.createHttpClient().newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call webCall, IOException e) {
                    Timber.e(e);
                    call(failMethod, e.getMessage());
                }

                @Override
                public void onResponse(Call webCall, Response response) throws IOException {
                    byte[] body = response.body().bytes();
                    if (!response.isSuccessful()) {
                        call(failMethod, response.code() + " " + response.message());
                    } else {
                        call(successMethod, "binary".equals(dataType) ? encodeString(body) : new String(body, "UTF-8"));
                    }
                }
            });
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void toolsZipCompress(String successMethod, String failMethod, String files, String destination) {
        try {
            JSONArray filesArray = new JSONArray(files);
            File destinationFile = new File(destination);
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destinationFile));
            byte[] data = new byte[2048];
            for (int i = 0; i < filesArray.length(); i++) {
                String fileTocompress = filesArray.getString(i);
                File file = new File(fileTocompress);
                if (file.exists() && file.canRead()) {
                    FileInputStream fi = new FileInputStream(file);
                    BufferedInputStream bi = new BufferedInputStream(fi);
                    ZipEntry entry = new ZipEntry(file.getName());
                    out.putNextEntry(entry);
                    int count;
                    while ((count = bi.read(data, 0, 2048)) != -1) {
                        out.write(data, 0, count);
                    }
                    out.closeEntry();
                    bi.close();
                }
            }
            out.close();
            call(successMethod, destinationFile.getPath());
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void toolsZipDecompress(String successMethod, String failMethod, String zipFile, String destination) {
        try {
            File zip = new File(zipFile);
            File dest = new File(destination);
            FileUtils.unzip(zip, dest);
            call(successMethod, dest.getAbsolutePath());
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    /**
     * Not annotated, so only native code can call it. It stops the location provider's updates and
     * removes the latest compass and accelerometer listeners, skipping each sensor step when its
     * listener was never created.
     */
    public void unregisterListeners() {
        SensorManager systemService = (SensorManager) SnappiiApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        if (this.provider != null)
            provider.onStopUpdate();
        if (compassEventListener != null) {
            systemService.unregisterListener(compassEventListener);
        }
        if (accelerometerListener != null) {
            systemService.unregisterListener(accelerometerListener);
        }
    }

    @JavascriptInterface
    public void userGetUserInfo(String successMethod, String failMethod) {
        logMethodCall("userGetUserInfo", successMethod, failMethod);
        try {
            SnappiiApplication instance = SnappiiApplication.getInstance();
            UserLoginInfo userInfo = instance.getUserInfo();
            call(successMethod, userInfo != null ? userLoginInfoToJson(userInfo).toString() : null);
        } catch (JSONException e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void userLogin(String successMethod, String failMethod, String username, String password, String flag) {
        logMethodCall("doUserLogin", successMethod, failMethod, username, "***", flag);
        try {
            Config config = SnappiiApplication.getConfig();
            UserLoginCommand request = new UserLoginCommand.Builder(SnappiiApplication.getInstance().getProcessorUrl())
                    .setAppId(config.getAppId()).setAppState(config.getAppState()).setDeviceId(Utils.getDeviceId())
                    .setEmail(username).setPassword(password).build();
            UserLoginResponse response = SnappiiApiClient.getInstance().executeSync(request);
            UserLoginInfo user = UserLoginInfo.from(response.getData());
            SnappiiApplication.getInstance().setUserInfo(user);
            call(successMethod, userLoginInfoToJson(user).toString());
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    @JavascriptInterface
    public void userLogout(String successMethod, String failMethod) {
        logMethodCall("userLogout", successMethod, failMethod);
        try {
            SnappiiApplication.getInstance().setUserInfo(null);
            SnappiiApplication.getInstance().getAppModule().getUserCredentialsProvider().clear();
            call(successMethod, Boolean.toString(true));
        } catch (Exception e) {
            Timber.e(e);
            call(failMethod, e.getMessage());
        }
    }

    /**
     * Runnable that loads a javascript: URL into the WebView, which runs its script in the current
     * page. call and action-sheet clicks post it to the UI thread.
     */
    private static class JsCall implements Runnable {
        private final WebView view;
        private String call;

        public JsCall(WebView view, String call) {
            this.view = view;
            this.call = call;
        }

        @Override
        public void run() {
            view.loadUrl(call);
        }
    }

}
