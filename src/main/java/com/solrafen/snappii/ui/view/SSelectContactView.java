/*
 * Fills other form fields from a contact the user picked in the device address book. When a result
 * arrives, onActivityResult checks that it belongs to this button's control id and succeeded, then
 * pickContact reads the chosen contact through several ContactsContract queries into a map from
 * placeholder keys such as "<personCity>" to text. Each field configured on the
 * SelectContactButton names a target control id and a formula. The formula is looked up in that
 * map and the text is written into the matching view from the list given by setViews. That list is
 * dropped after each result that fills fields or belongs to another control, so setViews must be
 * called again before the next pick.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.solrafen.snappii.config.controls.SelectContactButton;
import com.solrafen.snappii.values.SValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SSelectContactView extends SCustomButtonView implements WaitActivityResult {

    /**
     * Raw list of candidate target views. Each element is cast to SView when results are applied,
     * and the field is reset to null after a foreign result or after fields are filled.
     */
    private List views;

    public SSelectContactView(Context context, SelectContactButton config) {
        super(context, config);
    }

    /**
     * Returns null only when there is no context. Otherwise it returns a map, which may be empty
     * or partial: any exception, such as a result with no Uri, is logged and the keys gathered so
     * far are kept. Every cursor that was opened is closed in the finally block, whichever path is
     * taken.
     */
    private Map<String, String> pickContact(Intent data) {
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        final Map<String, String> contact = new HashMap<>();
        final String personId;
        Cursor contactCursor = null;
        Cursor phones = null;
        Cursor emails = null;
        Cursor addresses = null;
        Cursor names = null;
        Cursor organization = null;
        Cursor website = null;
        try {
            Uri contactData = data.getData();
            // The last segment of the picked contact Uri is used as the CONTACT_ID argument for
            // every Data, Phone, Email and Postal query below.
            personId = contactData.getLastPathSegment();
            contactCursor = context.getContentResolver().query(contactData, null, null, null, null);
            // An empty contact row ends early with an empty map; the finally block still closes
            // this cursor.
            if (!contactCursor.moveToFirst()) {
                return contact;
            }

            organization = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + " =? AND " + ContactsContract.Data.MIMETYPE + "= ?",
                    new String[]{personId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null);
            // Only the first organization row is read; any further rows are ignored, as with
            // website, email and postal address below.
            if (organization.moveToNext()) {
                contact.put("<personOrganization>", organization.getString(organization.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)));
            }
            names = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + " =? AND " + ContactsContract.Data.MIMETYPE + "= ?",
                    new String[]{personId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);
            // Unlike the single-row lookups, this loops over every name row. When several exist,
            // the last row's given, middle and family names win because put overwrites.
            while (names.moveToNext()) {
                contact.put("<personFirstName>", names.getString(names.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
                contact.put("<personMiddleName>", names.getString(names.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)));
                contact.put("<personLastName>", names.getString(names.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
            }
            website = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + " =? AND " + ContactsContract.Data.MIMETYPE + "= ?",
                    new String[]{personId, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE}, null);
            if (website.moveToNext()) {
                contact.put("<personHomePage>", website.getString(website.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL)));
            }
            String hasPhone = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
            // HAS_PHONE_NUMBER is read as text and must equal "1"; otherwise no phone cursor is
            // opened and no phone keys are added.
            if (hasPhone.equals("1")) {
                // You know it has a number so now query it like this
                phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{personId}, null);
                while (phones.moveToNext()) {
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    String key = null;
                    // Types map to three keys, and all three fax types share <personFaxNumber>.
                    // Custom, main, other, company main and any unlisted type leave key null and
                    // are skipped. Because put overwrites, the last row of a type wins: home
                    // "111", mobile "222", then home "333" gives <personPhoneNumber>=333 and
                    // <personMobilePhoneNumber>=222.
                    switch (type) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            key = "<personPhoneNumber>";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            key = "<personMobilePhoneNumber>";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                        case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                            key = "<personFaxNumber>";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                        case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                        case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                        default:
                            break;
                    }
                    if (null != key) {
                        contact.put(key, phoneNumber);
                    }
                }
            }
            // Get Email
            emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{personId}, null);
            if (emails.moveToNext()) {
                contact.put("<personEmail>",
                        emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
            }
            // Get Postal Address
            addresses = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", new String[]{personId}, null);
            // Street, city and country all come from the first postal row only, so they describe
            // the same address.
            if (addresses.moveToNext()) {
                contact.put("<personStreetAddress>", addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
                contact.put("<personCity>", addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
                contact.put("<personCountry>", addresses.getString(addresses.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)));
            }
        } catch (Exception e) {
            Timber.e(e.toString());
        } finally {
            if (null != contactCursor) {
                contactCursor.close();
            }
            if (null != phones) {
                phones.close();
            }
            if (null != emails) {
                emails.close();
            }
            if (null != addresses) {
                addresses.close();
            }
            if (null != names) {
                names.close();
            }
            if (null != organization) {
                organization.close();
            }
            if (null != website) {
                website.close();
            }
        }
        return contact;
    }


    /**
     * Returns false for a result aimed at another control and after fields are filled. Returns
     * true, keeping views, when the result code is not OK, no contact map could be built, or no
     * target views were set.
     */
    @Override
    public boolean onActivityResult(SBundle contactData) {
        // если текущее view не ожидает этих данных, то выходим, ничего не говоря
        if (!getControlId().equals(contactData.getControlId())) {
            views = null;
            return false;
        }

        if (contactData.getResultCode() != Activity.RESULT_OK) {
            return true;
        }

        Map<String, String> contact = pickContact(contactData.getData());

        if (null == contact) {
            return true;
        }

        if (null == views) {
            return true;
        }

        // For each configured field, only the first view whose control id equals the field id
        // receives a value. A formula with no entry in the map sets a null text value. Example: a
        // field with id "f1" and formula "<personCity>" copies the first postal row's city into
        // view "f1".
        List<SelectContactButton.FieldValue> fieldsList = ((SelectContactButton) getControl()).getFields();
        for (SelectContactButton.FieldValue fieldValue : fieldsList) {
            for (Object view : views) {
                SView sview = (SView) view;
                if (fieldValue.getFieldId().equals(sview.getControlId())) {
                    SValue value = new SValue();
                    value.setTextValue(contact.get(fieldValue.getFormula()));
                    sview.setValue(value);
                    break;
                }
            }
        }


        views = null;
        return false;
    }

    public void setViews(List<SView> views) {
        this.views = views;
    }
}
