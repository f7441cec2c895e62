/*
 * Launches the two web-view screens and compares the last address each WebView was asked to load.
 * Robolectric's WebView shadow records the loadUrl argument instead of fetching the page, so the
 * test needs no server.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.WebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalrira.zalrira.R;
import com.zalrira.zalrira.ScreenTestBase;

import org.junit.Test;

public class WebPagesTest extends ScreenTestBase {

    @Test
    public void ticketsAndOpenmkLoadTheirAddress() {
        WebView tickets = launch(TicketActivity.class).findViewById(R.id.webview_tickets);
        WebView openmk = launch(OPENMKActivity.class).findViewById(R.id.webview_openmk);

        assertEquals("http://support.example:3352/tickets/", shadowOf(tickets).getLastLoadedUrl());
        assertEquals("http://openmk.example/", shadowOf(openmk).getLastLoadedUrl());
    }
}
