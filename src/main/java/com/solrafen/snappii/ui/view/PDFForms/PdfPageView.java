/*
 * Drives one PDF page rendered in a WebView and talks to it through a WebAppInterface JavaScript
 * bridge. load() opens the document URL with a page query parameter. JavaScript calls that wait
 * for the page need both the WebView's finished signal and a bridge report that moves pageState to
 * LOADED. reset, clear and restoreState wait in the afterPageLoaded queue until then, while the
 * other field commands call the bridge at once. Bridge callbacks about fields, values and errors
 * go to the global listener, and scale and state changes go to the optional page listener.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.ui.view.PDFForms.actions.SetItemValueAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

class PdfPageView implements SetItemValueAction.FieldValueListener {
  private PdfWebView pdfView;
  private int pageNumber;
  private View pageView;
  private WebAppInterface jsInterface;
  private String docUrl;

  public interface PageListener {
    void pageStateChanged(PdfPageView pageView);
    void pageScaleChanged(PdfPageView pageView);
  }

  /**
   * Declaration order matters: canEvaluateJS and the attach listener compare states with
   * compareTo, treating LOADED and every later state as loaded.
   */
  public enum PageState {
    NOT_LOADED,
    LOADING_STARTED,
    LOADED,
    STATE_RESTORING_STARTED,
    STATE_RESTORED;
  }

  private PageState pageState = PageState.NOT_LOADED;
  /**
   * Commands held until JavaScript can run; onPageLoaded drains them in order, and restoreState
   * inserts itself at the front.
   */
  private List<Runnable> afterPageLoaded = new ArrayList();
  private float pageScale = 1f;
  private float minScale = 1f;
  private float maxScale = 1f;
  private View loadingOverlay;
  private PageListener pageListener;
  private float pixelDensity;
  private WebAppInterface.WebAppListener globalListener;
  /**
   * Becomes true when restoreState gets a non-empty collection and is not reset afterwards.
   */
  private boolean needRestoreState = false;
  private final Map values;
  private final Map mapping;
  /**
   * Set by onPageFinished; on its own it does not unlock queued JavaScript calls.
   */
  private boolean documentContentLoaded = false;
  private boolean isInteractedWithField = false;


  public PdfPageView(ViewGroup pager, String pdfUrl, int pageNumber, Map mapping, Map values) {
    this.values = values;
    this.mapping = mapping;
    this.docUrl = pdfUrl;
    this.pageNumber = pageNumber;
    init(pager);
  }

  /**
   * Example: documentContentLoaded true with state LOADING_STARTED gives false; with LOADED,
   * STATE_RESTORING_STARTED or STATE_RESTORED it gives true.
   */
  private boolean canEvaluateJS() {
    return documentContentLoaded && pageState.compareTo(PageState.LOADED) >= 0;
  }

  /**
   * Serialises each field with toJson(true) into a JSON array string; a null list gives an empty
   * string and an empty list gives "[]".
   */
  private String getStateStringForRestore(List<PdfField> fields) {
    if (fields == null) {
      return "";
    }
    JsonArray fieldsJSon = new JsonArray();
    for (PdfField field : fields) {
      fieldsJSon.add(field.toJson(true));
    }
    return fieldsJSon.toString();
  }

  private void init(ViewGroup pager) {
    LayoutInflater inflater = LayoutInflater.from(pager.getContext());
    pageView = inflater.inflate(R.layout.pdf_view_pager_item, pager, false);
    pdfView = pageView.findViewById(R.id.webView_pdf_content);
    loadingOverlay = pageView.findViewById(R.id.progressOverlay);
    PackageInfo pinfo = WebView.getCurrentWebViewPackage();
    if (pinfo != null) {
      Timber.d("WebView version: " + pinfo.versionName);
    }
    WebSettings settings = pdfView.getSettings();
    settings.setLoadsImagesAutomatically(true);
    settings.setBlockNetworkImage(false);
    settings.setBlockNetworkLoads(false);
    settings.setDefaultTextEncodingName("utf-8");
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setJavaScriptEnabled(true);
    settings.setBuiltInZoomControls(false);
    settings.setSupportZoom(false);
    settings.setAllowFileAccessFromFileURLs(true);
    settings.setAllowUniversalAccessFromFileURLs(false);
    // Remote debugging of WebView content is switched on only for debuggable builds.
    if ((pager.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    pdfView.setWebChromeClient(new WebChromeClient());
    pdfView.setWebViewClient(new CustomWebViewClient());
    pdfView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    jsInterface = new WebAppInterface(pdfView, mapping, values);
    jsInterface.setWebAppListener(new PageWebAppListener());

    pageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    pdfView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    // Rendering is paused when the pager detaches the page and resumed when it is attached again,
    // but only once JavaScript can be evaluated.
    pageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        if (canEvaluateJS()) {
          jsInterface.callJavascript("resumeRender();");
        }
        // Check manually whether the page has already finished loading.
        if (documentContentLoaded && pageState.compareTo(PageState.LOADED) < 0) {
            jsInterface.callForResult("isPageLoaded()", new AsyncHandler<String>() {
                @Override
                public void onSuccess(String result) {
                    // parseBoolean is true only for the text "true", ignoring case, so null or any
                    // other result leaves the state unchanged; errors are ignored as well.
                    if (Boolean.parseBoolean(result)) {
                        onPageLoaded();
                    }
                }

                @Override
                public void onError(Exception error) {
                }
            });
        }
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        if (canEvaluateJS()) {
          jsInterface.callJavascript("pauseRender();");
        }
      }
    });

    pixelDensity = pageView.getContext().getResources().getDisplayMetrics().density;
  }

  /**
   * Runs resetFields() now when JavaScript can be evaluated; otherwise it appends the call to the
   * queue behind earlier commands.
   */
  public void reset() {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        jsInterface.callJavascript("resetFields();");
      }
    };
      if (canEvaluateJS()) {
          runnable.run();
      } else {
          afterPageLoaded.add(runnable);
      }
  }

  /**
   * Forwards most bridge callbacks to globalListener without a null check, so setWebAppListener
   * must be called before the page reports errors, paths, fields or values. Password, progress,
   * page size and PDF info callbacks are ignored here.
   */
  private class PageWebAppListener implements WebAppInterface.WebAppListener {
    @Override
    public void reportError(String errorMessage) {
      globalListener.reportError(errorMessage);
    }

    @Override
    public void requestPassword(String type) {
    }

    @Override
    public void renderProgress(int pageNum, int percent) {
    }

    @Override
    public String pathRequested() {
      return globalListener.pathRequested();
    }

    @Override
    public void setCurrentField(PdfField field) {
      globalListener.setCurrentField(field);
    }

    @Override
    public void requestValue(PdfField fieldType) {
      globalListener.requestValue(fieldType);
    }

    @Override
    public void pageSizeChanged(int pageNumber, float width, float height, float zoom, float
            scale) {
    }

    @Override
    public void scaleChanged(float min, float scale, float max) {
      // Stores the bridge's scale range for getPageScale, getMinScale and getMaxScale before
      // notifying the page listener.
      pageScale = scale;
      minScale = min;
      maxScale = max;
      if (pageListener != null) {
        pageListener.pageScaleChanged(PdfPageView.this);
      }
      // Example: with min 1.0, a scale of 1.005 hides the horizontal scrollbar and a scale of 1.5
      // shows it; the 0.01 tolerance absorbs float rounding.
      pdfView.setHorizontalScrollBarEnabled(Math.abs(scale - min) > 0.01);
      pdfView.requestLayout();
    }

    @Override
    public void fieldAdded(PdfField field) {
        globalListener.fieldAdded(field);
    }

    @Override
    public void interactionWithField(boolean isInteracted) {
        // While a field is in use, the WebView stops acting as a scroll container, and the flag is
        // also stored on it under tag key -1.
        isInteractedWithField = isInteracted;
        pdfView.setTag(-1, isInteracted);
        pdfView.setScrollContainer(!isInteracted);
    }


      @Override
    public void reportFieldChanged(boolean changed, PdfField field) {
        // Reports with changed=false are dropped, so the global listener only receives
        // changed=true.
        if (changed) {
            globalListener.reportFieldChanged(changed, field);
        }
    }

    @Override
    public void newFieldRequest(int subtype, int fieldId) {
        globalListener.newFieldRequest(subtype, fieldId);
    }

    @Override
    public void reportPdfInfo(PdfInfo pdfInfo) {
    }

    @Override
    public void onDocumentLoaded() {
        PdfPageView.this.onPageLoaded();
    }

      @Override
        public void stateRestored() {
            setPageState(PageState.STATE_RESTORED);
        }
    }

    /**
     * Reached from the bridge's onDocumentLoaded or from the isPageLoaded check on attach. Queued
     * commands run in insertion order and each is removed only after it runs, so a command that
     * throws stays at the head of the queue.
     */
    private void onPageLoaded() {
        Timber.d("Page loaded:" + this.pageNumber);

        setPageState(PageState.LOADED);
        Iterator<Runnable> iterator = afterPageLoaded.iterator();
        while (iterator.hasNext()) {
            iterator.next().run();
            iterator.remove();
        }
        // post queues the layout request and the overlay hiding on the UI thread, whichever thread
        // this method runs on.
        pageView.post(new Runnable() {
            @Override
            public void run() {
                pageView.requestLayout();
            }
        });
        loadingOverlay.post(new Runnable() {
            @Override
            public void run() {
                loadingOverlay.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Every call notifies the page listener if one is set, even when the state does not change.
     */
    private void setPageState(PageState pageState) {
        this.pageState = pageState;
        if (this.pageListener != null) {
            this.pageListener.pageStateChanged(this);
        }
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setWebAppListener(WebAppInterface.WebAppListener globalListener) {
        this.globalListener = globalListener;
    }


    public void load() {
        // Posted to the WebView's queue, so loading starts on the UI thread after this call
        // returns. Example: for page 3 the URL gains the query parameter page=3, appended to any
        // existing query.
        pdfView.post(new Runnable() {
            @Override
            public void run() {
                Uri u = Uri.parse(docUrl);
                Uri.Builder b = u.buildUpon();
                b.appendQueryParameter("page",String.valueOf(pageNumber));
                // The overlay stays visible until onPageLoaded hides it.
                loadingOverlay.setVisibility(View.VISIBLE);
                setPageState(PageState.LOADING_STARTED);
                pdfView.loadUrl(b.build().toString());
            }
        });
    }

    /**
     * Follows the same queuing rule as reset, but calls clearFields().
     */
    public void clear() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jsInterface.callJavascript("clearFields();");
            }
        };
        if (canEvaluateJS()) {
            runnable.run();
        } else {
            afterPageLoaded.add(runnable);
        }
    }

    @Override
    public void setFieldValue(PdfField field, String value) {
        Timber.d("Page " + pageNumber + ". Set value for field " + field.fieldId + " = " + value);
        jsInterface.setFieldValue(field, value);
    }

    public void autoFillField(PdfField field, String value) {
        Timber.d("Page " + pageNumber + ". Set value and default for field " + field.fieldId + " = " + value);
        jsInterface.autoFillField(field, value);
    }

    public void updateFieldSubtype(PdfField field) {
        // Unlike reset, clear and restoreState, this method and the field commands below do not go
        // through the afterPageLoaded queue.
        Timber.d("Page " + pageNumber + ". Set subtype for field " + field.fieldId + " = " + field
                .itemType.subtype);
        // The subtype is placed inside single quotes as given, without escaping.
        jsInterface.callJavascript("setFieldSubtype(" + field.fieldId + ", '" + field.itemType
                .subtype + "');");
    }

    /**
     * Removes child views, stops and clears the WebView, then destroys it; the page cannot be
     * loaded or used again afterwards.
     */
    public void destroy() {
        ((ViewGroup) pageView).removeAllViews();
        pdfView.removeAllViews();
        pdfView.stopLoading();
        pdfView.clearFormData();
        pdfView.clearHistory();
        pdfView.destroy();
    }

    public void setFieldOptions(PdfField field, String options) {
        // options is inserted as raw JavaScript, so it must already be a valid expression, such as
        // JSON array text.
        String method = "setFieldOptions(" + field.fieldId + ", " + options + ");";
        jsInterface.callJavascript(method);
    }

    public WebView getPdfView() {
        return pdfView;
    }

    public float getPageScale() {
        return pageScale;
    }

    public void setSelected(final PdfField field, final boolean selected) {
        // The field id and boolean are written in as literals, for example setSelected(7, true);.
        String method = "setSelected(" + field.fieldId + ", " + selected + ");";
        jsInterface.callJavascript(method);
    }

    public float getMinScale() {
        return minScale;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public PageState getPageState() {
        return pageState;
    }

    public void zoomIn() {
        jsInterface.callJavascript("zoomIn();");
    }

    public void zoomOut() {
        jsInterface.callJavascript("zoomOut();");
    }

    public View getPageView() {
        return pageView;
    }

    public void setMultiline(PdfField field, boolean multiline) {
        jsInterface.callJavascript("setMultiline(" + field.fieldId + ", " + multiline + ");");
    }

    public void setFontSize(PdfField field, int size) {
        jsInterface.callJavascript("setFontSize(" + field.fieldId + ", " + size + ");");
    }

    public void removeField(PdfField field) {
        jsInterface.callJavascript("removeField(" + field.fieldId + ");");
    }

    public void clearField(PdfField field) {
        jsInterface.callJavascript("clearField(" + field.fieldId + ");");
    }

    public List getFields() {
        return jsInterface.getFields();
    }

    /**
     * Copies the collection, so later changes by the caller do not affect a queued restore. The
     * restore goes to the front of the queue, so on load it runs before any reset or clear queued
     * earlier. An empty collection still runs and sends "[]", but leaves needRestoreState false.
     */
    public void restoreState(Collection fields) {
        final List fieldsList = new ArrayList(fields);
        needRestoreState = !fields.isEmpty();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                jsInterface.setFields(fieldsList);
                // JsonPrimitive turns the array text into a quoted, escaped JavaScript string
                // literal, so restoreState receives a string rather than an array.
                String state = new JsonPrimitive(getStateStringForRestore(fieldsList)).toString();
                jsInterface.callJavascript("restoreState(" + state + ");");
            }
        };
        if (canEvaluateJS()) {
            runnable.run();
        } else {
            afterPageLoaded.add(0, runnable);
        }

    }

    public int getPageNumber() {
        return pageNumber;
    }


    public WebAppInterface getJsInterface() {
        return jsInterface;
    }

    public void setSelected() {
        pdfView.fixJBWebViewVisibility();
    }

    public boolean isNeedRestoreState() {
        return needRestoreState;
    }

    public void getRadioGroups(AsyncHandler handler) {
        jsInterface.callForResult("getRadioGroups()", handler);
    }

    public void addUserField(FieldType type, String value) {
        // type.value is single-quoted, but value is inserted raw and must be a valid JavaScript
        // expression.
        jsInterface.callJavascript("addUserField('" + type.value + "', " + value + ");");
    }

    public void addMultipleUserFields(FieldType type, String formItems) {
        // formItems is inserted raw, in the same way as value in addUserField.
        jsInterface.callJavascript("addMultipleUserFields('" + type.value + "', " + formItems
                + ");");
    }


    /**
     * onPageFinished only marks the content as loaded; the LOADED state comes later, from the
     * bridge.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Timber.d("onPageFinished");
            documentContentLoaded = true;
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Timber.d("onPageStarted");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            Timber.d("onRenderProcessGone");
            // Returning false leaves the renderer's loss unhandled, so the system ends the app
            // process as well.
            return false;
        }
    }
}
