/*
 * Submits the idea form: a missing field gets an error and stops the send, while a full form posts
 * once to the stub server and answers with a success dialog.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.IdeaZALRIRA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.zalrira.zalrira.R;
import com.zalrira.zalrira.ScreenTestBase;
import com.zalrira.zalrira.stubs.RestServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

public class IdeaZALRIRAActivityTest extends ScreenTestBase {

    @Test
    public void anEmptyFieldIsMarkedAndAFullIdeaIsSent() throws Exception {
        IdeaZALRIRAActivity screen = launch(IdeaZALRIRAActivity.class);
        ((EditText) screen.findViewById(R.id.edittext_title)).setText("Comedor");
        ((EditText) screen.findViewById(R.id.edittext_how)).setText("Con mesas");
        ((EditText) screen.findViewById(R.id.edittext_benefit)).setText("Convivencia");
        EditText leader = screen.findViewById(R.id.edittext_leader);
        // Only the leader field is left empty here.
        screen.findViewById(R.id.button_send).performClick();

        assertEquals("Favor de llenar el campo.", leader.getError().toString());
        assertNull(((EditText) screen.findViewById(R.id.edittext_title)).getError());
        // Validation stops the send before any request is made, and the filled fields carry no
        // error.
        assertTrue(RestServer.requests().isEmpty());

        leader.setText("Bruno");
        screen.findViewById(R.id.button_send).performClick();
        // A ProgressDialog is an AlertDialog too, so waiting until the latest one is not a
        // ProgressDialog waits for the answer dialog.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("La información se mando correctamente.", shadowOf(answer).getMessage().toString());
        // The body is form-encoded with the signed-in user's email first: "@" becomes %40 and the
        // space in "Con mesas" becomes "+".
        assertEquals(Collections.singletonList("POST /~example/api/ideas-zalrira email=ana.lopez%40zalrira.example"
                + "&title=Comedor&how=Con+mesas&benefit=Convivencia&leader=Bruno"), RestServer.requests());
    }
}
