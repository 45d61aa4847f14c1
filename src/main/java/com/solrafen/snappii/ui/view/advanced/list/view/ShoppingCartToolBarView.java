/*
 * Extends the list toolbar with shopping-cart controls: a checkout button, a clear button and a
 * subtotal line. The constructor turns the control's configuration into flags for the base
 * toolbar, which sets up the shared buttons. Then init finds the cart views in the same layout and
 * styles both subtotal texts with the control's custom font. Mode changes come through the base
 * setMode, which calls the overridden apply methods; each override runs the base version first,
 * then sets the visibility of pay and clear. Pay and clear clicks go to the cart listener, and
 * every other id falls through to the base handler.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.SnappiiResources;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;

import java.math.BigDecimal;

public class ShoppingCartToolBarView extends ToolbarView {
    private String currencySymbol;
    private final View toolbarView;
    private AdvancedControl control;
    private SystemButton toolbarPayButton;
    private SystemButton toolbarClearButton;
    private TextView subtotalLabel;
    private TextView subtotalPrice;
    private ShoppingCartActionListener actionListener;
    private ShoppingCartStateCallback stateCallback;

    public interface ShoppingCartStateCallback extends ToolbarView.StateCallback {
        boolean isShowPay();
    }

    public interface ShoppingCartActionListener extends ToolbarView.ActionListener {
        void onClear();

        void onPay();
    }

    public ShoppingCartToolBarView(AdvancedControl control, View toolbarView, ShoppingCartStateCallback stateCallback, ShoppingCartActionListener actionListener, String shareBtnText) {
        // Advanced search is offered only when the control is searchable and its button is
        // enabled. Sort is offered only when the control is sortable and server sort options are
        // not always forced.
        super(toolbarView, stateCallback, actionListener, control.isShowRefreshButton(),
                control.isShowSimpleSearch(),
                control.isSearchable() && control.isShowAdvancedSearchButton(),
                control.isSortable() && !control.isAlwaysApplyServerSortOptions(),
                shareBtnText,
                control.getControlId());
        this.control = control;
        this.toolbarView = toolbarView;
        this.actionListener = actionListener;
        this.stateCallback = stateCallback;
        // init reads control and toolbarView, so it must run after the assignments above; they are
        // unset while the super constructor runs.
        init();
    }

    private void init() {
        Config config = SnappiiApplication.getConfig();
        // The cast requires the toolbar view's context to implement SnappiiContext; any other
        // context throws ClassCastException here.
        SnappiiResources resources = ((SnappiiContext)toolbarView.getContext()).getSnappiiResources();
        Typeface tf = StylingUtils.getTypeFaceOneOf(control.getCustomFontName());
        int tfStyle = StylingUtils.getStyleByName(control.getCustomFontStyle());
        // This size is passed with COMPLEX_UNIT_PX below, so it is used as a pixel value with no
        // further scaling.
        float textSize = resources.getFontSize(config.getInitTextSize());

        toolbarPayButton = (SystemButton) toolbarView.findViewById(R.id.payToolbarButton);
        toolbarPayButton.setText(Utils.getLocalString("checkoutLabel", "Checkout"));
        toolbarPayButton.setOnClickListener(this);

        toolbarClearButton = (SystemButton) toolbarView.findViewById(R.id.clearToolbarButton);
        toolbarClearButton.setText(Utils.getLocalString("clearButton", "Clear"));
        toolbarClearButton.setOnClickListener(this);

        subtotalLabel = (TextView) toolbarView.findViewById(R.id.subtotalPriceLabel);
        // A colon is appended to the localized text, so "Subtotal" becomes "Subtotal:".
        subtotalLabel.setText(Utils.getLocalString("subtotalLabel", "Subtotal").concat(":"));
        subtotalLabel.setTypeface(tf, tfStyle);
        subtotalLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        subtotalPrice = (TextView) toolbarView.findViewById(R.id.subtotalPrice);
        subtotalPrice.setTypeface(tf, tfStyle);
        subtotalPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // The symbol is read once here and reused by every later setSubtotalPrice call.
        currencySymbol = SnappiiApplication.getConfig().getPaymentSettings().getCurrencySymbol();
    }

    private void toolbarSetClearVisible(boolean isShow) {
        toolbarClearButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void toolbarSetPayVisible(boolean isShow) {
        toolbarPayButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
    
    @Override
    protected void applyEditMode() {
        super.applyEditMode();

        toolbarSetClearVisible(true);
        // On top of the base edit layout, which leaves only Done visible, the cart shows Clear and
        // keeps Checkout hidden.
        toolbarSetPayVisible(false);
    }

    @Override
    protected void applyNoItemsMode() {
        super.applyNoItemsMode();

        // The base no-items mode changes nothing, so only Checkout is hidden; other buttons keep
        // the visibility the previous mode left.
        toolbarSetPayVisible(false);
    }

    @Override
    protected void applyNormalMode() {
        super.applyNormalMode();

        // The callback is asked again on each normal-mode refresh, so checkout visibility follows
        // the current cart state.
        toolbarSetPayVisible(stateCallback.isShowPay());
        toolbarSetClearVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payToolbarButton: {
                actionListener.onPay();
                break;
            }

            case R.id.clearToolbarButton: {
                actionListener.onClear();
                break;
            }

            // Any id not handled here goes to the base handler, so add, edit, refresh and the
            // other shared buttons keep working.
            default: {
                super.onClick(v);
                break;
            }
        }
    }

    public void setSubtotalPrice(BigDecimal subtotalPriceNumber) {
        // The cached symbol is prefixed to the formatted amount, e.g. symbol "$" with formatted
        // text "12.50" shows "$12.50".
        subtotalPrice.setText(currencySymbol.concat(Utils.getCurrencyFromBigDecimal(subtotalPriceNumber)));
    }

}
