package com.solrafen.snappii.ui.view;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class CaptureScratch {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    String last = "";
    String delta(com.solrafen.snappii.draw.view.DrawView dv) {
        String d = org.robolectric.Shadows.shadowOf(dv.getBitmap()).getDescription();
        String r = d.startsWith(last) ? d.substring(last.length()) : "RESET " + d;
        last = d;
        return r;
    }
    void drag(View v, int x1, int y1, int x2, int y2) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, x1, y1, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, 2, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, 2, x2, y2, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, 1, x2, y2, 0));
        AppStart.idle();
    }

    @Test
    public void drawTab() throws Exception {
        AppStart.launch();
        View tab = AppStart.openTab("tab-drawing").getView();
        com.solrafen.snappii.draw.view.DrawView dv = AppStart.waitFor("dv", () -> (com.solrafen.snappii.draw.view.DrawView) findType(tab, com.solrafen.snappii.draw.view.DrawView.class));
        ViewGroup tools = (ViewGroup) dv.findViewById(com.solrafen.draw.R.id.draw_tools_container);
        tools.getChildAt(2).performClick();
        drag(dv, 20, 30, 200, 30);
        System.out.println("drawn: " + delta(dv));
        tools.getChildAt(0).performClick();
        System.out.println("pan: " + delta(dv));
        drag(dv, 110, 30, 110, 80);
        System.out.println("moved: " + delta(dv) + " changes " + dv.hasChanges());
        dv.findViewById(com.solrafen.draw.R.id.undo_button).performClick();
        System.out.println("undo: " + delta(dv));
        dv.findViewById(com.solrafen.draw.R.id.redo_button).performClick();
        System.out.println("redo: " + delta(dv));
        drag(dv, 110, 80, 110, 80);
        System.out.println("select: " + delta(dv));
        for (int i = 0; i < dv.getChildCount(); i++) System.out.println("child " + dv.getChildAt(i) + " " + dv.getChildAt(i).hasOnClickListeners() + " " + dv.getChildAt(i).getVisibility());
    }

    public void codes() throws Exception {
        AppStart.launch();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.VIBRATE);
        View form = AppStart.openTab("tab-media").getView();
        AppStart.waitFor("controls", () -> find(form, "med-barcode"));
        SCodeInputView code = (SCodeInputView) find(form, "med-barcode");
        code.performClick();
        android.content.Intent scan = AppStart.nextStarted();
        System.out.println("scan " + scan + " " + scan.getExtras());
        AppStart.answer(scan, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("SCAN_RESULT", "4006381333931").putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        AppStart.waitFor("value", () -> code.getValue() != null && !code.getValue().isEmpty());
        System.out.println("code " + code.getValue().getTextValue() + " " + code.getValue().getPath());
        android.graphics.Bitmap bm = android.graphics.BitmapFactory.decodeFile(code.getValue().getPath());
        System.out.println("img " + bm.getWidth() + "x" + bm.getHeight());

        View scanner = AppStart.openTab("tab-scanner").getView();
        android.widget.ListView list = AppStart.waitFor("codes", () -> { android.widget.ListView l = (android.widget.ListView) findType(scanner, android.widget.ListView.class); return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0 ? l : null; });
        String coupon = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String title = ((android.widget.TextView) row.findViewById(com.snappii_corp.report_document_capture_information_around_me.R.id.typeTitle)).getText().toString();
            com.solrafen.snappii.network.transferobjects.QRCode q = (com.solrafen.snappii.network.transferobjects.QRCode) list.getAdapter().getItem(i);
            System.out.println("row " + title + " " + q.getTag() + " " + q.getContent());
            if (title.equals("COUPON")) coupon = q.getContent();
        }
        AppStart.current().invalidateOptionsMenu(); AppStart.idle();
        androidx.appcompat.widget.Toolbar tb = (androidx.appcompat.widget.Toolbar) findType(AppStart.current().getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class);
        System.out.println("toolbar " + tb);
        android.view.Menu menu = tb.getMenu();
        System.out.println("menu " + menu + " " + (menu == null ? "" : menu.size()));
        if (menu != null) for (int i = 0; i < menu.size(); i++) System.out.println(" item " + menu.getItem(i).getItemId() + " " + menu.getItem(i).getTitle());
        menu.performIdentifierAction(1001, 0);
        android.content.Intent scan2 = AppStart.nextStarted();
        System.out.println("scan2 " + scan2 + " " + scan2.getExtras());
        AppStart.answer(scan2, android.app.Activity.RESULT_OK, new android.content.Intent().putExtra("SCAN_RESULT", coupon).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        AppStart.waitFor("details", () -> findType(AppStart.currentForm().getView(), com.solrafen.snappii.ui.view.qrscanner.SQRCodeDetailsView.class));
        View det = AppStart.currentForm().getView();
        com.solrafen.snappii.ui.view.qrscanner.SQRCodeDetailsView dv = (com.solrafen.snappii.ui.view.qrscanner.SQRCodeDetailsView) findType(det, com.solrafen.snappii.ui.view.qrscanner.SQRCodeDetailsView.class);
        AppStart.waitFor("texts", () -> { texts(dv); return true; });
        long e2 = System.currentTimeMillis() + 3000; AppStart.waitFor("w", () -> System.currentTimeMillis() > e2);
        texts(dv);
    }

    public void audio() throws Exception {
        AppStart.launch();
        View form = AppStart.openTab("tab-media").getView();
        AppStart.waitFor("controls", () -> find(form, "med-audio"));
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WAKE_LOCK);
        SAudioInputView audio = (SAudioInputView) find(form, "med-audio");
        audio.performClick();
        android.content.Intent rec = AppStart.nextStarted();
        System.out.println("rec " + rec + " " + rec.getExtras());
        android.app.Activity ra = AppStart.open(rec);
        android.net.Uri out = rec.getParcelableExtra("com.solrafen.snappii.soundrecorder.OUTPUT");
        View record = ra.findViewById(com.snappii_corp.report_document_capture_information_around_me.R.id.recordButton);
        record.performClick();
        java.nio.file.Files.write(new java.io.File(out.getPath()).toPath(), new byte[]{1, 2, 3, 4});
        long end = System.currentTimeMillis() + 1500;
        AppStart.waitFor("a while", () -> System.currentTimeMillis() > end);
        record.performClick();
        AppStart.idle();
        System.out.println("timer " + ((android.widget.TextView) ra.findViewById(com.snappii_corp.report_document_capture_information_around_me.R.id.timer)).getText());
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(out.getPath()), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        record.performClick();
        AppStart.idle();
        System.out.println("icon " + org.robolectric.Shadows.shadowOf(((android.widget.ImageView) record).getDrawable()).getCreatedFromResId() + " pause=" + com.snappii_corp.report_document_capture_information_around_me.R.drawable.ic_pause + " play=" + com.snappii_corp.report_document_capture_information_around_me.R.drawable.ic_play);
        long end2 = System.currentTimeMillis() + 2000;
        AppStart.waitFor("a while", () -> System.currentTimeMillis() > end2);
        System.out.println("icon " + org.robolectric.Shadows.shadowOf(((android.widget.ImageView) record).getDrawable()).getCreatedFromResId() + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        ra.findViewById(com.snappii_corp.report_document_capture_information_around_me.R.id.doneButton).performClick();
        AppStart.waitFor("value", () -> !audio.getValue().isEmpty());
        System.out.println("value " + audio.getValue().getPath() + " " + new java.io.File(audio.getValue().getPath()).length());
        audio.performClick();
        AppStart.idle();
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        System.out.println("play " + AppStart.nextStarted());
    }

    public void photo() throws Exception {
        AppStart.launch();
        View form = AppStart.openTab("tab-media").getView();
        AppStart.waitFor("controls", () -> find(form, "med-photo"));
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        SImageInputView photo = (SImageInputView) find(form, "med-photo");
        photo.performClick();
        AppStart.idle();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        org.robolectric.Shadows.shadowOf(dialog).clickOnItem(0);
        android.content.Intent camera = AppStart.nextStarted();
        System.out.println("camera " + camera + " " + camera.getExtras());
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        shot.eraseColor(android.graphics.Color.RED);
        try (java.io.OutputStream os = new java.io.FileOutputStream(new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), out.getPath().substring("/files/".length())))) {
            shot.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, os);
        }
        AppStart.answer(camera, android.app.Activity.RESULT_OK, null);
        System.out.println("value " + photo.getValue().getPath() + " empty " + photo.getValue().isEmpty());
        AppStart.waitFor("shown", () -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        
        System.out.println("=== SUBMIT"); org.robolectric.shadows.ShadowLog.stream = System.out;
        find(form, "med-submit").performClick();
        AppStart.waitFor("reset", () -> photo.getValue().isEmpty());
        System.out.println("reset seen");
        AppStart.waitFor("submitted", () -> get("submissions").contains("med-photo"));
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("SUBS " + get("submissions"));
        System.out.println("dialog " + d + " " + (d instanceof android.app.AlertDialog ? org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage() : "") + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        System.out.println(get("submissions"));
    }

    String get(String path) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + path).openConnection();
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) { throw new RuntimeException(e); }
    }

    public void dump() {
        AppStart.launch();
        View form = AppStart.openTab("tab-media").getView();
        AppStart.waitFor("controls", () -> find(form, "med-sign"));
        View sign = find(form, "med-sign");
        sign.performClick();
        android.content.Intent intent = AppStart.nextStarted();
        System.out.println("started " + intent);
        android.app.Activity draw = AppStart.open(intent);
        com.solrafen.snappii.draw.view.DrawView dv = (com.solrafen.snappii.draw.view.DrawView) findType(draw.getWindow().getDecorView(), com.solrafen.snappii.draw.view.DrawView.class);
        System.out.println("sign " + dv.getSignView().getWidth() + "x" + dv.getSignView().getHeight());
        ((ViewGroup) dv.findViewById(com.solrafen.draw.R.id.draw_tools_container)).getChildAt(2).performClick();
        long t = android.os.SystemClock.uptimeMillis();
        dv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 20, 30, 0));
        dv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, 2, 120, 30, 0));
        dv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, 2, 200, 30, 0));
        dv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, 1, 200, 30, 0));
        android.graphics.Bitmap bm = dv.getBitmap();
        System.out.println("desc " + org.robolectric.Shadows.shadowOf(bm).getDescription());
        System.out.println("menu " + org.robolectric.Shadows.shadowOf(draw).clickMenuItem(com.snappii_corp.report_document_capture_information_around_me.R.id.menu_done));
        SImageInputView siv = (SImageInputView) sign;
        AppStart.waitFor("value", () -> !siv.getValue().isEmpty());
        System.out.println("value " + siv.getValue().getPath() + " " + new java.io.File(siv.getValue().getPath()).length() + " top " + AppStart.current());
        android.graphics.Bitmap saved = android.graphics.BitmapFactory.decodeFile(siv.getValue().getPath());
        System.out.println("saved " + saved.getWidth() + "x" + saved.getHeight());
        System.out.println("desc2 " + org.robolectric.Shadows.shadowOf(dv.getBitmap()).getDescription());
    }

    static void texts(View v) {
        if (v instanceof android.widget.TextView) System.out.println("T: " + ((android.widget.TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i));
    }

    static View findType(View view, Class<?> c) {
        if (c.isInstance(view)) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View f = findType(((ViewGroup) view).getChildAt(i), c);
            if (f != null) return f;
        }
        return null;
    }

    static View find(View view, String controlId) {
        if (view instanceof SView && controlId.equals(((SView) view).getControlId())) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View f = find(((ViewGroup) view).getChildAt(i), controlId);
            if (f != null) return f;
        }
        return null;
    }

    static void dump(View v, String ind) {
        String id = v instanceof SView ? ((SView) v).getControlId() : "";
        System.out.println(ind + v.getClass().getName() + " " + id + " " + v.getWidth() + "x" + v.getHeight() + " click=" + v.hasOnClickListeners());
        if (v instanceof ViewGroup && ind.length() < 30) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
        }
    }
}
