package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.ShoppingCart;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.ui.view.advanced.list.view.ShoppingCartToolBarView;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The user's cart rows (itemId, price, quantity) with their subtotal, checkout and clearing
 */
public class ShoppingCartPresenter extends AdvancedListPresenterImpl {

    public ShoppingCartPresenter(AdvancedControl control, DatasourceItem parentDatasourceItem, DataSourceDataProvider dataProvider,
                                 DataLoader dataLoader, NewSnappiiRequestor requestor, DataSourceInteractor dataSourceInteractor,
                                 AdvancedControlView view) {
        super(control, parentDatasourceItem, dataProvider, dataLoader, requestor, dataSourceInteractor, view);
    }

    private static BigDecimal number(SValue value) {
        try {
            return value == null || value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value.getTextValue().trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public void clearCart() {
        List<DatasourceItem> items = new ArrayList<>(getDataProvider().getItems());
        getView().showLoading();
        interactorDisposable.add(Observable.fromIterable(items)
                .concatMapSingle(item -> dataSourceInteractor.removeItem(item))
                .ignoreElements()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    if (view != null) {
                        view.hideLoading();
                        loadData();
                    }
                }, error -> {
                    Timber.e(error);
                    if (view != null) {
                        view.hideLoading();
                        view.showError(error);
                    }
                }));
    }

    @Override
    protected SelectDataQuery createSelectQuery() {
        SelectDataQuery query = super.createSelectQuery();
        getControl().assignSearchFilter(query);
        return query;
    }

    public BigDecimal getSubtotal() {
        BigDecimal subtotal = BigDecimal.ZERO;
        for (DatasourceItem item : getDataProvider().getItems()) {
            BigDecimal price = number(DataSourceUtils.getValueFromDSByFiledId(item, "price"));
            BigDecimal quantity = number(DataSourceUtils.getValueFromDSByFiledId(item, "quantity"));
            subtotal = subtotal.add(price.multiply(quantity));
        }
        return subtotal;
    }

    public boolean isPayAvailable() {
        return ((ShoppingCart) getControl()).isShowPayButton() && getDataProvider().getCount() > 0;
    }

    @Override
    public void onItemsLoaded(List items) {
        super.onItemsLoaded(items);
        updateSubtotal();
    }

    @Override
    public void deleteItem(int position) {
        super.deleteItem(position);
        updateSubtotal();
    }

    public void pay() {
        SFormValue paymentForm = new SFormValue(((ShoppingCart) getControl()).getPaymentFormCtrlId());
        SnappiiApplication.getFormManager().pushForm(paymentForm);
    }

    private void updateSubtotal() {
        if (view != null && view.getToolbar() instanceof ShoppingCartToolBarView) {
            ((ShoppingCartToolBarView) view.getToolbar()).setSubtotalPrice(getSubtotal());
            view.getToolbar().toolbarUpdate();
        }
    }
}
