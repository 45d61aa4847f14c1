package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.WebView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.ui.fragments.FormFragment;

import com.solrafen.snappii.api.JsApi;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowWebView;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browser tab and the JS API its pages call (WebView runs no script here: the test calls the bridge as a page does). */
@RunWith(RobolectricTestRunner.class)
public class SWebViewTest {
    private static final String BY_NAME = "{\"where\":[{\"fieldId\":\"name\",\"operator\":\"=\",\"value\":\"From page\",\"comparator\":\"AND\"}]}";
    private StandInServer server;
    private WebView webView;
    private ShadowWebView web;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    @Test
    public void browserTabLoadsTheStandInPageWhoseBridgeAddsSetsAndSelectsARow() throws Exception {
        JsApi api = openBrowserTab();
        assertEquals(server.url() + "www/jsapi.html", web.getLastLoadedUrl());

        // the page's "Add a site" button, then a field set through the bridge
        assertEquals("true", answer("onOk", () -> api.datasourcesAddData("onOk", "onFail", "Sites", "{\"Name\": \"From page\", \"Status\": \"open\"}")));
        assertEquals("true", answer("onOk", () -> api.datasourcesUpdateData("onOk", "onFail", "Sites", "{\"Status\": \"closed\"}", BY_NAME)));

        JSONArray rows = new JSONObject(answer("onOk", () -> api.datasourcesSelectData("onOk", "onFail", "Sites", BY_NAME, "name"))).getJSONArray("data");
        assertEquals(1, rows.length());
        JSONObject row = rows.getJSONObject(0);
        assertEquals("closed", row.getJSONObject("Status").getString("value"));
        assertEquals("text", row.getJSONObject("Status").getString("type"));
        assertTrue(row.getJSONObject("snappii_primary_key").getString("value").length() > 0);
        assertEquals(4, new JSONObject(answer("onOk", () -> api.datasourcesGetData("onOk", "onFail", "Sites"))).getJSONArray("data").length());

        assertEquals("true", answer("onOk", () -> api.datasourcesDeleteData("onOk", "onFail", "Sites", BY_NAME)));
        assertEquals(0, new JSONObject(answer("onOk", () -> api.datasourcesSelectData("onOk", "onFail", "Sites", BY_NAME, null))).getJSONArray("data").length());
        assertEquals("Can't find datasource: Nope", answer("onFail", () -> api.datasourcesAddData("onOk", "onFail", "Nope", "{\"Name\": \"x\"}")));
        assertEquals("Empty data map!", answer("onFail", () -> api.datasourcesAddData("onOk", "onFail", "Sites", "{}")));
    }

