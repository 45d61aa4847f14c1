package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.os.Bundle;

import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.mvpPresenters.BasePresenterContract;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.values.SPhotoSetValue;
import com.solrafen.snappii.values.SValue;

import java.io.File;
import java.util.List;

import snappii.store2phone.com.permissiondispatcher.PermissionsReport;

/**
 * The multiple photo input: the view shows the photos and opens the pickers, the presenter keeps
 * the value and answers the pickers.
 */
public interface MultiplePhotoContract {

    interface View {
        boolean checkNeedShowingRationale(String permission);

        void checkPermissions(String... permissions);

        void clearAll();

        void hideLoading();

        void init();

        void openCamera(int code, File file);

        void openCloud(int code);

        void openLibrary(int code);

        void setDrawableFactory(DrawableFactory drawableFactory);

        void setEnabled(boolean enabled);

        void setPresenter(BasePresenterContract presenter);

        void setRequired(boolean required);

        void setViewMode(int mode);

        void showActionDialog(List<SelectionItems> selectionItems);

        void showAlbum(int code, Bundle bundle);

        void showError(int errorStringResourceId);

        void showError(String error);

        void showLoading();

        void showPhotoItem(List<PhotoSetViewItem> photoItems);

        void showRationaleForPermission();
    }

    interface Presenter extends BasePresenterContract {
        void actionChosen(int id);

        void addNewPhotoItem();

        String getControlId();

        SValue getValue();

        boolean onActivityResult(SBundle result);

        void onDestroyView();

        void processPermissionReport(PermissionsReport report);

        void setSViewListener(SViewListener listener);

        void setUserInputListener(UserInputListener listener);

        void setValue(SPhotoSetValue value);

        void setViewEnabled(boolean enabled);

        void showPhotoItemInFullScreen(int position);
    }

    class SelectionItems {
        public final int id;
        public final String name;

        public SelectionItems(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
