/*
 * Payment submit task that charges a card through Stripe. sendToPayment checks three things in
 * turn: that payment settings exist, that the submitted value belongs to a PaymentControl, and
 * that the gateway is "Stripe". Each failed check returns a failed PaymentActionResult with its
 * own message. If all pass, it picks an address from the form values, builds a StripeCard, and
 * asks a payment source for PaymentDetails. It then charges those details through a charge service
 * built from the publishable key, the card and the task's requestor. On success, run clears the
 * current user's shopping cart when the control's source type is "shoppingCart", and always clears
 * the control's user cards.
 */
package com.solrafen.snappii.submit.tasks;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.PaymentSettings;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.HasPaymentField;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.query.RemoveDataQuery;
import com.solrafen.snappii.payments.ChargeService;
import com.solrafen.snappii.payments.PaymentConfirmation;
import com.solrafen.snappii.payments.PaymentDetails;
import com.solrafen.snappii.payments.sources.PaymentSourceFactory;
import com.solrafen.snappii.payments.sources.PaymentSourceImpl;
import com.solrafen.snappii.payments.stripe.StripeCard;
import com.solrafen.snappii.payments.stripe.StripeChargeServiceFactory;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.PaymentActionResult;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SCardInputValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SendToPaymentTask extends FormSubmitTask {

    /**
     * Source of the controls, data sources and payment settings this task looks up.
     */
    private Config config;

    public SendToPaymentTask(Config config, FormAction action, SFormValue formValue) {
        super(action, formValue);
        this.config = config;
    }

    /**
     * Maps one payment field type to the matching card setter, for example "code" sets the CVC;
     * unknown types are ignored.
     */
    private void addFieldToCard(StripeCard card, String fieldType, String value) {

        switch (fieldType) {

            case "code":
                card.setCVC(value);
                break;
            case "cardNumber":
                card.setNumber(value);
                break;
            case "expirationMonth":
                card.setExpMonth(value);
                break;
            case "expirationYear":
                card.setExpYear(value);
                break;

            default:
                // nothing to do
        }
    }

    private void clearShoppingCart() {
        // If the config has no data source with this ID, nothing is removed.
        DataSource shoppingCart = config.getDataSourceById(-2);
        if (shoppingCart != null) {
            RemoveDataQuery query = new RemoveDataQuery();
            query.setDataSourceId(shoppingCart.getId());
            List<WhereItem> whereItems = new ArrayList<>();
            DataField userIdField = shoppingCart.getFieldById("snappii_userid");
            // Only rows whose snappii_userid equals the current user's ID are removed, so other
            // users' rows stay.
            whereItems.add(new WhereItem(userIdField, AdvancedSearchCondition.EQUALS,
                    String.valueOf(SnappiiApplication.getInstance().getUserInfo().getID()), "AND"));
            query.setWhereItems(whereItems);
            DataSourceManager.getInstance().removeSync(query);
        }
    }

    /**
     * If any non-empty SCardInputValue exists, the first one alone builds the card. Otherwise the
     * card is assembled field by field from values whose controls implement HasPaymentField,
     * skipping the "_dontuse_" type.
     */
    private StripeCard makeCard(SFormValue formValue) {
        Collection<SValue> values = formValue.getValues();
        FluentIterable<SValue> it = FluentIterable
                .from(values)
                .filter(new Predicate<SValue>() {

                    @Override
                    public boolean apply(SValue input) {
                        return input instanceof SCardInputValue && !input.isEmpty();
                    }
                });
        StripeCard card;

        if (!Iterables.isEmpty(it)) {
            SCardInputValue cardInputValue = (SCardInputValue) Iterables.get(it, 0);
            SCardInputValue.CreditCard creditCard = cardInputValue.getCreditCard();
            card = new StripeCard(creditCard);
        } else {
            card = new StripeCard();
            // Later values of the same field type overwrite earlier ones, since addFieldToCard
            // just calls the setter.
            for (SValue value : values) {
                Control control = config.getControlById(value.getControlId());

                if (control instanceof HasPaymentField) {
                    HasPaymentField input = (HasPaymentField) control;
                    String fieldType = input.getPaymentFieldType();
                    if (!"_dontuse_".equals(fieldType)) {
                        addFieldToCard(card, fieldType, value.getTextValue());
                    }

                }
            }
        }

        return card;
    }

    private PaymentActionResult sendToPayment() {
        PaymentActionResult paymentActionResult = new PaymentActionResult();
        PaymentSettings settings = config.getPaymentSettings();
        if (settings != null) {
            Control control = config.getControlById(getFormValue().getControlId());
            if (control instanceof PaymentControl) {
                if ("Stripe".equals(settings.getGateway())) {
                    // Starts from an empty Address. The last non-null address among the form
                    // values replaces it.
                    SAddressInputValue.Address address = new SAddressInputValue.Address();
                    for (SValue value : getFormValue().getValues()) {
                        if (value instanceof SAddressInputValue) {
                            SAddressInputValue.Address tmp = ((SAddressInputValue) value).getAddress();
                            if (tmp != null) {
                                address = tmp;
                            }
                        }
                    }
                    StripeCard card = makeCard(getFormValue());
                    String publishableKey = settings.getPublishableKey();
                    int userId = SnappiiApplication.getInstance().getUserInfo().getID();

                    PaymentDetails paymentDetails;
                    try {
                        // Missing payment info or a bad address is returned as a failed result
                        // with the exception's message, before any charge is attempted.
                        PaymentSourceImpl paymentSource = PaymentSourceFactory.getChoiceSourceImpl(settings, (PaymentControl) control, getFormValue(), userId);
                        paymentDetails = paymentSource.getPaymentDetails(address);
                    } catch (PaymentDetails.InsufficientPaymentInfoException | PaymentDetails.WrongAddressException e) {
                        paymentActionResult.setSuccess(false);
                        paymentActionResult.setResult(e.getMessage());
                        return paymentActionResult;
                    }

                    StripeChargeServiceFactory factory = new StripeChargeServiceFactory(publishableKey, card, getRequestor());
                    ChargeService chargeService = factory.getChargeService();
                    try {
                        // A declined confirmation passes its own error message through. Any
                        // exception during the charge is logged and reported only as "Payment
                        // error".
                        PaymentConfirmation confirmation = chargeService.charge(paymentDetails);
                        if (confirmation.isSuccess()) {
                            paymentActionResult.setSuccess(true);
                        } else {
                            paymentActionResult.setSuccess(false);
                            paymentActionResult.setResult(confirmation.getErrorMessage());
                        }
                    } catch (Exception e) {
                        Timber.e(e, "sendToPayment");
                        paymentActionResult.setSuccess(false);
                        paymentActionResult.setResult("Payment error");
                    }
                } else {
                    // A blank gateway is named EMPTY_GATEWAY, giving "Payments via EMPTY_GATEWAY
                    // are not supported".
                    String gatewayName = StringUtils.isBlank(settings.getGateway()) ? "EMPTY_GATEWAY" : settings.getGateway();
                    paymentActionResult.setSuccess(false);
                    paymentActionResult.setResult("Payments via " + gatewayName + " are not supported");
                }
            } else {
                // This branch covers a control that is not a PaymentControl, including a control
                // ID the config cannot resolve.
                paymentActionResult.setSuccess(false);
                paymentActionResult.setResult("Internal error");
            }
        } else {
            paymentActionResult.setSuccess(false);
            paymentActionResult.setResult("Payments are not configured for the application");
        }

        return paymentActionResult;
    }

    @Override
    public boolean canRunOffline() {
        return true;
    }

    @Override
    public void run() {
        ActionResult actionResult = sendToPayment();
        setSuccessfullyFinished(actionResult.isSuccess());
        if (actionResult.isSuccess()) {
            // The cast holds here, because sendToPayment reports success only after confirming
            // that this control is a PaymentControl.
            PaymentControl paymentControl = (PaymentControl) config.getControlById(getFormValue().getControlId());
            if (paymentControl != null && paymentControl.getPaymentSourceType().equals("shoppingCart")) {
                clearShoppingCart();
            }
            paymentControl.clearUserCards();
        }
        setActionResult(actionResult);
    }
}
