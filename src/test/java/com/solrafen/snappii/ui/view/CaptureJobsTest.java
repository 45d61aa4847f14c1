package com.solrafen.snappii.ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.draw.view.DrawView;
import com.solrafen.snappii.network.transferobjects.QRCode;
import com.solrafen.snappii.ui.view.MultiplePhotoInput.SMultiplePhotoView;
import com.solrafen.snappii.ui.view.MultiplePhotoInput.SquareImageView;
import com.solrafen.snappii.ui.view.qrscanner.SQRCodeDetailsView;
import com.solrafen.snappii.values.SCodeValue;
import com.solrafen.snappii.values.SPhotoSetValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

/**
 * Capture jobs from the app's start, on the sample app's Media form (tab-media) and its QR scanner tab. The camera,
 * microphone and scanner are devices: the test answers the intents the app starts for them (writing the picture or
 * recording where the app asked for it) and drives Robolectric's MediaRecorder/MediaPlayer; the app does the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureJobsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppStart.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WAKE_LOCK);
    }

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    @Test
    public void drawnLineIsSavedAsTheDrawingInputsImage() {
        SImageInputView sign = (SImageInputView) media("med-sign");
        tap(sign);
        Activity editor = AppStart.open(AppStart.nextStarted());
        DrawView canvas = find(editor.getWindow().getDecorView(), DrawView.class);
        ((ViewGroup) canvas.findViewById(com.solrafen.draw.R.id.draw_tools_container)).getChildAt(2).performClick(); // line
        drag(canvas, 20, 30, 200, 30);
        shadowOf(editor).clickMenuItem(R.id.menu_done);

        AppStart.waitFor("the drawing as the input's value", () -> !sign.getValue().isEmpty());
        Bitmap saved = BitmapFactory.decodeFile(sign.getValue().getPath());
        assertEquals(canvas.getSignView().getWidth(), saved.getWidth());
        assertEquals(canvas.getSignView().getHeight(), saved.getHeight());
        // Robolectric's (legacy) graphics keep what was drawn in the bitmap's description: the line as the finger drew it
        // (the line tool draws again at each move: the last line drawn is the line as the finger ended it)
        Matcher line = Pattern.compile("Point\\(([\\d.]+),([\\d.]+),MOVE_TO\\), Point\\(([\\d.]+),([\\d.]+),LINE_TO\\)")
                .matcher(shadowOf(canvas.getBitmap()).getDescription());
        int start = -1;
        while (line.find()) {
            start = line.start();
        }
        assertTrue(start >= 0 && line.find(start));
        assertEquals(180, Float.parseFloat(line.group(3)) - Float.parseFloat(line.group(1)), 0);
        assertEquals(line.group(2), line.group(4));
    }

    @Test
    public void drawingTabUndoesRedoesAndDropsTheUndoneShapeOnANewOne() {
        View tab = AppStart.openTab("tab-drawing").getView();
        DrawView canvas = AppStart.waitFor("the drawing view", () -> find(tab, DrawView.class));
        View undo = canvas.findViewById(com.solrafen.draw.R.id.undo_button);
        View redo = canvas.findViewById(com.solrafen.draw.R.id.redo_button);
        ((ViewGroup) canvas.findViewById(com.solrafen.draw.R.id.draw_tools_container)).getChildAt(2).performClick(); // line
        drag(canvas, 20, 30, 200, 30);
        assertEquals(List.of(true, true, false), List.of(canvas.hasChanges(), undo.isEnabled(), redo.isEnabled()));
        undo.performClick();
        assertEquals(List.of(false, false, true), List.of(canvas.hasChanges(), undo.isEnabled(), redo.isEnabled()));
        redo.performClick();
        assertEquals(List.of(true, true, false), List.of(canvas.hasChanges(), undo.isEnabled(), redo.isEnabled()));
        undo.performClick();
        ((ViewGroup) canvas.findViewById(com.solrafen.draw.R.id.draw_tools_container)).getChildAt(2).performClick();
        drag(canvas, 20, 60, 200, 60); // a new shape after an undo: the undone one can't come back
        assertEquals(List.of(true, true, false), List.of(canvas.hasChanges(), undo.isEnabled(), redo.isEnabled()));
    }

    @Test
    public void photosShowAndAreUploadedAtSubmit() throws Exception {
        SImageInputView photo = (SImageInputView) media("med-photo");
        tap(photo);
        chooseItem(0); // Take a Photo
        Intent camera = AppStart.nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] shot = jpeg(Color.RED);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // FileProvider "files" = the app's files dir
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), output.getPath().substring("/files/".length())).toPath(), shot);
        AppStart.answer(camera, Activity.RESULT_OK, null);
        AppStart.waitFor("the photo shown", () -> photo.getDrawable() instanceof BitmapDrawable);

        // a picture from the library joins the photo set as a copy in the app's storage
        SMultiplePhotoView photos = (SMultiplePhotoView) media("med-photos");
        tap(find(photos, SquareImageView.class)); // the adding tile
        chooseItem(1); // Choose from Library
        Intent library = AppStart.nextStarted();
        File picked = File.createTempFile("picked", ".jpg");
        byte[] pickedBytes = jpeg(Color.BLUE);
        Files.write(picked.toPath(), pickedBytes);
        AppStart.answer(library, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        List<SPhotoSetValue.PhotoItem> set = ((SPhotoSetValue) photos.getValue()).getData();
        assertEquals(1, set.size());
        assertNotEquals(picked.getPath(), set.get(0).getUrl());
        assertArrayEquals(pickedBytes, Files.readAllBytes(new File(set.get(0).getUrl()).toPath()));

        tap(media("med-submit"));
        AppStart.waitFor("the form reset after its submission", () -> photo.getValue().isEmpty());
        JsonObject sent = submittedValue("med-photo");
        assertTrue(sent.get("value").getAsString().startsWith(server.url() + "s3/"));
        assertArrayEquals(shot, download(sent.get("value").getAsString()));
        String setUrl = submittedValue("med-photos").getAsJsonArray("items").get(0).getAsJsonObject().get("url").getAsString();
        assertArrayEquals(pickedBytes, download(setUrl));
    }

    @Test
    public void recordedVideoAndPickedDocumentAreKeptAndUploadedAtSubmit() throws Exception {
        SVideoInputView video = (SVideoInputView) media("med-video");
        tap(video);
        Intent camera = AppStart.nextStarted();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), "the camera's MPEG-4".getBytes(StandardCharsets.UTF_8));
        AppStart.answer(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        File kept = new File(video.getValue().getPath());
        assertNotEquals(clip, kept);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(kept.toPath()));

        // a PDF input lists the device storage's PDFs alone, and keeps the one chosen
        File dir = new File(Environment.getExternalStorageDirectory(), "DIR");
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "notes.txt").toPath(), "text".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "report.pdf").toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        SDocumentInputView document = (SDocumentInputView) media("med-document");
        tap(document);
        assertEquals(List.of("..", "report.pdf"), List.of(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        chooseItem(1);
        assertEquals(new File(dir, "report.pdf").getAbsolutePath(), document.getValue().getPath());

        // the submission carries both as files uploaded to the stand-in
        tap(media("med-submit"));
        AppStart.waitFor("the form reset after its submission", () -> document.getValue().isEmpty());
        assertArrayEquals(Files.readAllBytes(clip.toPath()), download(submittedValue("med-video").get("value").getAsString()));
        String sentDocument = submittedValue("med-document").get("value").getAsString();
        assertTrue(sentDocument, sentDocument.startsWith(server.url() + "s3/"));
        assertArrayEquals("%PDF-1.4".getBytes(StandardCharsets.UTF_8), download(sentDocument));
    }

    @Test
    public void uploadedSpreadsheetAddsItsRowsToTheDataSource() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "DIR");
        assertTrue(dir.mkdirs());
        try (ZipOutputStream xlsx = new ZipOutputStream(new FileOutputStream(new File(dir, "sites.xlsx")))) {
            xlsx.putNextEntry(new ZipEntry("xl/worksheets/sheet1.xml"));
            xlsx.write(("<worksheet><sheetData><row><c r=\"A1\"><v>name</v></c><c r=\"B1\"><v>price</v></c></row>"
                    + "<row><c r=\"A2\"><v>Depot 9</v></c><c r=\"B2\"><v>42</v></c></row></sheetData></worksheet>").getBytes(StandardCharsets.UTF_8));
        }
        View buttons = AppStart.openTab("tab-buttons").getView();
        tap(AppStart.waitFor("btn-upload", () -> buttons.findViewWithTag("btn-upload")));
        chooseItem(1); // Select from local storage
        assertEquals(List.of("..", "sites.xlsx"), List.of(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        chooseItem(1);
        AppStart.waitFor("the upload's answer", () -> "Your file was uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject rows = JsonParser.parseString(new String(download(server.url()
                + "processor?cmd=listOperation&operation=select&datasourceId=1&format=json"), StandardCharsets.UTF_8)).getAsJsonObject();
        String price = null;
        for (JsonElement row : rows.getAsJsonObject("result").getAsJsonArray("items")) {
            if ("Depot 9".equals(row.getAsJsonObject().get("name").getAsString())) {
                price = row.getAsJsonObject().get("price").getAsString();
            }
        }
        assertEquals("42", price);
    }

    @Test
    public void recordingIsPlayedBackAndKeptAsTheAudioValue() throws Exception {
        SAudioInputView audio = (SAudioInputView) media("med-audio");
        tap(audio);
        Intent start = AppStart.nextStarted();
        Activity recorder = AppStart.open(start);
        File recording = new File(((Uri) start.getParcelableExtra("com.solrafen.snappii.soundrecorder.OUTPUT")).getPath());
        ImageView record = recorder.findViewById(R.id.recordButton);
        View done = recorder.findViewById(R.id.doneButton);

        tap(record);
        assertEquals(R.drawable.ic_pause, icon(record));
        byte[] sound = "the microphone's AAC".getBytes(StandardCharsets.UTF_8); // what the device writes to the recorder's file
        Files.write(recording.toPath(), sound);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        tap(record); // stop, 2.6 s in (with the tap's pause)
        assertEquals(R.drawable.ic_play, icon(record));
        assertEquals(View.VISIBLE, done.getVisibility());
        assertEquals("00:02", ((TextView) recorder.findViewById(R.id.timer)).getText().toString());

        // the player plays the recorded file (Robolectric's MediaPlayer knows only that one) to its end
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap(record);
        assertEquals(R.drawable.ic_pause, icon(record));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(R.drawable.ic_play, icon(record));

        tap(done);
        AppStart.waitFor("the recording as the input's value", () -> !audio.getValue().isEmpty());
        File kept = new File(audio.getValue().getPath());
        assertEquals("med-audio.m4a", kept.getName());
        assertArrayEquals(sound, Files.readAllBytes(kept.toPath()));
        assertFalse(recording.exists());

        tap(audio);
        chooseItem(0); // Play: handed to the device's audio player
        Intent play = AppStart.nextStarted();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        assertEquals("med-audio.m4a", play.getData().getLastPathSegment());
    }

    @Test
    public void audioPlayerPlaysItsFileFromTheServer() {
        ImageView play = (ImageView) ((ViewGroup) media("med-player")).getChildAt(0);
        // the device's player knows the file at the sample's URL, a second long
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "www/chime.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap(play);
        assertEquals(android.R.drawable.ic_media_pause, icon(play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(android.R.drawable.ic_media_play, icon(play));
    }

    @Test
    public void scannedBarcodeFillsItsInput() throws Exception {
        SCodeInputView code = (SCodeInputView) media("med-barcode");
        tap(code);
        Intent scan = AppStart.nextStarted();
        assertFalse(scan.getStringExtra("SCAN_FORMATS").contains("QR_CODE"));
        // the scanner (its default settings: beep on) reads the code from a picture of it, as its camera would
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the device's beep
        tap(find(AppStart.open(scan).getWindow().getDecorView(), Button.class)); // Scan a picture
        AppStart.answer(AppStart.nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(barcodePicture("4006381333931"))));

        SCodeValue value = AppStart.waitFor("the code as the input's value", () -> code.getValue().isEmpty() ? null : code.getValue());
        assertEquals("4006381333931", value.getTextValue());
        assertFalse(value.isQrCode());
        assertEquals(50, BitmapFactory.decodeFile(value.getPath()).getHeight()); // the code's image, drawn by zxing
    }

    @Test
    public void scannedCouponIsRecognisedAndShownFromTheServer() {
        View scanner = AppStart.openTab("tab-scanner").getView();
        ListView codes = AppStart.waitFor("the app's codes", () -> {
            ListView list = find(scanner, ListView.class);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
        });
        List<String> types = new ArrayList<>();
        String coupon = null;
        for (int i = 0; i < codes.getAdapter().getCount(); i++) {
            View row = codes.getAdapter().getView(i, null, codes);
            types.add(((TextView) row.findViewById(R.id.typeTitle)).getText().toString());
            if (types.get(i).equals("COUPON")) {
                coupon = ((QRCode) codes.getAdapter().getItem(i)).getContent();
            }
        }
        assertEquals(List.of("PHONE", "TEXT", "COUPON"), types);

        Menu menu = find(AppStart.current().getWindow().getDecorView(), Toolbar.class).getMenu();
        menu.performIdentifierAction(1001, 0); // the form's first custom item: Scan
        Intent scan = AppStart.nextStarted();
        assertEquals("QR_CODE", scan.getStringExtra("SCAN_FORMATS"));
        AppStart.answer(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", coupon).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));

        SQRCodeDetailsView details = AppStart.waitFor("the coupon's details",
                () -> find(AppStart.currentForm().getView(), SQRCodeDetailsView.class));
        String texts = texts(details);
        assertTrue(texts, texts.startsWith("COUPON|Number of times you have scanned the coupon: 1"));
        assertTrue(texts, texts.contains("Number of scans needed to unlock: 2"));
    }

    @Test
    public void scannedCodeThatIsNoCouponShowsItsDetails() {
        AppStart.openTab("tab-scanner");
        find(AppStart.current().getWindow().getDecorView(), Toolbar.class).getMenu().performIdentifierAction(1001, 0); // Scan
        AppStart.answer(AppStart.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "tel:+15550177").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));

        SQRCodeDetailsView details = AppStart.waitFor("the code's details", () -> find(AppStart.currentForm().getView(), SQRCodeDetailsView.class));
        assertEquals(List.of("PHONE", "Phone Number: +15550177"), AppStart.texts(details).subList(0, 2));
    }

    @Test
    public void qrCodeTabShowsItsCodesText() {
        View tab = AppStart.openTab("tab-qrcode").getView();
        SQRCodeDetailsView details = AppStart.waitFor("the code's details", () -> find(tab, SQRCodeDetailsView.class));
        assertEquals(List.of("TEXT", "Welcome to the sample app", "View QR Code Image", "Send by Email"), AppStart.texts(details));
    }

    @Test
    public void pickedPictureIsCopiedAndCloudFilesMustBeImages() throws Exception {
        SImageInputView photo = (SImageInputView) media("med-photo");
        tap(photo);
        chooseItem(1); // Choose from Library
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), jpeg(Color.GREEN));
        AppStart.answer(AppStart.nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String copy = photo.getValue().getPath();
        assertNotEquals(picked.getPath(), copy);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(copy).toPath()));

        // the device's chooser (which the cloud option asks for) exists
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.name = "android.ChooserActivity";
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.applicationInfo = new ApplicationInfo();
        chooser.activityInfo.applicationInfo.packageName = "android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        tap(photo);
        chooseItem(2); // From cloud storage
        File text = File.createTempFile("notes", ".txt");
        Files.write(text.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        AppStart.answer(AppStart.nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        assertEquals(copy, photo.getValue().getPath());
    }

    /** The view of a control of the Media form (opened once). */
    private static View media(String controlId) {
        View form = AppStart.currentForm() != null && "tab-media".equals(AppStart.currentForm().getArguments().getString("controlId"))
                ? AppStart.currentForm().getView() : AppStart.openTab("tab-media").getView();
        return AppStart.waitFor(controlId, () -> form.findViewWithTag(controlId));
    }

    private static long lastTap;

    /** A click as a person makes it: not within the app's double-click guards (1 s, on the wall clock) of the one before. */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        long guard = lastTap + 1100 - System.currentTimeMillis();
        if (guard > 0) {
            try {
                Thread.sleep(guard); // the app's clock alone moves on: what the test idles stays as it is
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        view.performClick();
        lastTap = System.currentTimeMillis();
        AppStart.idle();
    }

    private static void chooseItem(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        AppStart.idle();
    }

    private static void drag(View view, int x1, int y1, int x2, int y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2f, (y1 + y2) / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
        AppStart.idle();
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static File barcodePicture(String ean13) throws Exception {
        BitMatrix bars = new MultiFormatWriter().encode(ean13, BarcodeFormat.EAN_13, 300, 100);
        BufferedImage image = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int y = 0; y < bars.getHeight(); y++) {
                image.setRGB(x, y, bars.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("barcode", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private JsonObject submittedValue(String controlId) throws IOException {
        JsonElement submissions = JsonParser.parseString(new String(download(server.url() + "submissions"), StandardCharsets.UTF_8));
        for (JsonElement value : submissions.getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("values")) {
            if (controlId.equals(value.getAsJsonObject().get("controlId").getAsString())) {
                return value.getAsJsonObject();
            }
        }
        throw new AssertionError(controlId + " not submitted");
    }

    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.add(texts(((ViewGroup) view).getChildAt(i)));
        }
        return String.join("|", texts);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
