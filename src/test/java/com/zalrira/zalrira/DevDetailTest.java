/*
 * Drives the development detail screen, which gets its content from the DATA preference. That
 * preference holds one of three things: the JSON the developments list cached on its own load,
 * nothing at all, or a hand-written object. Each test waits for the expandable list's adapter,
 * then reads the groups as section titles and the children as section items. The map and contact
 * buttons are checked through the intents they start.
 */
package com.zalrira.zalrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zalrira.zalrira.Fragments.DevsFragmentTest;

import org.junit.Test;

public class DevDetailTest extends ScreenTestBase {

    @Test
    public void showsTheChosenDevelopmentFromTheListsCacheWithMapAndContact() throws Exception {
        // Company 1 gives the drawer a list to load, and that load leaves the cache the detail
        // screen then reads.
        prefs().edit().putString("COMPANY", "1").commit();
        NavigationDrawer drawer = launch(NavigationDrawer.class);
        ListView list = DevsFragmentTest.list(drawer);
        list.getAdapter().getView(0, null, list).performClick();
        // The detail screen is launched with the very intent the row click started, so it carries
        // that row's ID extra.
        DevDetail detail = launch(DevDetail.class, started(drawer));

        ExpandableListAdapter sections = sections(detail);
        assertEquals(2, sections.getGroupCount());
        assertEquals("Descripción", sections.getGroup(0));
        assertEquals("Galería", sections.getGroup(1));
        assertTrue(texts(sections.getChildView(0, 1, false, null, null)).contains("Tres recámaras"));
        assertEquals(2, sections.getChildrenCount(1));

        detail.findViewById(R.id.fab_map).performClick();
        // The map button is expected to build a maps search URL from the development's latitude
        // and longitude, joined by a comma.
        assertEquals("https://www.google.com/maps/search/?api=1&query=20.6736,-103.3440",
                started(detail).getDataString());
        detail.findViewById(R.id.fab_contact).performClick();
        assertEquals(Contact.class.getName(), started(detail).getComponent().getClassName());
    }

    @Test
    public void nothingCachedShowsNoItems() throws Exception {
        // With no cached JSON the screen must still set an adapter, only an empty one. Otherwise
        // sections() would time out instead of the count failing.
        prefs().edit().remove("DATA").commit();
        DevDetail detail = launch(DevDetail.class, new Intent(app, DevDetail.class).putExtra("ID", "1"));
        assertEquals(0, sections(detail).getGroupCount());
    }

    @Test
    public void sectionsOutOfOrderKeepTheirOwnItems() throws Exception {
        // Items arrive as section 2 and then section 0. The expected groups follow that arrival
        // order, not the section numbers, and each group holds only its own item.
        prefs().edit().putString("DATA", "{\"object\":[{\"id\":\"7\",\"name\":\"Casa Sur\",\"src_img_logo\":\"\","
                + "\"latitud\":\"0\",\"longitud\":\"0\",\"direccion\":\"\",\"detail\":["
                + item("2", "Planos", "Dos niveles") + "," + item("0", "Descripción", "Casa de tres recámaras") + "]}]}").commit();
        ExpandableListAdapter sections = sections(launch(DevDetail.class, new Intent(app, DevDetail.class).putExtra("ID", "7")));
        assertEquals("Planos", sections.getGroup(0));
        assertTrue(texts(sections.getChildView(0, 0, false, null, null)).contains("Dos niveles"));
        assertEquals("Descripción", sections.getGroup(1));
        assertTrue(texts(sections.getChildView(1, 0, false, null, null)).contains("Casa de tres recámaras"));
    }

    /**
     * Builds one detail item with type 1 and empty title and media fields. The text is spliced in
     * unescaped, so it must not contain quotes or backslashes.
     */
    private static String item(String section, String name, String text) {
        return "{\"type\":\"1\",\"title\":\"\",\"text\":\"" + text + "\",\"src_img\":\"\",\"src_youtube\":\"\","
                + "\"section\":\"" + section + "\",\"section_name\":\"" + name + "\"}";
    }

    /**
     * The adapter may be set after launch returns, so this polls until it is present and returns
     * it.
     */
    private static ExpandableListAdapter sections(DevDetail detail) throws Exception {
        ExpandableListView list = detail.findViewById(R.id.list_dev_detail);
        waitFor(() -> list.getExpandableListAdapter() != null);
        return list.getExpandableListAdapter();
    }
}
