package com.solrafen.snappii.payments;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.commands.GetTaxAndShippingCommand;
import com.solrafen.snappii.values.SAddressInputValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Class keeps shopping cart data
 */
public class PaymentDetails {

    private final String TAG = PaymentDetails.class.getSimpleName();
    private List paymentItems = new ArrayList();
    private BigDecimal shippingAmount = BigDecimal.ZERO;
    private BigDecimal subtotal;
    private BigDecimal taxAmount = BigDecimal.ZERO;
    private BigDecimal total;
    private SAddressInputValue.Address shippingAddress;
    private String currencySymbol;
    private String currencyCode;
    private boolean useLiveMode;

    public PaymentDetails(String currencyCode, String currencySymbol, boolean aUseLiveMode) {
        this.currencyCode = currencyCode;
        this.currencySymbol = currencySymbol;
        this.useLiveMode = aUseLiveMode;
    }

    private void calculateShippingAndTaxAmount() throws WrongAddressException {
        NewSnappiiRequestor requestor = NewSnappiiRequestor.getSharedInstance();
        long appId = SnappiiApplication.getInstance().getAppModule().getAppId();
        SyncCallResult syncCallResult = requestor.getTaxAndShippingAmount(new GetTaxAndShippingCommand.GetTaxAndShippingRequestBuilder(String.valueOf(appId))
                .setAmount(getSubtotal())
                .setCountryName(getShippingAddress().getCountry())
                .setStateName(getShippingAddress().getState())
                .build());
        if (syncCallResult.hasError()) {
            total = subtotal;
            Timber.e("on calculateShippingAndTaxAmount: " + syncCallResult.errorMessage);
            throw new WrongAddressException(syncCallResult.errorMessage);
        } else {
            JsonObject jsonObject = new JsonParser().parse(syncCallResult.validResponse).getAsJsonObject();
            if (jsonObject != null && jsonObject.has("result")) {
                JsonObject result = jsonObject.getAsJsonObject("result");
                shippingAmount = result.get("shippingAmount").getAsBigDecimal();
                taxAmount = result.get("taxAmount").getAsBigDecimal();
            }
            total = calculateTotal();
        }
    }

    /**
     * Calculate and return subtotal amount for all payment items
     *
     * @return subtotal amount
     */
    private BigDecimal calculateSubtotal() {
        BigDecimal subtotal = BigDecimal.ZERO;

        for (PaymentItem item : (List<PaymentItem>) getPaymentItems()) {
            subtotal = subtotal.add(item.getPrice().multiply(new BigDecimal(item.getQuantity())));
        }

        return subtotal;
    }

    /**
     * Calculate and return total amount
     *
     * @return total amount
     */
    private BigDecimal calculateTotal() {
        return getSubtotal().add(getTaxAmount()).add(getShippingAmount());
    }

    /**
     * Add payment item
     *
     * @param paymentItem payment item
     */
    public void addPaymentItem(PaymentItem paymentItem) {
        paymentItems.add(paymentItem);
    }

    /**
     * Calculates & set total subtotal, tax and shipping amounts
     * @throws InsufficientPaymentInfoException
     * @throws WrongAddressException
     */
    public void calculatePaymentAmount() throws InsufficientPaymentInfoException, WrongAddressException {
        if (getPaymentItems().size() == 0) {
            throw new InsufficientPaymentInfoException("Lacks payment items to calculate payment amount");
        }
        if (getShippingAddress() != null && getShippingAddress().isEmpty()) {
            throw new InsufficientPaymentInfoException("Lacks shipping address to calculate payment amount");
        }
        subtotal = calculateSubtotal();
        if (getShippingAddress() == null) {
            total = calculateTotal();
        } else {
            calculateShippingAndTaxAmount();
        }
    }

    /**
     * Return currency code
     *
     * @return currency code
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Return currency symbol
     *
     * @return currency symbol
     */
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    /**
     * Get list of payment items
     *
     * @return list of payment items
     */
    public List getPaymentItems() {
        return paymentItems;
    }

    /**
     * Add all given payment items to the list of payment items
     *
     * @param paymentItems list of payment items
     */
    public void setPaymentItems(List paymentItems) {
        this.paymentItems.addAll(paymentItems);
    }

    /**
     * Return shipping address
     *
     * @return shipping address
     */
    public SAddressInputValue.Address getShippingAddress() {
        return shippingAddress;
    }

    /**
     * Set shipping address
     *
     * @param shippingAddress shipping address
     * @return PaymentDetails
     */
    public PaymentDetails setShippingAddress(SAddressInputValue.Address shippingAddress) {
        this.shippingAddress = shippingAddress;
        return this;
    }

    /**
     * Return shipping amount
     *
     * @return shipping amount
     */
    public BigDecimal getShippingAmount() {
        return shippingAmount;
    }

    /**
     * Returns subtotal amount
     *
     * @return subtotal amount
     */
    public BigDecimal getSubtotal() {
        return subtotal;
    }

    /**
     * Return tax amount
     *
     * @return tax amount
     */
    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    /**
     * Return total amount
     *
     * @return total amount
     */
    public BigDecimal getTotal() {
        return total;
    }

    public boolean isUseLiveMode() {
        return useLiveMode;
    }

    /**
     * Exception indicates insufficient payment info
     */
    public class InsufficientPaymentInfoException extends Exception {

        /**
         * Constructs an InsufficientPaymentInfoException with the specified detail message.
         *
         * @param message Message
         */
        public InsufficientPaymentInfoException(String message) {
            super(message);
        }
    }

    /**
     * Exception indicates wrong address
     */
    public class WrongAddressException extends Exception {

        /**
         * Constructs an WrongAddressException with the specified detail message.
         *
         * @param message Message
         */
        public WrongAddressException(String message) {
            super(message);
        }
    }
}
