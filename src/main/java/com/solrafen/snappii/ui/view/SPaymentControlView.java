/*
 * Payment button that, for a shopping-cart payment source, stays disabled while the current user's
 * cart has no row to buy. It listens for invalidation of data source -2, re-runs a cart query on
 * each change and feeds the result into setDisabled. The state passed to super.setEnabled is
 * always the AND of the state asked for through setEnabled and whether the cart holds items, so
 * neither setter overrides the other. The listener is registered in init and removed in
 * onDestroyView.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceInvalidateListener;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SPaymentControlView extends SCustomButtonView implements DataSourceInvalidateListener {
    private final String TAG = SPaymentControlView.class.getSimpleName();

    private boolean enabled;
    private boolean shoppingCartEmpty;

    public SPaymentControlView(Context context, PaymentControl control) {
        super(context, control);
    }

    /**
     * Selects the user's cart rows whose quantity and price are both above 0, with the conditions
     * joined by AND. If data source -2 is not configured, a query with no data source id and no
     * conditions is returned.
     */
    private SelectDataQuery composeCartHasItemsToBuyQuery() {
        SelectDataQuery selectDataQuery = new SelectDataQuery();

        // -2 is the shopping cart data source
        DataSource shoppingCartDataSource = SnappiiApplication.getConfig().getDataSourceById(-2);
        if (shoppingCartDataSource == null)
            return selectDataQuery;

        selectDataQuery.setDataSourceId(-2);

        List<WhereItem> whereQueryItems = new ArrayList<>();

        DataField dataField = shoppingCartDataSource.getFieldById("snappii_userid");
        whereQueryItems.add(new WhereItem(dataField, AdvancedSearchCondition.EQUALS, String.valueOf(SnappiiApplication.getInstance().getUserInfo().getID()), "AND"));

        dataField = shoppingCartDataSource.getFieldById("quantity");
        whereQueryItems.add(new WhereItem(dataField, AdvancedSearchCondition.GREATER, "0.0", "AND"));

        dataField = shoppingCartDataSource.getFieldById("price");
        whereQueryItems.add(new WhereItem(dataField, AdvancedSearchCondition.GREATER, "0.0", "AND"));

        selectDataQuery.setWhereItems(whereQueryItems);

        return selectDataQuery;
    }

    private void refreshShoppingCartEmpty() {
        PaymentControl paymentControl = (PaymentControl) getControl();
        // Other payment source types never query the cart, so only setEnabled governs them.
        if (paymentControl != null && paymentControl.getPaymentSourceType().equals("shoppingCart")) {
            DataSourceManager.getInstance().select(composeCartHasItemsToBuyQuery(), new AsyncHandler<DataSourceSelectResult>() {
                @Override
                public void onError(Exception error) {
                    Timber.e(error);
                }

                @Override
                public void onSuccess(DataSourceSelectResult data) {
                    // Zero matching rows disables the button. On error the previous state is kept.
                    setDisabled(data.getTotal() == 0);
                }
            });
        }
    }

    @Override
    protected void init() {
        super.init();
        // Captures the enabled state before the first cart check, so setDisabled has a value to
        // combine with.
        enabled = isEnabled();
        DataSourceManager.getInstance().registerInvalidateListener(this, -2);
        refreshShoppingCartEmpty();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DataSourceManager.getInstance().unregisterInvalidateListener(this, -2);
    }

    @Override
    public void onDataSourceInvalidated(int dataSourceId, Reason reason, List tableNames, Map filter) {
        // The refresh is run on the UI thread, posted there when the notification arrives on
        // another thread.
        if (ViewUtils.isInUIThread()) {
            refreshShoppingCartEmpty();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshShoppingCartEmpty();
                }
            });
        }
    }

    /**
     * With enabled true, a query result of 0 gives setDisabled(true) and the button is disabled.
     * Once a row with quantity and price above 0 exists, setDisabled(false) enables it again.
     */
    public void setDisabled(boolean disabled) {
        this.shoppingCartEmpty = disabled;
        super.setEnabled(!shoppingCartEmpty && enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stored so a later cart check can restore it. While the cart is empty, the button stays
        // disabled even when true is passed.
        this.enabled = enabled;
        super.setEnabled(!this.shoppingCartEmpty && this.enabled);
    }
}
