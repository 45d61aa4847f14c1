package com.solrafen.snappii.submit.tasks;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.SyncCallResult;
import com.solrafen.snappii.network.commands.EditCardCommand;
import com.solrafen.snappii.payments.util.CreditCardValidator;
import com.solrafen.snappii.submit.actionResult.ActionResult;
import com.solrafen.snappii.submit.actionResult.PaymentActionResult;
import com.solrafen.snappii.values.SCardInputValue;
import com.solrafen.snappii.values.SFormValue;

/**
 * The "submitEditCard" action: a saved card (the row the form was opened from) gets the form's
 * expiry date.
 */
class EditCardInStripeTask extends FormSubmitTask {

    private final Config config;

    public EditCardInStripeTask(Config config, FormAction action, SFormValue formValue) {
        super(action, formValue);
        this.config = config;
    }

    @Override
    public boolean canRunOffline() {
        return true;
    }

    @Override
    public void run() {
        ActionResult result = new PaymentActionResult();
        result.setActionType(getAction().getActionType());
        SCardInputValue.CreditCard card = AddStripeCardTask.getCard(config, getFormValue());
        DatasourceItem item = getFormValue().getDatasourceItem();
        if (item == null || item.getPrimaryKey() == null) {
            result.setSuccess(false);
            result.setResult("No card to edit");
        } else if (!new CreditCardValidator().isValidExpiryDate(card.getExpMonth(), card.getExpYear())) {
            result.setSuccess(false);
            result.setResult("Your card's expiration date is invalid.");
        } else {
            EditCardCommand command = new EditCardCommand.Builder(config.getAppDbId(),
                    SnappiiApplication.getInstance().getUserInfo().getID(), item.getPrimaryKey())
                    .setExpMonth(card.getExpMonth())
                    .setExpYear(card.getExpYear())
                    .build();
            SyncCallResult callResult = getRequestor().editCard(command);
            result.setSuccess(!callResult.hasError());
            result.setResult(callResult.hasError() ? callResult.errorMessage : null);
        }
        setSuccessfullyFinished(result.isSuccess());
        setActionResult(result);
    }
}
