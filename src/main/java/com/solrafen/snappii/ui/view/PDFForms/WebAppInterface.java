/*
 * Two-way bridge between a PDF form page in a WebView and native code, registered as the page's
 * "Android" object. Calls from the page arrive on a bridge thread, and field JSON is parsed and
 * cached by field id. The listener is then notified through pdfView.post, so it runs on the UI
 * thread. Native code drives the page through callJavascript, setFieldValue and autoFillField, and
 * callForResult pairs a script with an AsyncHandler that reportResult later completes. The field
 * cache and the handler map are only touched inside methods synchronized on this object.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.annotation.SuppressLint;
import android.os.ConditionVariable;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.common.base.Objects;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.config.controls.PdfFormDataMapping;
import com.solrafen.snappii.interfaces.AsyncHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class WebAppInterface {

    /**
     * Page scripts reach this object under this name, and callForResult hard-codes the same name
     * in the script it builds.
     */
    private final String INTERFACE_NAME = "Android";

    /**
     * Extends the preload listener so one implementation can serve both stages; pathRequested,
     * requestPassword and reportPdfInfo are redeclared with the same signatures.
     */
    interface WebAppListener extends PreloadJsInterface.WebAppListener {
        String pathRequested();

        void onDocumentLoaded();

        void renderProgress(int total, int loaded);

        void fieldAdded(PdfField pdfField);

        void setCurrentField(PdfField pdfField);

        void reportFieldChanged(boolean current, PdfField field);

        void interactionWithField(boolean isInteracted);

        void stateRestored();

        void requestValue(PdfField pdfField);

        void newFieldRequest(int x, int y);

        void requestPassword(String callback);

        void reportPdfInfo(PdfInfo pdfInfo);

        void scaleChanged(float minScale, float scale, float maxScale);

        void pageSizeChanged(int pageIndex, float oldWidth, float oldHeight, float pageWidth, float pageHeight);

        void reportError(String message);
    }

    private WebAppListener webAppListener;

    /**
     * Pending callForResult handlers keyed by the unescaped script text; a second call with
     * identical code replaces the earlier handler before it is answered.
     */
    private Map<String, AsyncHandler> handlersMap = new HashMap<>();

    /**
     * Field cache keyed by fieldId, filled from page reports and setFields; both the bridge thread
     * and the UI thread reach it, which is why every access is synchronized.
     */
    private SparseArray<PdfField> fields = new SparseArray<>();

    private WebView pdfView;

    private ConditionVariable resultSyncObject = new ConditionVariable();

    /**
     * Field name to value pairs used for auto-fill after load; mapping is only serialized for the
     * page by getMappedFields.
     */
    private final Map<String, String> values;
    private final Map<String, PdfFormDataMapping> mapping;

    @SuppressLint("AddJavascriptInterface")
    WebAppInterface(WebView pdfView, Map<String, PdfFormDataMapping> mapping, Map<String, String> values) {
        this.values = values;
        this.mapping = mapping;
        this.pdfView = pdfView;
        pdfView.addJavascriptInterface(this, INTERFACE_NAME);
    }

    public void setWebAppListener(WebAppListener listener) {
        webAppListener = listener;
    }

    /**
     * For each supplied name, auto-fills every cached field with that name, so duplicate names all
     * receive the value and names with no field are ignored; each match issues one loadUrl.
     */
    private synchronized void fillValues() {
        for (String value: values.keySet()) {
            for (int i = 0; i < fields.size(); i++) {
                PdfField pdfField = fields.valueAt(i);
                if (pdfField.name.equals(value)) {
                    autoFillField(pdfField, values.get(value));
                }
            }
        }
    }

    /**
     * Accepts null so parse results can be passed straight in; a field whose id is already cached
     * replaces the earlier entry.
     */
    protected synchronized void addField(PdfField pdfField) {
        if (pdfField == null) {
            return;
        }
        fields.put(pdfField.fieldId, pdfField);
    }

    /**
     * Parsing, caching, auto-fill and onDocumentLoaded run in one posted task, so the listener
     * sees the fields already cached and the fill scripts already queued. Without a listener the
     * whole report is dropped, so the listener must be set before the page loads.
     */
    @JavascriptInterface
    public void reportDocumentLoaded(final String fieldsString) {
        if (webAppListener != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    JsonParser parser = new JsonParser();
                    // The payload must be a JSON array of field objects; entries that PdfField
                    // cannot parse come back null and are skipped.
                    JsonArray array = parser.parse(fieldsString).getAsJsonArray();
                    for (JsonElement e : array) {
                        PdfField pdfField = PdfField.fromJson(e.getAsJsonObject());
                        if (pdfField != null) {
                            addField(pdfField);
                        }
                    }
                    fillValues();
                    webAppListener.onDocumentLoaded();
                }
            });
        }
    }

    /**
     * Null, empty or whitespace-only JSON yields null without parsing; callers pass that null to
     * addField, which ignores it, and on to the listener.
     */
    private PdfField tryGetField(String fieldJson) {
        if (StringUtils.isNotBlank(fieldJson)) {
            return PdfField.fromJson(fieldJson);
        }
        return null;
    }

    @JavascriptInterface
    public void setCurrentField(String fieldJson) {
        final PdfField field = tryGetField(fieldJson);
        // The field is cached on the bridge thread before the listener task runs, so getFields
        // already includes it when setCurrentField is delivered.
        addField(field);
        if (webAppListener != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    webAppListener.setCurrentField(field);
                }
            });
        }
    }

    @JavascriptInterface
    public void notifyFieldAdded(String fieldJson) {
        final PdfField pdfField = tryGetField(fieldJson);
        addField(pdfField);
        if (webAppListener != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    webAppListener.fieldAdded(pdfField);
                }
            });
        }
    }

    @JavascriptInterface
    public void interactionWithField(final boolean isInteracted) {
        if (webAppListener != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    webAppListener.interactionWithField(isInteracted);
                }
            });
        }
    }

    @JavascriptInterface
    public void reportStateRestored() {
        if (webAppListener != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    webAppListener.stateRestored();
                }
            });
        }
    }

    @JavascriptInterface
    public void reportError(final String error) {
        if (webAppListener != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    webAppListener.reportError(error);
                }
            });
        }
    }

    @JavascriptInterface
    public void reportFieldChanged(boolean current, String field) {
        final PdfField finalField = tryGetField(field);
        addField(finalField);
        if (webAppListener != null) {
            final boolean finalCurrent = current;
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    webAppListener.reportFieldChanged(finalCurrent, finalField);
                }
            });
        }
    }

    @JavascriptInterface
    public void requestChangeValue(String field) {
        // Unlike the other field reports, there is no blank check here; the payload goes straight
        // to PdfField.fromJson.
        final PdfField options = PdfField.fromJson(field);
        addField(options);
        if (webAppListener != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    webAppListener.requestValue(options);
                }
            });
        }
    }

    /**
     * Removing an unknown id leaves the cache unchanged. The listener learns of the removal as
     * reportFieldChanged(true, null), so implementations must accept a null field.
     */
    @JavascriptInterface
    public synchronized void reportFieldRemoved(int id) {
        fields.remove(id);

        if (webAppListener != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    webAppListener.reportFieldChanged(true, null);
                }
            });
        }
    }

    /**
     * Returns defaultValue unchanged; value is not consulted.
     */
    @JavascriptInterface
    public String getLocalString(String value, String defaultValue) {
        return defaultValue;
    }

    /**
     * Expects a JSON object with integer members total and loaded, read before posting; for
     * example {"total":10,"loaded":3} reaches the listener as renderProgress(10, 3).
     */
    @JavascriptInterface
    public void reportProgress(String progressData) {
        final int total, loaded;
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(progressData).getAsJsonObject();
        total = object.get("total").getAsInt();
        loaded = object.get("loaded").getAsInt();
        if (webAppListener != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    webAppListener.renderProgress(total, loaded);
                }
            });
        }
    }

    /**
     * Forwards the tap coordinates reported by the page as a request for a new field at that
     * point.
     */
    @JavascriptInterface
    public void handleTap(final int x, final int y) {
        if (webAppListener != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    webAppListener.newFieldRequest(x, y);
                }
            });
        }
    }

    // The JS side reports the evaluated result back through reportResult, keyed by the original code.
    public synchronized void callForResult(String code, AsyncHandler handler) {

        String preparedCode = prepareJsFunction(code);
        // Escapes backslashes, double quotes and newlines so the code can sit inside a
        // double-quoted JS literal. Evaluating that literal gives back the original text, which is
        // the handlersMap key reportResult looks up; for example say("hi") is written as
        // say(\"hi\").
        String key = code.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
        // The prepared code sits in argument position, so it must be a single expression whose
        // value becomes the reported result.
        String function = "Android.reportResult(\"" + key + "\", " + preparedCode + ")";
        // The handler is registered before the script is sent; reportResult is also synchronized,
        // so a reply waits until this call finishes.
        handlersMap.put(code, handler);
        callJavascript(function);
    }

    @JavascriptInterface
    public synchronized void reportResult(String code, final String value) {
        // Each handler fires at most once because it is removed before posting; results for
        // unknown or already answered code are dropped.
        if (handlersMap.containsKey(code)) {
            final AsyncHandler handler = handlersMap.get(code);
            handlersMap.remove(code);
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    handler.onSuccess(value);
                }
            });
        }
    }

    public void callJavascript(String code) {
        code = prepareJsFunction(code);
        // Literal newlines have become the two-character sequence \n before the code goes into the
        // javascript: URL. This call returns nothing, so any value must come back through a bridge
        // call such as reportResult.
        pdfView.loadUrl("javascript:" + code);
    }

    @JavascriptInterface
    public String getMappedFields() {
        // Serializes the whole mapping with a new Gson on each call, giving the page a JSON object
        // string keyed like the map.
        return new Gson().toJson(mapping);
    }

    @JavascriptInterface
    public boolean reportPdfInfo(String json) {
        // Parsing happens on the bridge thread because the return value is computed synchronously
        // from it; only the listener call is posted.
        final PdfInfo pdfInfo = PdfInfo.fromJson(json);
        if (webAppListener != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    webAppListener.reportPdfInfo(pdfInfo);
                }
            });
        }
        // True means nothing is permitted; the page gets this answer even when no listener is set.
        return !pdfInfo.permissions.isAnythingPermitted();
    }

    @JavascriptInterface
    public String getPdfPath() {
        if (webAppListener != null) {
            return webAppListener.pathRequested();
        }
        return "";
    }

    @JavascriptInterface
    public void scaleChanged(final float minScale, final float scale, final float maxScale) {
        if (webAppListener != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    webAppListener.scaleChanged(minScale, scale, maxScale);
                }
            });
        }
    }

    @JavascriptInterface
    public void pageSizeChanged(final int pageIndex, final float oldWidth, final float oldHeight, final float width, final float height) {
        if (webAppListener != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    webAppListener.pageSizeChanged(pageIndex, oldWidth, oldHeight, width, height);
                }
            });
        }
    }

    @JavascriptInterface
    public void requestPassword(final String callback) {

        if (webAppListener != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    // callback is passed to the listener unchanged.
                    webAppListener.requestPassword(callback);
                }
            });
        }
    }

    /**
     * Builds a new list in ascending fieldId order, because SparseArray keeps its keys sorted;
     * changing the list does not change the cache.
     */
    public synchronized List<PdfField> getFields() {
        List<PdfField> f = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            f.add(fields.get(fields.keyAt(i)));
        }
        return f;
    }

    /**
     * Replaces the whole cache, and null leaves it empty; if the list repeats an id, the last
     * field with that id wins.
     */
    public synchronized void setFields(List<PdfField> f) {
        fields.clear();
        if (f == null) {
            return;
        }
        for (PdfField field : f) {
            fields.put(field.fieldId, field);
        }
    }

    // Escapes a value for use inside a single-quoted JS string literal.
    private static String escapeJsValue(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so those added before quotes aren't doubled again; for
        // example it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public void setFieldValue(PdfField field, String value) {
        value = escapeJsValue(value);
        // Produces a page call such as setFieldValue(7, 'abc'); with the field id unquoted.
        callJavascript("setFieldValue(" + field.fieldId + ", '" + value + "');");
    }

    public String prepareJsFunction(String code) {
        return code.replace("\n", "\\n");
    }

    /**
     * Called by fillValues for each name match; field types other than radio and checkbox send the
     * value as given, after escaping.
     */
    public void autoFillField(PdfField field, String value) {
        // If value does not correspond to RB, no need to call autofill
        if (field.itemType == FieldType.RADIO && !Objects.equal(value, field.enableValue)) {
            return;
        }

        // Checkboxes treat only the exact string "true" as checked: "true" becomes enableValue,
        // while "false", null or any other text becomes disableValue.
        if (field.itemType == FieldType.CHECKBOX) {
            if ("true".equals(value)) {
                value = field.enableValue;
            } else {
                value = field.disableValue;
            }
        }
        value = escapeJsValue(value);
        // Uses the page's autoFillField function rather than setFieldValue.
        callJavascript("autoFillField(" + field.fieldId + ", '" + value + "');");
    }
}
