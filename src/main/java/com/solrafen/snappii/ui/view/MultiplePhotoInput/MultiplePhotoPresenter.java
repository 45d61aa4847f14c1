package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.config.themes.InputTheme;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SPhotoSetValue;
import com.solrafen.snappii.values.SValue;
import com.zhihu.matisse.Matisse;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import snappii.store2phone.com.permissiondispatcher.PermissionsReport;

import timber.log.Timber;

/**
 * Keeps the photos of a multiple photo input: adds them from the camera, the library or cloud
 * storage (copied into the app's storage, scaled down to the input's resolution), and shows them
 * full screen, where they may be removed. Their local paths are uploaded at submit.
 */
public class MultiplePhotoPresenter implements MultiplePhotoContract.Presenter {

    static final int ACTION_CAMERA = 0;
    static final int ACTION_LIBRARY = 1;
    static final int ACTION_CLOUD = 2;
    /** MultiplePhotoInput permissions bits */
    private static final int PERMISSION_ADD = 2;
    private static final int PERMISSION_DELETE = 8;

    private static final String RESULT_TYPE = "activityResultType";
    private static final String TYPE_CAMERA = "takePhotoOption";
    private static final String TYPE_LIBRARY = "chooseLibraryOption";
    private static final String TYPE_CLOUD = "cloudOption";
    private static final String TYPE_ALBUM = "album";

    private final MultiplePhotoInput control;
    private final SMultiplePhotoView view;
    private SPhotoSetValue value;
    private boolean enabled = true;
    private SViewListener sViewListener = SViewListener.DUMMY;
    private UserInputListener userInputListener;

    public MultiplePhotoPresenter(MultiplePhotoInput control, SMultiplePhotoView view) {
        this.control = control;
        this.view = view;
        this.value = new SPhotoSetValue(control.getControlId());
        value.addAll(control.getDefaultValues());
    }

    /**
     * @return the largest side, in pixels, of a photo kept at the resolution setting (1 low,
     * 2 medium, 3 high, other values the largest)
     */
    public static int getResolutionInPx(int resolution) {
        switch (resolution) {
            case 1:
                return 640;
            case 2:
                return 1024;
            case 3:
                return 1600;
            default:
                return 2048;
        }
    }

    public void init(AppTheme theme, double fontScale) {
        view.setPresenter(this);
        InputTheme inputTheme = theme.getInputThemeByName(control.getInputThemeName());
        if (inputTheme == null) {
            inputTheme = theme.getInputThemeByName(AppTheme.DEFAULT_INPUT_THEME);
        }
        view.setDrawableFactory(new DrawableFactory(inputTheme, fontScale));
        view.setViewMode(canAdd() ? 1 : 2);
        view.init();
        view.setRequired(control.isRequired());
        showPhotos();
    }

    private boolean canAdd() {
        return (control.getPermissions() & PERMISSION_ADD) != 0;
    }

    private Context getContext() {
        return view.getContext();
    }

    private int requestCode(String type) {
        SBundle bundle = new SBundle(control.getControlId());
        bundle.getBundle().putString(RESULT_TYPE, type);
        return ActivityResultBus.getInstance().generateRequestCode(bundle);
    }

    @Override
    public void addNewPhotoItem() {
        List<MultiplePhotoContract.SelectionItems> items = new ArrayList<>();
        if (control.isAllowTakePhoto()) {
            items.add(new MultiplePhotoContract.SelectionItems(ACTION_CAMERA, Utils.getLocalString("takePhotoOption", "Take a Photo")));
        }
        if (control.isAllowChooseFromLibrary()) {
            items.add(new MultiplePhotoContract.SelectionItems(ACTION_LIBRARY, Utils.getLocalString("chooseLibraryOption", "Choose from Library")));
            items.add(new MultiplePhotoContract.SelectionItems(ACTION_CLOUD, "From cloud storage"));
        }
        if (items.size() == 1) {
            actionChosen(items.get(0).id);
        } else if (!items.isEmpty()) {
            view.showActionDialog(items);
        }
    }

    @Override
    public void actionChosen(int id) {
        switch (id) {
            case ACTION_CAMERA:
                view.checkPermissions(Manifest.permission.CAMERA);
                break;
            case ACTION_LIBRARY:
                view.openLibrary(requestCode(TYPE_LIBRARY));
                break;
            case ACTION_CLOUD:
                view.openCloud(requestCode(TYPE_CLOUD));
                break;
        }
    }

    @Override
    public void processPermissionReport(PermissionsReport report) {
        if (!report.isAllPermissionsContainsInManifest()) {
            view.showError(R.string.permissionsErrorMessage);
        } else if (report.isAllPermissionsGranted()) {
            File file = InternalStorageProvider.getInstance().getAppStorage().photos().newFile(System.currentTimeMillis() + ".jpg");
            SBundle bundle = new SBundle(control.getControlId());
            bundle.getBundle().putString(RESULT_TYPE, TYPE_CAMERA);
            bundle.getBundle().putString("output", file.getAbsolutePath());
            view.openCamera(ActivityResultBus.getInstance().generateRequestCode(bundle), file);
        } else if (view.checkNeedShowingRationale(Manifest.permission.CAMERA)) {
            view.showRationaleForPermission();
        }
    }

