/*
 * Checks the start screen's three mode buttons and the role-based visibility of the community
 * button. Before each click, choose() seeds COMPANY with "x" and the community flag with the
 * opposite value. A button that left either value alone would therefore fail.
 */
package com.zalrira.zalrira;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class DevsTest extends ScreenTestBase {

    @Test
    public void eachButtonStoresItsModeAndOpensTheDrawer() {
        choose(R.id.ib_residencial, "1", false);
        choose(R.id.ib_desarrollos, "2", false);
        choose(R.id.ib_zalrira_comunity, "1", true);
    }

    @Test
    public void communityButtonOnlyForRolesOneAndTwo() {
        // The two accounts signed in here are expected to differ: the first sees the button, the
        // second has it GONE, not merely invisible.
        signIn(BRUNO);
        assertEquals(View.VISIBLE, launch(Devs.class).findViewById(R.id.ib_zalrira_comunity).getVisibility());
        signIn(CARLA);
        assertEquals(View.GONE, launch(Devs.class).findViewById(R.id.ib_zalrira_comunity).getVisibility());
    }

    private void choose(int button, String company, boolean community) {
        prefs().edit().putString("COMPANY", "x").putBoolean("COMUNIDAD_ZALRIRA", !community).commit();
        Devs devs = launch(Devs.class);
        devs.findViewById(button).performClick();
        assertEquals(company, prefs().getString("COMPANY", ""));
        // The default passed to getBoolean is also the opposite value, so a missing key cannot
        // match by accident.
        assertEquals(community, prefs().getBoolean("COMUNIDAD_ZALRIRA", !community));
        assertEquals(NavigationDrawer.class.getName(), started(devs).getComponent().getClassName());
    }
}
