package com.solrafen.snappii.payments.stripe;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.commands.MakePaymentCommand;
import com.solrafen.snappii.payments.ChargeService;
import com.solrafen.snappii.payments.PaymentConfirmation;
import com.solrafen.snappii.payments.PaymentDetails;
import com.solrafen.snappii.payments.PaymentItem;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Makes the charge service of the Stripe gateway: the card is checked on the device, then the total
 * is charged to it (or to the saved card it names) at the card processor (the app's request
 * processor, "makePayment").
 */
public class StripeChargeServiceFactory {

    private final String publishableKey;
    private final StripeCard card;
    private final NewSnappiiRequestor requestor;

    public StripeChargeServiceFactory(String publishableKey, StripeCard card, NewSnappiiRequestor requestor) {
        this.publishableKey = publishableKey;
        this.card = card;
        this.requestor = requestor;
    }

    /**
     * The items as one line, e.g. "Site visit, A1 x 2".
     */
    private static String describe(PaymentDetails details) {
        List<String> lines = new ArrayList<>();
        for (Object o : details.getPaymentItems()) {
            PaymentItem item = (PaymentItem) o;
            String name = StringUtils.isNotBlank(item.getDescription()) ? item.getDescription() : item.getItemId();
            lines.add(item.getQuantity() == 1 ? name : name + " x " + item.getQuantity());
        }
        return StringUtils.join(lines, ", ");
    }

    public ChargeService getChargeService() {
        return new ChargeService() {
            @Override
            public PaymentConfirmation charge(PaymentDetails paymentDetails) {
                String cardError = card.validate();
                if (cardError != null) {
                    return PaymentConfirmation.refused(cardError);
                }
                MakePaymentCommand.Builder builder = new MakePaymentCommand.Builder(SnappiiApplication.getConfig().getAppDbId(),
                        SnappiiApplication.getInstance().getUserInfo().getID())
                        .setPublishableKey(publishableKey)
                        .setAmount(paymentDetails.getTotal())
                        .setCurrency(paymentDetails.getCurrencyCode())
                        .setDescription(describe(paymentDetails));
                MakePaymentCommand command = (card.getCardId() != null ? builder.setCardId(card.getCardId())
                        : builder.setCard(card.getNumber(), card.getExpMonth(), card.getExpYear(), card.getCVC())).build();
                SyncCallResult result = requestor.makePayment(command);
                if (result.hasError()) {
                    return PaymentConfirmation.refused(result.errorMessage);
                }
                Timber.d("Charged: %s", result.validResponse);
                return PaymentConfirmation.accepted();
            }
        };
    }
}