    @Test
    public void thePagesOwnDatabaseAndFilesThroughTheBridge() throws Exception {
        JsApi api = openBrowserTab();
        assertEquals("true", answer("ok", () -> api.storageCreateTable("ok", "fail", "notes.db", "notes", "[{\"name\": \"id\", \"type\": \"INTEGER\"}, {\"name\": \"text\", \"type\": \"TEXT\"}]")));
        assertEquals("true", answer("ok", () -> api.storageInsertData("ok", "fail", "notes.db", "notes", "[\"1\", \"'first'\"]")));
        assertEquals("true", answer("ok", () -> api.storageInsertData("ok", "fail", "notes.db", "notes", "[\"2\", \"second\"]")));
        assertEquals("1", answer("ok", () -> api.storageUpdateData("ok", "fail", "notes.db", "notes", "[{\"name\": \"text\", \"value\": \"changed\"}]", "id = 2")));
        assertEquals("1", answer("ok", () -> api.storageDeleteData("ok", "fail", "notes.db", "notes", "id = 1")));
        JSONObject selected = new JSONObject(answer("ok", () -> api.storageSelectData("ok", "fail", "notes.db", "SELECT * FROM notes")));
        assertEquals("[\"id\",\"text\"]", selected.getJSONArray("columns").toString());
        assertEquals("[{\"id\":\"2\",\"text\":\"changed\"}]", selected.getJSONArray("data").toString());
        selected = new JSONObject(answer("ok", () -> api.storageSelectData("ok", "fail", "notes.db", "SELECT id FROM notes WHERE text <> 'it''s'")));
        assertEquals("[{\"id\":\"2\"}]", selected.getJSONArray("data").toString());
        assertTrue(answer("ok", () -> api.storageGetDatabases("ok", "fail")).contains("\"notes.db\""));
        String error = answer("fail", () -> api.storageSelectData("ok", "fail", "notes.db", "SELECT * FROM missing"));
        assertTrue(error, error.contains("no such table"));

        // files: relative paths are in the page's own folder
        assertEquals("true", answer("ok", () -> api.fileSystemWriteToFile("ok", "fail", "note.txt", "line 1\nline 2")));
        assertEquals("line 1\nline 2\n", answer("ok", () -> api.fileSystemReadFromFile("ok", "fail", "note.txt")));
        JSONObject tree = new JSONObject(answer("ok", () -> api.fileSystemGetTree("ok", "fail", "")));
        assertEquals("note.txt", tree.getJSONArray("content").getJSONObject(0).getString("name"));
        assertEquals("Not directory: none", answer("fail", () -> api.fileSystemGetDirectory("ok", "fail", "none")));
        assertEquals("true", answer("ok", () -> api.fileSystemDeleteDirectory("ok", "fail", "note.txt")));
        error = answer("fail", () -> api.fileSystemReadFromFile("ok", "fail", "note.txt"));
        assertTrue(error, error.contains("note.txt"));
    }

