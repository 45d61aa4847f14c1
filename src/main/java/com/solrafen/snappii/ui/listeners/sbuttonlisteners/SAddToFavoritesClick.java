package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AddToFavoritesButton;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.SAddToFavoritesButtonView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.StatesSupporting;
import com.solrafen.snappii.utils.FavoritesUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Adds the record to the user's favorites (a copy of its mapped fields, or a reference to it), or
 * removes it when it is a favorite already.
 */
public class SAddToFavoritesClick implements Executor {

    private final Context context;
    private final SAddToFavoritesButtonView view;
    private final View parentView;
    private final AddToFavoritesButton button;
    private final SFormValue formValue;

    public SAddToFavoritesClick(Context context, SAddToFavoritesButtonView view, View parentView, Control control, SFormValue formValue) {
        this.context = context;
        this.view = view;
        this.parentView = parentView;
        this.button = (AddToFavoritesButton) control;
        this.formValue = formValue;
    }

    @Override
    public void execute() {
        final DatasourceItem item = formValue == null ? null : formValue.getDatasourceItem();
        if (!DatasourceItem.isItemValid(item)) {
            return;
        }
        if (view.getButtonState() == StatesSupporting.ButtonState.NEGATIVE) {
            remove(item);
        } else if (button.isAllowEnterName()) {
            final EditText input = new EditText(context);
            input.setText(button.getNameDefaultValue());
            new AlertDialog.Builder(context)
                    .setView(input)
                    .setPositiveButton(Utils.getLocalString("okButton", "OK"), (dialog, which) -> add(item, input.getText().toString()))
                    .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), (dialog, which) -> dialog.cancel())
                    .show();
        } else {
            add(item, button.getNameDefaultValue());
        }
    }

    private void remove(DatasourceItem item) {
        view.showLoadingIndicator(true);
        view.addSubscription(((Flowable<Boolean>) FavoritesUtils.removeFromFavoritesByParent(item,
                SnappiiApplication.getInstance().getUserInfo().getID(), button.getDataSourceId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    view.showLoadingIndicator(false);
                    if (success) {
                        view.setButtonState(StatesSupporting.ButtonState.POSITIVE);
                    }
                }, e -> {
                    Timber.e(e, "on removing from favorites");
                    view.showLoadingIndicator(false);
                }));
    }

    private void add(DatasourceItem item, String name) {
        Map<String, String> values = new HashMap<>();
        JsonObject mapping = new JsonObject();
        if (button.getFavoritesMapping() != null) {
            for (Object o : button.getFavoritesMapping()) {
                AddToFavoritesButton.FavoritesMappingItem mappingItem = (AddToFavoritesButton.FavoritesMappingItem) o;
                mapping.addProperty(mappingItem.favoritesFieldId, mappingItem.parentFieldId);
                values.put(mappingItem.favoritesFieldId, StringUtils.defaultString(item.getRawValues().get(mappingItem.parentFieldId)));
            }
        }
        values.put("snappii_userid", String.valueOf(SnappiiApplication.getInstance().getUserInfo().getID()));
        values.put("favoritesMode", button.getFavoritesMode().toString());
        values.put("parentDataSourceId", String.valueOf(item.getDataSourceId()));
        values.put("referencePrimaryKey", item.getPrimaryKey());
        values.put("referenceMapping", mapping.toString());
        if (parentView instanceof SView) {
            values.put("referenceElementId", ((SView) parentView).getControlId());
        }
        if (StringUtils.isNotBlank(name)) {
            values.put("name", name);
        }
        view.showLoadingIndicator(true);
        view.addSubscription(Single.fromCallable(() -> DataSourceManager.getInstance().add(button.getDataSourceId(), values).isSuccess())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    view.showLoadingIndicator(false);
                    if (success) {
                        view.setButtonState(StatesSupporting.ButtonState.NEGATIVE);
                        Toast.makeText(context, Utils.getLocalString("addedToFavorites", "Added to favorites"), Toast.LENGTH_SHORT).show();
                    }
                }, e -> {
                    Timber.e(e, "on adding to favorites");
                    view.showLoadingIndicator(false);
                }));
    }
}
