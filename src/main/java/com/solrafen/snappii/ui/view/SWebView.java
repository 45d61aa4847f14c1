/*
 * Hosts a web page for a configured control inside a frame that swaps between a web view, a
 * message text and a centered progress spinner. setValue picks the source. A zipped HTML bundle is
 * taken from the download cache, or fetched and unzipped on an IO thread, and its index file is
 * then loaded through startBrowser. Any other source goes to startBrowser, which loads a URL, a
 * PDF through an online viewer, or inline HTML. startBrowser installs the chrome and page clients,
 * the JavaScript bridge and the download handler, so nothing shows until setValue has run.
 * Background loads share one disposable set, which onDestroyView clears.
 */
package com.solrafen.snappii.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.api.JsApi;
import com.solrafen.snappii.asynctask.FileLoader;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.interfaces.ActivityLifecycleListener;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.network.HttpClientFactory;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SWebViewValue;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.URLEncoder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SWebView extends FrameLayout implements SView,
        ActivityLifecycleListener,
        BackButtonListener,
        ViewLifecycleListener {

    /**
     * Web view set up for zoomable, wide-viewport pages with JavaScript and DOM storage on, which
     * keeps touch scrolling for itself when its content is taller than the view.
     */
    public static class CustomWebView extends WebView {

        public CustomWebView(Context context) {
            super(context);

            init();
        }

        private boolean checkIsScrollNeeded() {
            // True when content height plus vertical padding exceeds the view height. For example,
            // a 500 px view with 800 px of content and no padding gives 500 < 800, so the view
            // claims the gesture.
            return getHeight() < getContentHeight() + getPaddingBottom() + getPaddingTop();
        }

        private void init() {
            WebSettings settings = getSettings();
            settings.setSupportZoom(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);

            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setBlockNetworkLoads(false);
            settings.setBlockNetworkImage(false);
            settings.setDomStorageEnabled(true);
            // File URLs may not read other file URLs, and HTTPS pages may never load HTTP
            // subresources.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

            setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

            setWebChromeClient(new WebChromeClient());

            getSettings().setPluginState(WebSettings.PluginState.ON);

            // A plain client keeps link navigation inside this view. startBrowser replaces the
            // chrome client, and replaces this one too unless the value asks for a new web tab.
            setWebViewClient(new WebViewClient());

            // Every touch goes to the shared inner-scroll helper, and returning false lets the web
            // view still handle the event itself.
            setOnTouchListener((v, event) -> {
                ViewUtils.processInnerScroll(this, event);
                return false;
            });

            // Remote inspection of page content is turned on only in debuggable builds.
            if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                setWebContentsDebuggingEnabled(true);
            }

            setPadding(0, 0, 0, 0);
            setInitialScale(100);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // When the page can scroll, the parent is told not to intercept this gesture, so a
            // scrolling container around the view does not take over vertical drags.
            if(checkIsScrollNeeded()) {
                ViewParent parent = getParent();
                if(parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            return super.onInterceptTouchEvent(ev);
        }

    }

    private final WebView webView;
    /**
     * Page configuration. It is null until setValue, and showHtmlBundle overwrites its URL with
     * the unzipped bundle location.
     */
    private SWebViewValue value;

    private final TextView emptyText;

    private final LinearLayout progressLayout;
    private final ProgressBar progressBar;
    private final TextView progressLabel;

    private String controlId;

    /**
     * Holds the bundle and document download subscriptions so onDestroyView can cancel any that
     * are still running.
     */
    private final CompositeDisposable compositeSubscription = new CompositeDisposable();

    /**
     * Bridge exposed to page scripts. startBrowser creates a new one on each call, and onPause
     * tells it to drop its listeners.
     */
    private JsApi jsApi;

    /**
     * When set, the next setValue stores the value without reloading and clears this flag.
     */
    private boolean isJsApiResume;

    /**
     * Derives a cache folder for the JavaScript bridge from the zip URL, page URL or inline HTML,
     * in that order of priority, named after that string plus a _jsapi suffix. The zip branch is
     * taken whenever the source is a zip file, even if its URL is null. Returns null when no
     * source string is found, and creates the folder if the cache gives one that does not exist
     * yet.
     */
    private File getWorkFolder() {
        String workFolder = null;
        if ("Zip file".equals(value.getCodeSource())) {
            workFolder = value.getZipFileUrl();
        } else if (StringUtils.isNotBlank(value.getUrl())) {
            workFolder = value.getUrl();
        } else if (StringUtils.isNotBlank(value.getHtml())) {
            workFolder = value.getHtml();
        }
        if (workFolder == null) {
            Timber.e("SWebViewValue does not contain a link to resource");
            return null;
        }

        final File folder = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(workFolder + "_jsapi");
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }
    /**
     * Downloads the zip at url on an IO thread and unzips it into the cache file named by that
     * URL. On the main thread it then hides the spinner and shows the bundle. Any failure deletes
     * the partial folder and replaces the page with the error message. The emitter is checked
     * before each emit because onDestroyView may already have cleared the subscription.
     */
    private void loadHtmlBundle(String url) {
        showProgress("");
        final Disposable htmlBundleLoadSubscription = Single.create(emitter -> {
            final File folder = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(url);
            try {
                final OkHttpClient client = HttpClientFactory.createHttpClient();

                folder.mkdir();

                final Request request = new Request.Builder().get().url(url).build();
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        FileUtils.unzip(response.body().byteStream(), folder);
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(folder);
                        }
                    } else {
                        // Turns an unsuccessful HTTP status into the error path, so the folder is
                        // removed and the status message is shown.
                        throw new Exception(response.message());
                    }
                }
            } catch (Exception e) {
                org.apache.commons.io.FileUtils.deleteQuietly(folder);
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            hideProgress();
            showHtmlBundle((File) o);
        }, e -> {
            Timber.e(e);
            showMessage(e.getMessage());
        });
        compositeSubscription.add(htmlBundleLoadSubscription);
    }

    /**
     * Builds a send intent from the parts of a mailto link, adding each extra only when that part
     * is present. The body is parsed from HTML into styled text. Address and cc are wrapped in
     * one-element arrays because those email extras take string arrays.
     */
    private Intent newEmailIntent(String address, String subject, String body, String cc) {
        Intent i = new Intent(Intent.ACTION_SEND);
        if(address != null) {
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        }
        if(body != null) {
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        }
        if(subject != null) {
            i.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if(cc != null) {
            i.putExtra(Intent.EXTRA_CC, new String[] { cc });
        }
        i.setType("text/html");
        return i;
    }

    /**
     * Download listener. It fetches the file on an IO thread, passing the web view's cookies for
     * that URL so downloads tied to a session still work, and then opens it with an external app.
     * Failures show the error message in place of the page.
     */
    private void onDownloadDocument(String url, String userAgent, String contentDisposition,
        String mimeType, long contentLength) {
        showProgress("");
        final Disposable documentDownloadSubscription = Single.create(emitter -> {
            try {
                String cookie = CookieManager.getInstance().getCookie(url);
                File file = new FileLoader(url).setCookieValue(cookie).load();
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(file);
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(o -> {
                hideProgress();
                    openDocument((File) o);
            }, e -> {
                Timber.e(e);
                showMessage(e.getMessage());
            });
        compositeSubscription.add(documentDownloadSubscription);
    }

    private void openUrl(String url, boolean isPdf) {
        final Uri uri;
        if (isPdf) {
            Timber.d("PDF: %s", url);

            final Uri parsedUri = Uri.parse(url);
            final Uri.Builder uriBuild = parsedUri.buildUpon();
            uriBuild.scheme("https");
            final Uri httpsUri = uriBuild.build();
            uri = Uri.parse("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(httpsUri.toString()));
        } else {
            Timber.d("URL: %s", url);

            Uri parsedUri = Uri.parse(url);
            if(StringUtils.isEmpty(parsedUri.getScheme())) {
                uri = Uri.parse("http://" + url);
            } else {
                uri = parsedUri;
            }
        }
        final String uriStr = uri.toString();
        Timber.v("Load url: %s", uriStr);
        webView.loadUrl(uriStr);
    }

    /**
     * Error state: only the message text is shown, and both the page and the spinner are hidden.
     */
    private void showMessage(String text) {
        emptyText.setVisibility(VISIBLE);
        webView.setVisibility(GONE);
        progressLayout.setVisibility(GONE);
        emptyText.setText(text);
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the configured content into the web view. A PDF viewer with no connection skips the
     * online viewer. It shows either a tap prompt for the cached copy or a not-found note, and
     * returns before any clients or the bridge are installed. In every other case it shows the
     * loading spinner, installs clients that hide the spinner at full progress, and then loads the
     * URL or the inline HTML.
     */
    private void startBrowser() {
        WebSettings webSettings = webView.getSettings();
        if (!value.isPDFViewer()) {
            Timber.d(webSettings.getUserAgentString());
        } else if (!Utils.isConnected()) {
            // The offline copy is looked up in the download cache by the same URL the online
            // viewer would use.
            final File file = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(value.getUrl(), "pdf", 2);
            if (file.exists()) {
                webView.loadData("<HTML><BODY><h3>Tap to open file.</h3></BODY></HTML>", "text/html", "utf-8");
                // Replaces the scroll-forwarding touch listener. Releasing a touch anywhere on the
                // page opens the cached PDF in an external app through a file provider URI, and
                // every event is consumed so the page itself does not react.
                webView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Intent openPdfIntent = new Intent(Intent.ACTION_VIEW);
                            final Uri pdfUri = FileUtils.convertUriForFileProvider(v.getContext(), file);
                            openPdfIntent.setDataAndType(pdfUri, "application/pdf");
                            FileUtils.grantUriPermissionForFileProvider(v.getContext(), pdfUri, openPdfIntent);
                            v.getContext().startActivity(openPdfIntent);
                        }
                        return true;
                    }
                });

            } else {
                webView.loadData("<HTML><BODY><h3>File not found.</h3></BODY></HTML>", "text/html", "utf-8");
            }
            return;
        }

        // The page stays invisible behind the spinner until onProgressChanged reports 100.
        showProgress(Utils.getLocalString("loadingLabel"));

        webView.setWebChromeClient(new WebChromeClient() {

            // Returns true if the app holds either fine or coarse location permission.
            private boolean hasLocationPermissions() {
                final PackageManager pm = getContext().getPackageManager();
                final String packageName = getContext().getPackageName();
                int perm1 = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName);
                int perm2 = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, packageName);
                return (perm1 == PackageManager.PERMISSION_GRANTED || perm2 == PackageManager.PERMISSION_GRANTED);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (callback != null) {
                    callback.invoke(origin, hasLocationPermissions(), true);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    try {
                        hideProgress();
                    } catch (Exception e) {

                    }
                }
            }

        });
        // The bridge is rooted at the source's cache folder and is exposed to page scripts under
        // the name SnappiiDroid.
        jsApi = new JsApi(getContext(), webView, getWorkFolder());
        webView.addJavascriptInterface(jsApi, "SnappiiDroid");

        // Any link the web view treats as a download goes to onDownloadDocument.
        webView.setDownloadListener(this::onDownloadDocument);

        // A value marked for a new web tab keeps the plain client from the constructor, so none of
        // the mail, certificate or PDF reload handling below applies to it.
        if(!value.isNewWebTab()) {
            webView.setWebViewClient(new WebViewClient() {
                // Limits the empty-PDF reload to one attempt per client, so a viewer that keeps
                // returning no content cannot loop.
                private boolean isPdfReloaded;

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Timber.v("Finished loading url: " + url);

                    if (!isPdfReloaded && view.getContentHeight() == 0 && value != null && value.isPDFViewer() && !value.getUrl().isEmpty()) {
                        // The PDF viewer page came back empty, load it again.
                        isPdfReloaded = true;
                        webView.reload();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Timber.v("Started loading url: " + url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A mailto link is handed to an email app through a send intent built from its
                    // parsed parts. The page is then reloaded, and returning true stops the web
                    // view from loading the link itself.
                    if(MailTo.isMailTo(url)) {
                        final Activity activity = (Activity)getContext();
                        if(activity != null) {
                            MailTo mailTo = MailTo.parse(url);
                            activity.startActivity(newEmailIntent(mailTo.getTo(),
                                    mailTo.getSubject(),
                                    mailTo.getBody(),
                                    mailTo.getCc()
                            ));
                            view.reload();
                            return true;
                        } else {
                            //didn't open email link
                            return false;
                        }
                    } else if(url.startsWith("intent:") && url.contains("market")) {
                        return true;
                    }
                    return false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Timber.e("Error: " + errorCode + ", " + description + ", " + failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any certificate error cancels the load instead of proceeding, and a toast
                    // tells the user why.
                    handler.cancel();
                    Toast.makeText(view.getContext(), "Can't load page. Invalid certificate", Toast.LENGTH_LONG).show();
                }
            });
        }

        // A URL takes priority over inline HTML. If neither is present, nothing is loaded.
        if (StringUtils.isNotBlank(value.getUrl())) {
            openUrl(value.getUrl(), value.isPDFViewer());
        } else if (StringUtils.isNotBlank(value.getHtml())) {
            Timber.d("HTML: " + value.getHtml());
            // Placeholder markers are turned back into CDATA delimiters. The app's asset folder is
            // the base URL, so relative links resolve to bundled assets.
            String html = value.getHtml().replace("#CDATAOPEN", "<![CDATA[").replace("#CDATACLOSE", "]]>");
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
        }
    }
    /**
     * Stacks three children in the frame. The web view and the message text fill it, and a
     * centered column holds the spinner and an optional label. Only the control id is taken from
     * the control, and content arrives later through setValue.
     */
    public SWebView(Context context, Control control) {
        super(context);

        webView = new CustomWebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        emptyText = new TextView(context);
        emptyText.setVisibility(GONE);
        addView(emptyText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressLayout = new LinearLayout(context);
        progressLayout.setOrientation(LinearLayout.VERTICAL);
        final int padding = getResources().getDimensionPixelSize(R.dimen.small_padding_size);

        progressLayout.setVisibility(GONE);

        progressBar = new ProgressBar(context);

        progressLabel = new TextView(context);
        progressLabel.setPadding(padding, padding, padding, padding);

        LinearLayout.LayoutParams progressInsideLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressInsideLp.gravity = Gravity.CENTER_HORIZONTAL;
        progressLayout.addView(progressBar, progressInsideLp);

        LinearLayout.LayoutParams labelInsideLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelInsideLp.gravity = Gravity.CENTER_HORIZONTAL;
        progressLayout.addView(progressLabel, labelInsideLp);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(progressLayout, layoutParams);

        controlId = control.getControlId();
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SWebViewValue getValue() {
        return value;
    }

    /**
     * Shows the page and hides the spinner and the message. It runs when a bundle or document
     * download succeeds and when page progress reaches 100.
     */
    public void hideProgress() {
        emptyText.setVisibility(GONE);
        webView.setVisibility(VISIBLE);
        progressLayout.setVisibility(GONE);
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    /**
     * Back moves through the page history first. Returning false lets the host handle back when
     * there is no history left.
     */
    @Override
    public boolean onBackButtonPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Cancels pending bundle and document downloads so their results are not delivered to a
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        compositeSubscription.clear();
    }

    /**
     * Pauses the web view and detaches the bridge's listeners. The null check covers a pause
     * before startBrowser has created the bridge.
     */
    @Override
    public void onPause() {
        webView.onPause();
        if (jsApi != null) {
            jsApi.unregisterListeners();
        }
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    /**
     * Opens a file with an external app through a file provider URI typed by the file's MIME type,
     * showing a chooser. If no app can handle that type, it logs and shows a toast instead.
     */
    protected void openDocument(File file) {
        final Context context = getContext();
        Intent openDocumentIntent = new Intent(Intent.ACTION_VIEW);
        final String mimeType = FileUtils.getMimeType(context, file);
        final Uri uri = FileUtils.convertUriForFileProvider(context, file);
        openDocumentIntent.setDataAndType(uri, mimeType);
        FileUtils.grantUriPermissionForFileProvider(context, uri, openDocumentIntent);
        if (openDocumentIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(openDocumentIntent, ""));
        } else {
            final String message = "No applications to open file found on device";
            Timber.e(message);
            showToast(message);
        }
    }

    @Override
    public void setControlId(String id) {
        this.controlId = id;
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {

    }

    @Override
    public void setValue(SValue value) {
        setValue((SWebViewValue)value);
    }

    /**
     * The value must not be null. It is stored first. A zip bundle already in the download cache
     * is shown directly. Otherwise the bundle is downloaded when online, or a no-connection
     * message appears. Any other source goes straight to startBrowser. When the bridge-resume flag
     * is set, only the stored value changes and the current page is kept.
     */
    public void setValue(SWebViewValue value) {
        this.value = value;

        if(isJsApiResume) {
            isJsApiResume = false;
            return;
        }

        if("Zip file".equals(value.getCodeSource())) {
            final File htmlBundle = InternalStorageProvider.getInstance().getAppStorage().downloads().newCachedFile(value.getZipFileUrl());
            if(htmlBundle != null && htmlBundle.exists()) {
                showHtmlBundle(htmlBundle);
            } else if(Utils.isConnected()){
                loadHtmlBundle(value.getZipFileUrl());
            } else {
                showMessage("Can't download HTML bundle.\n No Internet connection");
            }
        } else {
            startBrowser();
        }
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    public void showHtmlBundle(File folder) {
        value.setUrl(Uri.fromFile(folder).toString() + "/" + value.getIndexPath() + "?user=" + URLEncoder.encode(Utils.getUserInfoInJSON()));
        startBrowser();
    }

    /**
     * Loading state. The web view becomes invisible rather than gone, so it keeps its layout. The
     * label is hidden when the text is blank, as in the bundle and download calls, which pass an
     * empty string.
     */
    public void showProgress(String text) {
        emptyText.setVisibility(GONE);
        webView.setVisibility(INVISIBLE);
        progressLayout.setVisibility(VISIBLE);

        final int visibility = StringUtils.isBlank(text) ? GONE : VISIBLE;
        progressLabel.setVisibility(visibility);
        progressLabel.setText(text);
    }

}
