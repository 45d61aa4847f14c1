/*
 * A horizontal strip of photo thumbnails in a FrameLayout, acting as the view half of
 * MultiplePhotoContract: it forwards user events, permission reports and activity results to the
 * presenter. The presenter in turn drives it through methods that show the action dialog, launch
 * the camera, library picker, content chooser or full-screen gallery, toggle loading, and push the
 * item list. setPresenter, setDrawableFactory and setViewMode must come before init, because init
 * builds the adapter from them. Most later calls, including clearAll, setEnabled and setRequired,
 * use the adapter that init creates.
 */
package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.imageloader.GlideRequest;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.ui.itemDecorations.BothSidesOfOffsetItemDecoration;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.mvpPresenters.BasePresenterContract;
import com.solrafen.snappii.ui.view.CustomViewStates;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SCanBeChanged;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.RxPermissionDispatcherCustom;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SPhotoSetValue;
import com.solrafen.snappii.values.SValue;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.List;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class SMultiplePhotoView extends FrameLayout implements SView, WaitActivityResult, SCanBeChanged, ViewLifecycleListener, MultiplePhotoContract.View, PhotoSetRecyclerAdapter.OnPhotoClickListener, AddingPhotoSetRecyclerAdapter.OnPhotoAddingListener, RecyclerView.OnItemTouchListener {

   /**
    * Almost every public method delegates to this, so it has to be set before any of them runs.
    */
   private MultiplePhotoContract.Presenter presenter;
   /**
    * Mirrored into this view's drawable state by onCreateDrawableState and passed on to the
    * adapter.
    */
   private boolean needRequiredState = false;
   private PhotoSetRecyclerAdapter adapter;
   RecyclerView recyclerView;
   ProgressBar progressBar;
   /**
    * Read only by createAdapter during init, so changing it afterwards does not replace the
    * existing adapter.
    */
   private int viewMode = 1;
   /**
    * Used by init for the background and, in mode 1, for the add tile; a null factory there throws
    * NullPointerException.
    */
   private DrawableFactory drawableFactory;

   public SMultiplePhotoView(Context context) {
      super(context);
      // With attachToRoot true the inflated layout is added to this FrameLayout, so the lookups
      // below search that layout.
      final View view = LayoutInflater.from(getContext()).inflate(R.layout.multiple_photo_view, this, true);
      recyclerView = view.findViewById(R.id.multiple_photo_recycler_view);
      progressBar =  view.findViewById(R.id.multiple_photo_progress_bar);
   }


   @Override
   public boolean checkNeedShowingRationale(String permission) {
      // Casts the context, so the view must live directly in an Activity or this throws
      // ClassCastException.
      return RxPermissionDispatcher.shouldShowRequestPermissionRationale( (Activity) getContext(), permission);
   }

   @Override
   public void checkPermissions(String... permissions) {
      // Needs the host to be an RxPermissionDispatcherActivity; the report reaches the presenter
      // asynchronously when the subscription emits.
      new RxPermissionDispatcherCustom((RxPermissionDispatcherActivity) getContext())
            .requestReport(permissions)
      .subscribe(permissionsReport -> presenter.processPermissionReport(permissionsReport));
   }

   @Override
   public void clearAll() {
      adapter.clear();
   }


   public PhotoSetRecyclerAdapter createAdapter() {
      // One configured request is shared by the adapter: images are center-cropped, with a
      // placeholder colour while loading and an error colour on failure.
      GlideRequest<Drawable> glide = GlideApp.with(this)
              .asDrawable()
              .centerCrop()
              .placeholder(R.color.placeholder_color)
              .error(R.color.error_color);

      // Mode 1 lets the user add photos; every other mode only shows them
      switch (viewMode) {
         case 1: {
            // The add adapter takes this view twice, once as the photo click listener and once as
            // the add listener, which routes both taps back to onPhotoClick and onAddPhoto.
            Drawable addImageDrawable = drawableFactory.getActionDrawable(getContext());
            return new AddingPhotoSetRecyclerAdapter(this, glide, this, addImageDrawable);
         }
         default:
            return new PhotoSetRecyclerAdapter(this, glide);
      }
   }

   public RecyclerView.LayoutManager createLayoutManager() {
      // The last argument false keeps the normal left-to-right order, so item 0 is leftmost.
      return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
   }

   @Override
   public String getControlId() {
      return presenter.getControlId();
   }

   @Override
   public SPhotoSetValue getValue() {
      // The presenter's value must be an SPhotoSetValue, or the cast throws.
      return (SPhotoSetValue) presenter.getValue();
   }

   @Override
   public void hideLoading() {
      // Loading and content are swapped, so only one of the progress bar and the list is visible
      // at a time.
      progressBar.setVisibility(GONE);
      recyclerView.setVisibility(VISIBLE);
   }

   @Override
   public void init() {
      setBackground(drawableFactory.getBackgroundDrawable(getContext()));
      // The list's size does not depend on its contents, so item changes do not force a relayout
      // of the RecyclerView itself.
      recyclerView.setHasFixedSize(true);
      final RecyclerView.LayoutManager layoutManager = createLayoutManager();
      recyclerView.setLayoutManager(layoutManager);
      int itemPadding = getResources().getDimensionPixelSize(R.dimen.multiple_photo_padding);
      // The offset comes from the multiple_photo_padding dimension, converted to pixels.
      BothSidesOfOffsetItemDecoration itemDecoration = new BothSidesOfOffsetItemDecoration(itemPadding, 1);
      recyclerView.addItemDecoration(itemDecoration);
      adapter = createAdapter();
      recyclerView.setAdapter(adapter);
      // Lets onInterceptTouchEvent below block touches on the list while this view is disabled.
      recyclerView.addOnItemTouchListener(this);
   }

   @Override
   public boolean isViewEnabled() {
      return isEnabled();
   }

   @Override
   public boolean isVisible() {
      return ViewUtils.isVisible(this);
   }

   @Override
   public boolean onActivityResult(SBundle result) {
      return presenter.onActivityResult(result);
   }

   @Override
   public void onAddPhoto() {
      presenter.addNewPhotoItem();
   }

   @Override
   public int[] onCreateDrawableState(int extraSpace) {
      // Reserves one extra slot so mergeDrawableStates has room to append the required state to
      // the array.
      int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
      if (needRequiredState) {
         View.mergeDrawableStates(drawableState, CustomViewStates.REQUIRED_STATE_SET);
      }
      return drawableState;
   }

   @Override
   public void onDestroyView() {
      presenter.onDestroyView();
   }


   @Override
   public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
      if ( !isEnabled() ) {
         // Returning true claims every touch for this listener, whose onTouchEvent ignores them,
         // so a disabled view neither scrolls nor reacts to taps on items.
         return true;
      }
      return false;
   }

   @Override
   public void onPhotoClick(int position) {
      presenter.showPhotoItemInFullScreen(position);
   }

   @Override
   public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
   }

   @Override
   public void onTouchEvent(RecyclerView rv, MotionEvent e) {

   }

   @Override
   public void openCamera(int code, File file) {
      // The file is exposed as a FileProvider URI so the camera app can write into it, and the
      // grant below gives the resolving apps access to that URI.
      Uri photoUri = FileUtils.convertUriForFileProvider(getContext(), file);
      Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
      FileUtils.grantUriPermissionForFileProvider(getContext(), photoUri, intentPhoto);
      Activity activity = (Activity) getContext();
      // The camera is launched only if some app handles the intent; otherwise a short toast is
      // shown and no result ever arrives for this code.
      if (intentPhoto.resolveActivity(getContext().getPackageManager()) != null) {
         activity.startActivityForResult(intentPhoto, code);
      } else {
         Toast.makeText(getContext(), "Camera not found on device", Toast.LENGTH_SHORT).show();
      }
   }

   @Override
   public void openCloud(int code) {
      Activity activity = (Activity) getContext();
      Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
      // The content chooser allows several images in one pick, limited to openable image content.
      getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
      getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
      getContentIntent.setType("image/*");
      String title = "Select Picture";
      Intent intent = Intent.createChooser(getContentIntent, title);
      // If no app can handle the chooser, the failure is logged and shown in a long toast instead
      // of starting it.
      if (intent.resolveActivity(activity.getPackageManager()) != null) {
         activity.startActivityForResult(intent, code);
      } else {
         String errorMessage = "No image sources found on device";
         Timber.e(errorMessage);
         Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
      }
   }

   @Override
   public void openLibrary(int code) {
      Activity activity = (Activity) getContext();
      // The library picker allows up to 100 images with numbered selection order, locked to
      // portrait; the result comes back to the Activity under the given code.
      Matisse.from(activity)
              .choose(MimeType.ofImage())
              .countable(true)
              .maxSelectable(100)
              .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
              .imageEngine(new GlideEngine())
              .forResult(code);
   }

   /**
    * Ignored; getControlId always reads the id from the presenter.
    */
   @Override
   public void setControlId(String controlId) {
   }

   @Override
   public void setDrawableFactory(DrawableFactory drawableFactory) {
      this.drawableFactory = drawableFactory;
   }

   @Override
   public void setEnabled(boolean enabled) {
      // Skips work when the state is unchanged; otherwise the adapter is updated too, so init must
      // have run first.
      if (enabled == isEnabled()) {
         return;
      }
      super.setEnabled(enabled);
      adapter.setEnabled(enabled);
   }

   @Override
   public void setPresenter(BasePresenterContract presenter) {
      // Narrows the generic presenter; passing one that is not a MultiplePhotoContract.Presenter
      // throws ClassCastException.
      setPresenter((MultiplePhotoContract.Presenter) presenter);
   }

   public void setPresenter(MultiplePhotoContract.Presenter presenter) {
      this.presenter = presenter;
   }

   @Override
   public void setRequired(boolean required) {
      // refreshDrawableState runs onCreateDrawableState again, so the background picks up the new
      // required state.
      if (needRequiredState == required) return;
      this.needRequiredState = required;
      adapter.setRequired(required);
      refreshDrawableState();
   }

   @Override
   public void setSViewListener(SViewListener listener) {
      presenter.setSViewListener(listener);
   }

   @Override
   public void setUserInputListener(UserInputListener listener) {
      presenter.setUserInputListener(listener);
   }

   public void setValue(SPhotoSetValue value) {
      presenter.setValue(value);
   }

   @Override
   public void setValue(SValue value) {
      setValue((SPhotoSetValue) value);
   }

   @Override
   public void setViewEnabled(boolean viewEnabled) {
      // Unlike setEnabled, this goes through the presenter, which decides what to apply.
      presenter.setViewEnabled(viewEnabled);
   }

   @Override
   public void setViewMode(int mode) {
      viewMode = mode;
   }


   @Override
   public void setVisible(boolean visible) {
      ViewUtils.setVisible(this, visible);
   }

   @Override
   public void showActionDialog(List<MultiplePhotoContract.SelectionItems> selectionItems) {
      // The labels keep list order, so the which index the dialog reports maps straight back to
      // the same SelectionItems entry.
      String[] selections = new String[ selectionItems.size()];
      for (int i = 0; i < selections.length; i++) {
         selections[i] = selectionItems.get(i).name;
      }
      DialogInterface.OnClickListener listener = (dialog, which) -> {
         MultiplePhotoContract.SelectionItems item = selectionItems.get(which);
         presenter.actionChosen(item.id);
      };
      String cancelLabel = Utils.getLocalString("cancelButton", "Cancel");
      new AlertDialog.Builder(getContext())
            .setItems(selections, listener)
            .setCancelable(true)
            .setNegativeButton(cancelLabel, null)
            .create()
            .show();
   }

   @Override
   public void showAlbum(int code, Bundle bundle) {
      Activity activity = (Activity) getContext();
      Intent intent = new Intent(getContext(), FullScreenImageGalleryActivity.class);
      // The presenter's bundle is passed through untouched as the gallery's extras; its result
      // returns under the given code.
      intent.putExtras(bundle);
      activity.startActivityForResult(intent, code);
   }

   @Override
   public void showError(int errorStringResourceId) {
      showError(getContext().getString(errorStringResourceId));
   }

   @Override
   public void showError(String error) {
      Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
   }

   @Override
   public void showLoading() {
      recyclerView.setVisibility(GONE);
      progressBar.setVisibility(VISIBLE);
   }

   @Override
   public void showPhotoItem(List<PhotoSetViewItem> photoItems) {
      // Hands the full list to the adapter in place of whatever it showed before.
      adapter.setItems(photoItems);
   }

   @Override
   public void showRationaleForPermission() {
      String explanationMessage = "These permissions are necessary for you to be able to add photos to the input.";
      String settingsButton = Utils.getLocalString("settingsButton", "Settings");
      String negativeButton = Utils.getLocalString("cancelButton", "Cancel");

      // Explains why the permissions are needed and offers a button that opens the app settings.
      PermissionDialog.Builder
            .withContext(getContext())
            .setMessage(explanationMessage)
            .setOpenSettingsButton(settingsButton)
            .setNegativeButtonText(negativeButton)
            .build()
            .showExplanation();

   }
}
