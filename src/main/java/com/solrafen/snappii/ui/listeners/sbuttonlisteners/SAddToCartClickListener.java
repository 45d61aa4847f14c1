package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.AddToCartButton;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceOperationResult;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;

import timber.log.Timber;

/**
 * Puts the product of the record into the user's shopping cart (data source -2), or adds one to
 * its quantity when it is there already.
 */
public class SAddToCartClickListener implements Executor {

    private static final int SHOPPING_CART_ID = -2;

    private final Context context;
    private final AddToCartButton button;
    private final DatasourceItem item;

    public SAddToCartClickListener(Context context, AddToCartButton button, DatasourceItem item) {
        this.context = context;
        this.button = button;
        this.item = item;
    }

    @Override
    public void execute() {
        if (item == null) {
            return;
        }
        Single.fromCallable(this::addToCart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> Toast.makeText(context, success
                                ? Utils.getLocalString("addedToCart", "The item has been added to the cart")
                                : Utils.getLocalString("error_app_internal", "Error."), Toast.LENGTH_SHORT).show(),
                        e -> {
                            Timber.e(e, "on adding to the cart");
                            Toast.makeText(context, Utils.getLocalString("error_app_internal", "Error."), Toast.LENGTH_SHORT).show();
                        });
    }

    private boolean addToCart() throws Exception {
        DataSource cart = SnappiiApplication.getConfig().getDataSourceById(SHOPPING_CART_ID);
        String userId = String.valueOf(SnappiiApplication.getInstance().getUserInfo().getID());
        Map<String, String> values = new HashMap<>();
        for (Object o : button.getShoppingCartMapping()) {
            AddToCartButton.ShoppingCartMappingItem mapping = (AddToCartButton.ShoppingCartMappingItem) o;
            String value = item.getRawValues().get(FieldId.fromString(mapping.productsFieldId).getId());
            values.put(mapping.shoppingCartFieldId, value != null ? value : "");
        }
        values.put("snappii_userid", userId);

        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(SHOPPING_CART_ID);
        List<WhereItem> where = new ArrayList<>();
        where.add(new WhereItem(cart.getFieldById("snappii_userid"), AdvancedSearchCondition.EQUALS, userId, "AND"));
        where.add(new WhereItem(cart.getFieldById("itemId"), AdvancedSearchCondition.EQUALS, values.get("itemId"), "AND"));
        query.setWhereItems(where);
        DataSourceSelectResult existing = DataSourceManager.getInstance().selectSync(query);
        DataSourceOperationResult result;
        if (existing.isSuccess() && !existing.getItems().isEmpty()) {
            DatasourceItem row = existing.getItems().get(0);
            int quantity = NumberUtils.toInt(row.getRawValues().get("quantity"), 1);
            Map<String, String> update = new HashMap<>();
            update.put("quantity", String.valueOf(quantity + 1));
            result = DataSourceManager.getInstance().update(SHOPPING_CART_ID, row.getPrimaryKey(), update);
        } else {
            values.put("quantity", "1");
            result = DataSourceManager.getInstance().add(SHOPPING_CART_ID, values);
        }
        return result.isSuccess();
    }
}
