/*
 * Opens the information screen and checks its action bar title and that the page text starts with
 * MISIÓN.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.IdZalrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrira.zalrira.ScreenTestBase;

import org.junit.Test;

public class IdZalriraActivityTest extends ScreenTestBase {

    @Test
    public void showsTheInformationPage() {
        IdZalriraActivity screen = launch(IdZalriraActivity.class);

        assertEquals("INFORMACIÓN ZALRIRA", screen.getSupportActionBar().getTitle());
        assertTrue(texts(screen.findViewById(android.R.id.content)).startsWith("MISIÓN"));
    }
}
