/*
 * Covers the comments screen: opening it from a feed post lists that post's comments, an empty
 * text sends nothing, a new comment reaches the server, and a failed send shows an error dialog.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.PostComunidad;

import static com.zalrira.zalrira.ComunidadZALRIRA.ComunidadFragmentTest.feed;
import static com.zalrira.zalrira.ComunidadZALRIRA.ComunidadFragmentTest.list;
import static com.zalrira.zalrira.ComunidadZALRIRA.ComunidadFragmentTest.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.zalrira.zalrira.NavigationDrawer;
import com.zalrira.zalrira.R;
import com.zalrira.zalrira.ScreenTestBase;
import com.zalrira.zalrira.stubs.RestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

public class CommentActivityTest extends ScreenTestBase {

    @Test
    public void listsThePostsCommentsAndSendsANewOne() throws Exception {
        NavigationDrawer drawer = feed();
        // Row 0 is post 3, the same post the like test changes; its comments button starts
        // CommentActivity with that post's comments.
        row(list(drawer), 0).findViewById(R.id.imagebutton_comments).performClick();
        CommentActivity screen = launch(CommentActivity.class, started(drawer));
        RecyclerView list = screen.findViewById(R.id.recycle_comment);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1\nMuy útil, gracias.\n2024-06-03 10:30:00\n", texts(row(list, 0)));

        EditText text = screen.findViewById(R.id.edittext_comment);
        // The first click comes with an empty field and must send nothing.
        screen.findViewById(R.id.button_send_comment).performClick();
        text.setText("Lo pruebo hoy");
        screen.findViewById(R.id.button_send_comment).performClick();
        // The field is cleared once the comment is sent, so waiting for zero length waits for the
        // request.
        waitFor(() -> text.length() == 0);
        // the empty text sent nothing, the comment reached post 3
        assertEquals(1, RestServer.requests().stream().filter(r -> r.contains("comment-insert")).count());
        // The new comment follows the existing one, at index 1, stored with the signed-in user's
        // id "1".
        JSONObject sent = post("3").getJSONArray("post_comments").getJSONObject(1);
        assertEquals("Lo pruebo hoy", sent.getString("description"));
        assertEquals("1", sent.getString("id_user"));
    }

    @Test
    public void aFailedSendShowsTheError() throws Exception {
        CommentActivity screen = launch(CommentActivity.class, new Intent(app, CommentActivity.class)
                .putExtra("idpost", "3").putParcelableArrayListExtra("comments", new ArrayList<Comments>()));
        // The server goes down after launch, so only the send fails.
        serverDown();
        ((EditText) screen.findViewById(R.id.edittext_comment)).setText("Lo pruebo hoy");
        screen.findViewById(R.id.button_send_comment).performClick();
        // Waits until the progress dialog has given way to the error alert before reading it.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error: 904", shadowOf(alert).getTitle().toString());
        assertEquals("Se ha producido un error al establecer comunicación con el servidor, revise que tenga acceso a internet o inténtelo más tarde.",
                shadowOf(alert).getMessage().toString());
    }
}
