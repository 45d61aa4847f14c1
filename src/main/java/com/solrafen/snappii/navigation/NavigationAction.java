package com.solrafen.snappii.navigation;

/**
 * Why a form is opened (or left): the FormManager puts it in the form's arguments.
 */
public enum NavigationAction {
    DEFAULT,
    CHANGE_TAB,
    NAVIGATION_BUTTON_CLICK,
    ADVANCED_CONTROL_ADD_OR_EDIT,
    ADVANCED_CONTROL_ENTER_DETAIL_VIEW,
    ENTER_TABLE_ADD_FORM,
    ENTER_TABLE_EDIT_FORM,
    ENTER_TABLE_SELECTION,
    DOCUMENT_UPLOAD_PDF_EDIT,
    SELECT_ADDRESS_FROM_LIST,
    SELECT_CREDIT_CARD_FROM_LIST,
    ADD_CREDIT_CARD_FORM,
    NEAR_BY_REVIEW_LIST_ENTER,
    FROM_EXTERNAL_APP
}
