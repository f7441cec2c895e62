/*
 * Checks that pressing Continue on the about screen stores "COUNT" as 1 and starts Devs next.
 */
package com.zalrira.zalrira;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutUsActivityTest extends ScreenTestBase {

    @Test
    public void continueCountsAndOpensTheChooser() {
        AboutUsActivity about = launch(AboutUsActivity.class);
        about.findViewById(R.id.btn_continue).performClick();

        // The default of 0 makes a missing count fail the test.
        assertEquals(1, prefs().getInt("COUNT", 0));
        assertEquals(Devs.class.getName(), started(about).getComponent().getClassName());
    }
}
