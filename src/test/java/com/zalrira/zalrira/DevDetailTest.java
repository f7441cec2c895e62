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
        prefs().edit().putString("COMPANY", "1").commit();
        NavigationDrawer drawer = launch(NavigationDrawer.class);
        ListView list = DevsFragmentTest.list(drawer);
        list.getAdapter().getView(0, null, list).performClick();
        DevDetail detail = launch(DevDetail.class, started(drawer));

        ExpandableListAdapter sections = sections(detail);
        assertEquals(2, sections.getGroupCount());
        assertEquals("Descripción", sections.getGroup(0));
        assertEquals("Galería", sections.getGroup(1));
        assertTrue(texts(sections.getChildView(0, 1, false, null, null)).contains("Tres recámaras"));
        assertEquals(2, sections.getChildrenCount(1));

        detail.findViewById(R.id.fab_map).performClick();
        assertEquals("https://www.google.com/maps/search/?api=1&query=20.6736,-103.3440",
                started(detail).getDataString());
        detail.findViewById(R.id.fab_contact).performClick();
        assertEquals(Contact.class.getName(), started(detail).getComponent().getClassName());
    }

    @Test
    public void nothingCachedShowsNoItems() throws Exception {
        prefs().edit().remove("DATA").commit();
        DevDetail detail = launch(DevDetail.class, new Intent(app, DevDetail.class).putExtra("ID", "1"));
        assertEquals(0, sections(detail).getGroupCount());
    }

    private static ExpandableListAdapter sections(DevDetail detail) throws Exception {
        ExpandableListView list = detail.findViewById(R.id.list_dev_detail);
        waitFor(() -> list.getExpandableListAdapter() != null);
        return list.getExpandableListAdapter();
    }
}
