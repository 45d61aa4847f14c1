/*
 * Builds payment details from all cart rows of one user. getPaymentDetails queries the data source
 * for rows whose snappii_userid field equals the user id. It drops null and deleted rows, turns
 * each remaining row into a PaymentItem, then totals them. If the query throws, fails or returns
 * nothing, the result is treated as an empty cart. That yields details with no items rather than
 * an error from the query.
 */
package com.solrafen.snappii.payments.sources;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.PaymentSettings;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.payments.PaymentDetails;
import com.solrafen.snappii.payments.PaymentItem;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ShoppingCartSourceImpl extends PaymentSourceImpl {
    private final String TAG = ShoppingCartSourceImpl.class.getSimpleName();

    private int dataSourceId;
    private int userId;

    public ShoppingCartSourceImpl(PaymentSettings paymentSettings, int dataSourceId, int userId) {
        super(paymentSettings);
        this.dataSourceId = dataSourceId;
        this.userId = userId;
    }

    /**
     * The query has a single equality condition on the user id, compared as text. The page size is
     * Integer.MAX_VALUE, so all of the user's rows come back in one page.
     */
    private SelectDataQuery getQuery() {
        SelectDataQuery sdq = new SelectDataQuery();
        sdq.setDataSourceId(dataSourceId);

        List<WhereItem> items = new ArrayList<>();
        DataField dataField = new DataField();
        dataField.setId("snappii_userid");
        WhereItem whereItem = new WhereItem(dataField, AdvancedSearchCondition.EQUALS, String.valueOf(userId), "AND");

        items.add(whereItem);

        sdq.setWhereItems(items);
        sdq.setPageSize(Integer.MAX_VALUE);
        return sdq;
    }

    /**
     * items is a raw Iterable whose elements are cast to DatasourceItem, as produced by
     * selectProductsInShoppingCart. A null items value means an empty cart.
     */
    private PaymentDetails makePaymentDetails(Iterable items, SAddressInputValue.Address shipping) throws PaymentDetails.InsufficientPaymentInfoException, PaymentDetails.WrongAddressException {

        PaymentDetails paymentDetails = new PaymentDetails(paymentSettings.getCurrency(), paymentSettings.getCurrencySymbol(), paymentSettings.isLiveMode());

        if (!shipping.isEmpty()) {
            paymentDetails.setShippingAddress(shipping);
        }

        List<PaymentItem> paymentItems = new ArrayList<>();

        // An empty or unavailable cart yields no items
        if (items != null) {
            for (Object obj : items) {
                DatasourceItem datasourceItem = (DatasourceItem) obj;
                if (datasourceItem != null) {
                    paymentItems.add(makePaymentItem(datasourceItem));
                }
            }
        }

        // The list replaces any items wholesale, and the total is calculated afterwards so that it
        // covers them.
        paymentDetails.setPaymentItems(paymentItems);
        paymentDetails.calculatePaymentAmount();

        return paymentDetails;
    }

    /**
     * Reads the fixed field ids itemId, quantity and price. A missing quantity becomes "0", giving
     * quantity 0, and a missing price becomes "", which parses to zero. The description shows the
     * line total, price times quantity. Example: item "A1", price "2.50", quantity "3" and symbol
     * "$" give d = 7.50 and the description "A1 (3 - $7.50)".
     */
    private PaymentItem makePaymentItem(DatasourceItem datasourceItem) {
        SValue valueItemId = DataSourceUtils.getValueFromDSByFiledId(datasourceItem, "itemId");
        SValue valueQuantity= DataSourceUtils.getValueFromDSByFiledId(datasourceItem, "quantity");
        SValue valuePrice= DataSourceUtils.getValueFromDSByFiledId(datasourceItem, "price");

        String itemId = valueItemId != null ? valueItemId.getTextValue() : "";
        String quantity = valueQuantity != null ? valueQuantity.getTextValue() : "0";
        String price = valuePrice != null ? valuePrice.getTextValue() : "";


        PaymentItem paymentItem = getPaymentItem(itemId, price, quantity);

        BigDecimal d =  paymentItem.getPrice().multiply(new BigDecimal(paymentItem.getQuantity()));
        // The description uses the raw quantity text, while d uses the parsed value. Quantity text
        // "x" therefore shows "x", while d is computed with quantity 0.
        return paymentItem.setDescription(itemId + " (" + quantity + " - " + paymentSettings.getCurrencySymbol() + d + ")");
    }

    /**
     * Returns null when the query throws, reports failure, or returns no rows. Otherwise it
     * returns a lazy Guava view, and the filter runs as makePaymentDetails iterates it.
     */
    private Iterable selectProductsInShoppingCart() {
        SelectDataQuery query = getQuery();
        DataSourceSelectResult result = null;
        try {
            result = DataSourceManager.getInstance().selectSync(query);
        } catch (Exception e) {
            Timber.d(e.getMessage());
        }

        Iterable<DatasourceItem> productsFiltered = null;

        if (result != null && result.isSuccess() && result.getItems() != null && !result.getItems().isEmpty()) {
            Iterable<DatasourceItem> products = result.getItems();
            productsFiltered = products != null ? FluentIterable.from(products).filter(new Predicate<DatasourceItem>() {
                @Override
                public boolean apply(DatasourceItem op) {
                    // Rows flagged as deleted stay in the data source but are left out of the
                    // payment.
                    return op != null && !op.isSnappiiIsDeleted();
                }
            }) : products;
        }

        return productsFiltered;
    }

    @Override
    public PaymentDetails getPaymentDetails(SAddressInputValue.Address shipping) throws PaymentDetails.InsufficientPaymentInfoException, PaymentDetails.WrongAddressException {
        Iterable datasourceForItems = selectProductsInShoppingCart();
        return makePaymentDetails(datasourceForItems, shipping);
    }
}
