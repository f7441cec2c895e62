/*
 * Tests the profile screen in the drawer. It checks the session's name, surname and email as
 * visible text, then password changes, comparing each result dialog by title and message. change()
 * fills both fields, taps save and waits past the progress dialog for the next alert. The server's
 * request log then shows which calls were made and over which scheme.
 */
package com.zalrira.zalrira.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.zalrira.zalrira.NavigationDrawer;
import com.zalrira.zalrira.NavigationDrawerTest;
import com.zalrira.zalrira.R;
import com.zalrira.zalrira.ScreenTestBase;
import com.zalrira.zalrira.stubs.RestServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProfileFragmentTest extends ScreenTestBase {

    @Test
    public void showsTheSessionAndChangesThePasswordOnlyWithTheRightOldOne() throws Exception {
        View profile = profile();
        assertTrue(texts(profile).startsWith("Nombre: Ana\nApellido: López\nCorreo: " + ANA + "\n"));

        // Titles are compared exactly, trailing space included.
        assertAlert("Aviso ", "La contraseña se cambió correctamente.", change(profile, "secreta1", "nueva123"));
        // A successful change is expected to clear the new-password field.
        assertEquals("", ((EditText) profile.findViewById(R.id.et_new_password)).getText().toString());
        // The first change made "nueva123" current, so giving "secreta1" again as the old password
        // is expected to fail.
        assertAlert("Error: 910", "La contraseña actual no es correcta.", change(profile, "secreta1", "otra"));
        // Using the first change's new password as the old one succeeds, which proves the first
        // change really took effect.
        assertAlert("Aviso ", "La contraseña se cambió correctamente.", change(profile, "nueva123", "otra"));
        // the passwords went over https only
        assertEquals(3, RestServer.requests().stream().filter(r -> r.contains("change-password")).count());
        // All three calls, the failed one included, must be POSTs over https to the
        // change-password path. The count above also matches calls made over any other scheme.
        assertEquals(3, RestServer.requests().stream().filter(r -> r.startsWith("https POST /~appuser/api/change-password")).count());
    }

    @Test
    public void anotherSignInOnlyGetsTheNotice() throws Exception {
        // With LOG holding "google", the save tap is expected to show only a notice and send
        // nothing.
        prefs().edit().putString("LOG", "google").commit();
        View profile = profile();
        profile.findViewById(R.id.btn_save).performClick();
        assertAlert("AVISO ", "No puede cambiar contraseña ya que usted ha iniciado sesión con google",
                ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(RestServer.requests().toString().contains("change-password"));
    }

    private View profile() throws Exception {
        // Company 1 is set before the drawer launches. The profile is then reached through the
        // drawer menu, as a user would.
        prefs().edit().putString("COMPANY", "1").commit();
        return NavigationDrawerTest.open(launch(NavigationDrawer.class), R.id.nav_profile).getView();
    }

    private static AlertDialog change(View profile, String old, String password) throws Exception {
        // Remembers the current dialog so the wait can tell a new alert from the old one.
        // Otherwise the previous result would satisfy the wait at once.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) profile.findViewById(R.id.et_password)).setText(old);
        ((EditText) profile.findViewById(R.id.et_new_password)).setText(password);
        profile.findViewById(R.id.btn_save).performClick();
        // ProgressDialog is an AlertDialog subclass, so without this check the in-flight spinner
        // would be taken for the result.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertAlert(String title, String message, AlertDialog alert) {
        assertTrue(alert.isShowing());
        assertEquals(title, shadowOf(alert).getTitle().toString());
        assertEquals(message, shadowOf(alert).getMessage().toString());
    }
}
