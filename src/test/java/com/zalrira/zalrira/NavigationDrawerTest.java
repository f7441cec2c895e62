/*
 * Tests the drawer screen. The COMUNIDAD_ZALRIRA preference decides which fragment fills
 * content_frame and which title is shown, and menu items swap that fragment. shown() and open()
 * are shared with other tests so they reach a fragment only after its loading dialog is gone.
 */
package com.zalrira.zalrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import com.zalrira.zalrira.ComunidadZALRIRA.ComunidadFragment;
import com.zalrira.zalrira.Fragments.DevsFragment;
import com.zalrira.zalrira.Fragments.ProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class NavigationDrawerTest extends ScreenTestBase {

    @Test
    public void opensOnTheListOrTheFeedByMode() throws Exception {
        // With the flag false, the developments list and its title are expected. Company 1 gives
        // that list something to load.
        prefs().edit().putString("COMPANY", "1").putBoolean("COMUNIDAD_ZALRIRA", false).commit();
        NavigationDrawer list = launch(NavigationDrawer.class);
        assertTrue(shown(list) instanceof DevsFragment);
        assertEquals("Desarrollos", list.getTitle().toString());

        // A second activity launched after the flag changes is expected to show the feed, so the
        // flag is read on every launch.
        prefs().edit().putBoolean("COMUNIDAD_ZALRIRA", true).commit();
        NavigationDrawer feed = launch(NavigationDrawer.class);
        assertTrue(shown(feed) instanceof ComunidadFragment);
        assertEquals("Comunidad", feed.getTitle().toString());
    }

    @Test
    public void menuReachesAboutUsProfileAndTheFirstScreen() throws Exception {
        prefs().edit().putBoolean("COMUNIDAD_ZALRIRA", true).commit();
        NavigationDrawer drawer = launch(NavigationDrawer.class);
        assertTrue(texts(open(drawer, R.id.nav_about_us).getView()).contains("Somos una empresa inmobiliaria"));
        assertTrue(open(drawer, R.id.nav_profile) instanceof ProfileFragment);
        // With the community flag set, nav_first is expected to lead back to the feed.
        assertTrue(open(drawer, R.id.nav_first) instanceof ComunidadFragment);
    }

    /** The fragment shown, once its loading dialog (which blocks the screen) is gone. */
    public static Fragment shown(NavigationDrawer drawer) throws Exception {
        // Passes both when no dialog was ever shown (null) and when the latest one has been
        // dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Picks a drawer menu item as a tap on it does. */
    public static Fragment open(NavigationDrawer drawer, int item) throws Exception {
        // Waits first so the menu action does not run while a loading dialog still covers the
        // screen.
        shown(drawer);
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Runs the fragment transaction the menu handler posted to the main looper; only then is
        // the new fragment in place.
        ShadowLooper.idleMainLooper();
        return shown(drawer);
    }
}
