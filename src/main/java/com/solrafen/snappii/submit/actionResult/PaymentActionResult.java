package com.solrafen.snappii.submit.actionResult;

public class PaymentActionResult extends ActionResult {
}
