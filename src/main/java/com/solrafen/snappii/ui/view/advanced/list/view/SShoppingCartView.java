package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.ui.view.advanced.list.presenter.ShoppingCartPresenter;

/**
 * The user's cart with its subtotal, checkout and clearing
 */
public class SShoppingCartView extends SAdvancedListView implements ShoppingCartToolBarView.ShoppingCartStateCallback,
        ShoppingCartToolBarView.ShoppingCartActionListener {

    public SShoppingCartView(Context context) {
        super(context);
    }

    private ShoppingCartPresenter getCartPresenter() {
        return getPresenter() instanceof ShoppingCartPresenter ? (ShoppingCartPresenter) getPresenter() : null;
    }

    @Override
    protected View getToolbarLayout(LayoutInflater inflater) {
        View layout = inflater.inflate(R.layout.shopping_cart_toolbar, null, false);
        toolbarView = new ShoppingCartToolBarView(getAdvancedControl(), layout, this, this, getShareButtonCustomTitle());
        return layout;
    }

    @Override
    public boolean isShowPay() {
        return getCartPresenter() != null && getCartPresenter().isPayAvailable();
    }

    @Override
    public void onClear() {
        if (getCartPresenter() != null) {
            getCartPresenter().clearCart();
        }
        onDone();
    }

    @Override
    public void onPay() {
        if (getCartPresenter() != null) {
            getCartPresenter().pay();
        }
    }
}
