package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.HasPaymentField;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.commands.SaveCardRequest;
import com.solrafen.snappii.payments.stripe.StripeCard;
import com.solrafen.snappii.payments.util.CreditCardValidator;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.PaymentActionResult;
import com.solrafen.snappii.values.SCardInputValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

/**
 * The "submitAddCard" action: the form's card is checked and saved for the user at the card
 * processor.
 */
class AddStripeCardTask extends FormSubmitTask {

    private final Config config;

    public AddStripeCardTask(Config config, FormAction action, SFormValue formValue) {
        super(action, formValue);
        this.config = config;
    }

    /**
     * The form's card: a card input's card, or one put together from the payment fields.
     */
    static SCardInputValue.CreditCard getCard(Config config, SFormValue formValue) {
        SCardInputValue.CreditCard card = new SCardInputValue.CreditCard();
        for (SValue value : formValue.getValues()) {
            if (value instanceof SCardInputValue && !value.isEmpty() && ((SCardInputValue) value).getCreditCard() != null) {
                return ((SCardInputValue) value).getCreditCard();
            }
            Control control = config.getControlById(value.getControlId());
            if (control instanceof HasPaymentField) {
                String text = value.getTextValue();
                switch (StringUtils.defaultString(((HasPaymentField) control).getPaymentFieldType())) {
                    case "code":
                        card.setCvc(text);
                        break;
                    case "cardNumber":
                        card.setNumber(text);
                        break;
                    case "expirationMonth":
                        card.setExpMonth(text);
                        break;
                    case "expirationYear":
                        card.setExpYear(text);
                        break;
                    default:
                }
            }
        }
        return card;
    }

    @Override
    public boolean canRunOffline() {
        return true;
    }

    @Override
    public void run() {
        ActionResult result = new PaymentActionResult();
        result.setActionType(getAction().getActionType());
        SCardInputValue.CreditCard card = getCard(config, getFormValue());
        String error = new StripeCard(card).validate();
        if (error != null) {
            result.setSuccess(false);
            result.setResult(error);
        } else {
            String number = StringUtils.deleteWhitespace(card.getNumber());
            String token = "card_" + new CreditCardValidator().getType(number) + "_" + StringUtils.right(number, 4)
                    + "_" + card.getExpMonth() + "_" + card.getExpYear();
            SaveCardRequest request = new SaveCardRequest.Builder(config.getAppDbId(),
                    SnappiiApplication.getInstance().getUserInfo().getID())
                    .setToken(token)
                    .build();
            SyncCallResult callResult = getRequestor().saveCard(request);
            result.setSuccess(!callResult.hasError());
            result.setResult(callResult.hasError() ? callResult.errorMessage : null);
        }
        setSuccessfullyFinished(result.isSuccess());
        setActionResult(result);
    }
}