    @Override
    public void showPhotoItemInFullScreen(int position) {
        ArrayList<String> urls = new ArrayList<>();
        for (SPhotoSetValue.PhotoItem item : value.getData()) {
            urls.add(item.getUrl());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(FullScreenImageGalleryActivity.PHOTOS, urls);
        bundle.putInt(FullScreenImageGalleryActivity.POSITION, position);
        bundle.putBoolean(FullScreenImageGalleryActivity.CAN_DELETE, enabled && (control.getPermissions() & PERMISSION_DELETE) != 0);
        view.showAlbum(requestCode(TYPE_ALBUM), bundle);
    }

    @Override
    public boolean onActivityResult(SBundle result) {
        if (!control.getControlId().equals(result.getControlId())) {
            return false;
        }
        if (result.getResultCode() != Activity.RESULT_OK) {
            return true;
        }
        String type = result.getBundle().getString(RESULT_TYPE, "");
        List<SPhotoSetValue.PhotoItem> photos = new ArrayList<>(value.getData());
        switch (type) {
            case TYPE_CAMERA:
                File taken = new File(result.getBundle().getString("output", ""));
                if (taken.exists()) {
                    photos.add(photoItem(keep(taken)));
                }
                break;
            case TYPE_LIBRARY:
            case TYPE_CLOUD:
                for (Uri uri : Matisse.obtainResult(result.getData())) {
                    File copy = copyPicture(uri);
                    if (copy != null) {
                        photos.add(photoItem(keep(copy)));
                    }
                }
                break;
            case TYPE_ALBUM:
                List<String> kept = result.getData().getStringArrayListExtra(FullScreenImageGalleryActivity.PHOTOS);
                if (kept == null) {
                    return true;
                }
                photos.removeIf(item -> !kept.contains(item.getUrl()));
                break;
            default:
                return true;
        }
        SPhotoSetValue newValue = new SPhotoSetValue(control.getControlId());
        newValue.setData(photos);
        newValue.setEnabled(value.isEnabled());
        newValue.setVisible(value.isVisible());
        setValue(newValue);
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
        return true;
    }

    private static SPhotoSetValue.PhotoItem photoItem(File file) {
        SPhotoSetValue.PhotoItem item = new SPhotoSetValue.PhotoItem();
        item.setUrl(file.getAbsolutePath());
        item.updateUrlPath();
        return item;
    }

    private File copyPicture(Uri uri) {
        File copy = InternalStorageProvider.getInstance().getAppStorage().pictures().newFile(System.currentTimeMillis() + ".jpg", 1);
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            FileUtils.writeStreamToFile(in, copy);
            return copy;
        } catch (Exception e) {
            Timber.e(e, "Copy picture %s", uri);
            view.showError("The picture can't be read");
            return null;
        }
    }

    /** The photo scaled down to the input's resolution, or as it is when the input keeps the original. */
    private File keep(File photo) {
        if (control.getResolution() <= 0) {
            return photo;
        }
        int maxSize = getResolutionInPx(control.getResolution());
        File output = InternalStorageProvider.getInstance().getAppStorage().pictures().newFile(System.currentTimeMillis() + ".jpg", 1);
        try {
            return new Compressor(getContext()).setMaxWidth(maxSize).setMaxHeight(maxSize)
                    .setDestinationDirectoryPath(output.getParent()).compressToFile(photo, output.getName());
        } catch (IOException e) {
            Timber.e(e, "Compress photo");
            return photo;
        }
    }

    private void showPhotos() {
        List<PhotoSetViewItem> items = new ArrayList<>();
        for (SPhotoSetValue.PhotoItem item : value.getData()) {
            items.add(new PhotoSetViewItem(item.getUrl(), item.getThumbnail()));
        }
        if (items.isEmpty()) {
            view.clearAll();
        } else {
            view.showPhotoItem(items);
        }
    }

    @Override
    public String getControlId() {
        return control.getControlId();
    }

    @Override
    public SValue getValue() {
        return value.clone(control.getControlId());
    }

    @Override
    public void setValue(SPhotoSetValue value) {
        this.value = value != null ? value.clone(control.getControlId()) : new SPhotoSetValue(control.getControlId());
        showPhotos();
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(getValue());
        }
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        this.enabled = enabled;
        value.setEnabled(enabled);
        view.setEnabled(enabled);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        sViewListener = listener;
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        userInputListener = listener;
    }

    @Override
    public void onDestroyView() {
        sViewListener = SViewListener.DUMMY;
        userInputListener = null;
    }
}
