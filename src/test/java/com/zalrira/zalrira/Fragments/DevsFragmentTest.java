/*
 * Tests the developments list inside the drawer against the REST server the tests run. The COMPANY
 * preference picks which developments are listed, and a row click starts the detail screen with
 * that row's ID. With no network, the list is built from what the last online load cached.
 */
package com.zalrira.zalrira.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrira.zalrira.DevDetail;
import com.zalrira.zalrira.NavigationDrawer;
import com.zalrira.zalrira.R;
import com.zalrira.zalrira.ScreenTestBase;
import com.zalrira.zalrira.stubs.RestServer;

import org.junit.Test;

public class DevsFragmentTest extends ScreenTestBase {

    @Test
    public void listsTheCompanysDevelopmentsAndARowOpensItsDetail() throws Exception {
        prefs().edit().putString("COMPANY", "2").commit();
        NavigationDrawer drawer = launch(NavigationDrawer.class);
        ListView list = list(drawer);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Torre Mirador", name(list, 0));

        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = started(drawer);
        assertEquals(DevDetail.class.getName(), detail.getComponent().getClassName());
        // Row 0 carries the string "2" as its ID, which is not the row position.
        assertEquals("2", detail.getStringExtra("ID"));
    }

    @Test
    public void offlineListsFromTheCacheTheLastLoadWrote() throws Exception {
        prefs().edit().putString("COMPANY", "2").commit();
        // This first, online launch only lets company 2's load finish and write the cache. Its
        // list is thrown away.
        list(launch(NavigationDrawer.class));
        // A null active network is what the next launch must treat as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Company 1 is asked for only after going offline and still gets its development. The
        // single cached response therefore has to cover both companies.
        prefs().edit().putString("COMPANY", "1").commit();

        ListView list = list(launch(NavigationDrawer.class));
        assertEquals("Residencial Los Álamos", name(list, 0));
        // One dev-posts request in all: the offline launch read the cache instead of the server.
        assertEquals(1, RestServer.requests().stream().filter(r -> r.endsWith("dev-posts")).count());
    }

    /** The developments list once its load has ended. */
    public static ListView list(NavigationDrawer drawer) throws Exception {
        waitFor(() -> ((ListView) drawer.findViewById(R.id.lv_devs)).getAdapter() != null);
        return drawer.findViewById(R.id.lv_devs);
    }

    /**
     * Binds row i through the adapter to read its name, with no layout pass of the list.
     */
    private static String name(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_dev_name)).getText().toString();
    }
}
