/*
 * Clicks the contact screen's three buttons and checks the intent each one starts. Robolectric
 * queues started activities, and every started() call takes the next one off that queue, so the
 * assertions must run in click order.
 */
package com.zalrira.zalrira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class ContactTest extends ScreenTestBase {

    @Test
    public void dialsBothNumbersAndOffersTheEmailApps() {
        Contact contact = launch(Contact.class);
        contact.findViewById(R.id.btn_phone_1122).performClick();
        assertDial("tel:5550000001", started(contact));
        contact.findViewById(R.id.btn_phone_8100).performClick();
        assertDial("tel:5550000002", started(contact));

        contact.findViewById(R.id.btn_email).performClick();
        Intent chooser = started(contact);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, so the recipient list is checked
        // on the inner intent, not on the chooser.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"info@company.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /**
     * Expects ACTION_DIAL, which opens the dialer with the number filled in rather than placing
     * the call.
     */
    private static void assertDial(String number, Intent dial) {
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(number, dial.getDataString());
    }
}
