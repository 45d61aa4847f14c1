package com.solrafen.snappii.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** What a scanned code's content reads as (the details view's text) and the fields its actions take. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeUtilsTest {

    @Test
    public void contactsAndEventsAreReadFieldByField() {
        String vCard = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;John;;;\r\nORG:Acme\r\nTEL;TYPE=CELL:+1 555 0100\r\n"
                + "TEL;TYPE=WORK:+1 555 0199\r\nEMAIL:john@acme.test\r\nEND:VCARD";
        Map<String, String> card = QRCodeUtils.parseContent(vCard);
        assertEquals("Doe John", card.get("N"));
        assertEquals("+1 555 0100, +1 555 0199", card.get("TEL"));
        assertEquals("<b>Name:</b> Doe John<br/><b>Company:</b> Acme<br/><b>Phone Number:</b> +1 555 0100, +1 555 0199<br/>"
                + "<b>Email Address:</b> john@acme.test<br/>", QRCodeUtils.toString(vCard));
        assertEquals("Doe,John", QRCodeUtils.parseContent("MECARD:N:Doe,John;TEL:5550100;;").get("N"));

        // an all-day event has dates alone; a timed one has date and time (the calendar action's two formats)
        Map<String, String> allDay = QRCodeUtils.parseContent("BEGIN:VEVENT\nSUMMARY:Fair\nDTSTART;VALUE=DATE:20240301\nDTEND;VALUE=DATE:20240302\nEND:VEVENT");
        assertEquals("true", allDay.get("allDays"));
        assertEquals("20240301", allDay.get("DTSTART"));
        assertEquals("false", QRCodeUtils.parseContent("BEGIN:VEVENT\nDTSTART:20240301T100000Z\nEND:VEVENT").get("allDays"));
    }

    @Test
    public void phoneGeoAndPlainTextContents() {
        assertEquals("5550100", QRCodeUtils.parseContent("tel:5550100").get("TEL")); // the call action adds "tel:" itself
        assertEquals("<b>Latitude:</b> 40.7<br/><b>Longitude:</b> -74.0<br/>", QRCodeUtils.toString("geo:40.7,-74.0?q=NYC"));
        assertEquals("a &lt;b&gt; &amp; c", QRCodeUtils.toString("a <b> & c")); // shown through Html.fromHtml as typed
        assertEquals("http://x.test/?a=1&amp;b=2", QRCodeUtils.toString("http://x.test/?a=1&b=2"));
    }
}