    @Test
    public void thePagesToolsZipUnzipDownloadAndEncode() throws Exception {
        JsApi api = openBrowserTab();
        String dir = answer("ok", () -> api.toolsCurrentDirectory("ok", "fail"));
        assertEquals("true", answer("ok", () -> api.fileSystemWriteToFile("ok", "fail", "a.txt", "zipped")));
        assertEquals(dir + "/a.zip", answer("ok", () -> api.toolsZipCompress("ok", "fail", "[\"" + dir + "/a.txt\"]", dir + "/a.zip")));
        assertEquals(dir + "/out", answer("ok", () -> api.toolsZipDecompress("ok", "fail", dir + "/a.zip", dir + "/out")));
        assertEquals("zipped\n", answer("ok", () -> api.fileSystemReadFromFile("ok", "fail", "out/a.txt")));

        assertEquals(dir + "/feed.xml", answer("ok", () -> api.toolsDownload("ok", "fail", server.url() + "www/rss.xml", dir + "/feed.xml")));
        assertTrue(answer("ok", () -> api.fileSystemReadFromFile("ok", "fail", "feed.xml")).contains("<rss"));
        assertTrue(answer("fail", () -> api.toolsDownload("ok", "fail", server.url() + "www/none.xml", dir + "/none.xml")).contains("none.xml"));

        assertEquals("aGVsbG8=", answer("ok", () -> api.toolsBase64Encode("ok", "fail", "hello")));
        assertEquals("hello", answer("ok", () -> api.toolsBase64Decode("ok", "fail", "aGVsbG8=")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", answer("ok", () -> api.toolsMd5("ok", "fail", "abc")));
    }

    @Test
    public void thePageAddsAContactAndReadsTheCompassOnce() throws Exception {
        JsApi api = openBrowserTab();
        assertEquals("true", answer("ok", () -> api.contactsCreate("ok", "fail", "{\"firstName\": \"Ann\", \"middleName\": \"\", \"lastName\": \"Lee\","
                + " \"organization\": \"\", \"phones\": [], \"emails\": [], \"addresses\": [{\"street\": \"1 Main St\", \"city\": \"Springfield\","
                + " \"state\": \"IL\", \"country\": \"USA\"}]}")));
        assertEquals("1 Main St, Springfield, IL, USA", AppStart.nextStarted().getStringExtra(ContactsContract.Intents.Insert.POSTAL));

        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        SensorEvent heading = SensorEventBuilder.newBuilder(orientation, new float[] {90, 91, 0}).build();
        String compass = answer("ok", () -> { // without auto-refresh the page gets the first reading
            api.getCompass("ok", "fail", "false");
            shadowOf(sensors).sendSensorEventToListeners(heading);
        });
        assertEquals(90, new JSONObject(compass).getDouble("magneticHeading"), 0);
    }

    @Test
    public void thePageSignsTheUserInWithTheServerAndOut() throws Exception {
        JsApi api = openBrowserTab();
        assertEquals("Invalid email or password", answer("fail", () -> api.userLogin("ok", "fail", "demo@example.com", "wrong", "")));
        assertEquals("demo@example.com", new JSONObject(answer("ok", () -> api.userLogin("ok", "fail", "demo@example.com", "demo123", ""))).getString("emailAddress"));
        assertEquals("demo@example.com", SnappiiApplication.getInstance().getUserInfo().getEmail());
        assertEquals("true", answer("ok", () -> api.userLogout("ok", "fail")));
        assertEquals(UserLoginInfo.EMPTY_USER, SnappiiApplication.getInstance().getUserInfo());
    }

    @Test
    public void thePagesWebRequestIsSentWithItsMethodAndHeaders() throws Exception {
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Page")).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        try {
            JsApi api = openBrowserTab();
            String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
            assertEquals("POST jsapi", answer("ok", () -> api.toolsWebRequest("ok", "fail", "POST", "text", url, "{\"X-Page\": \"jsapi\"}")));
            assertEquals("R0VUIG51bGw=", answer("ok", () -> api.toolsWebRequest("ok", "fail", "GET", "binary", url, "")));
            assertEquals("404 Not Found", answer("fail", () -> api.toolsWebRequest("ok", "fail", "GET", "text", server.url() + "www/none.xml", null)));
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void browserButtonOpensItsHtmlBundleFromTheServersZip() throws Exception {
        AppStart.launch();
        FormFragment buttons = AppStart.openTab("tab-buttons");
        AppStart.waitFor("the web button", () -> SYoutubeViewTest.find(buttons.getView(), "btn-browser")).performClick();
        FormFragment form = AppStart.waitFor("the web form", () -> AppStart.currentForm() != buttons
                && AppStart.isBuilt(AppStart.currentForm()) ? AppStart.currentForm() : null);
        ShadowWebView bundle = shadowOf((WebView) ((SWebView) form.getView().findViewWithTag("btn-browser")).getChildAt(0));
        String url = AppStart.waitFor("the bundle's page", () -> bundle.getLastLoadedUrl());
        File index = new File(Uri.parse(url).getPath());
        assertTrue(url, url.startsWith("file:") && index.getName().equals("index.html"));
        assertTrue(new String(Files.readAllBytes(index.toPath()), "UTF-8").contains("HTML bundle"));
        assertTrue(new File(index.getParentFile(), "app.js").exists());
        assertEquals("{", Uri.parse(url).getQueryParameter("user").substring(0, 1));
    }

    private JsApi openBrowserTab() {
        AppStart.launch();
        SWebView view = (SWebView) AppStart.openTab("tab-browser").getView().findViewWithTag("tab-browser");
        webView = (WebView) view.getChildAt(0);
        web = shadowOf(webView);
        return (JsApi) web.getJavascriptInterface("SnappiiDroid");
    }

    /** Calls the bridge from another thread (as the page's script thread does) and returns what it hands back to the page. */
    private String answer(String callback, Runnable call) throws Exception {
        Thread script = new Thread(call);
        script.start();
        script.join();
        String js = AppStart.waitFor("the page's callback", () -> {
            String url = web.getLastLoadedUrl();
            return url != null && url.startsWith("javascript:") ? url : null;
        });
        webView.loadUrl("about:blank");
        assertTrue(js, js.startsWith("javascript:" + callback + "(") && js.endsWith(");"));
        return (String) new JSONTokener(js.substring(callback.length() + 12, js.length() - 2)).nextValue();
    }
}
