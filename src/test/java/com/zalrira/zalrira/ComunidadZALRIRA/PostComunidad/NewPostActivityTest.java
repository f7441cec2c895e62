/*
 * Covers writing a post: both fields are required, the post type follows the radio buttons, a
 * gallery picture is counted, and going back opens the feed with the new posts on top.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.PostComunidad;

import static com.zalrira.zalrira.ComunidadZALRIRA.ComunidadFragmentTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrira.zalrira.NavigationDrawer;
import com.zalrira.zalrira.R;
import com.zalrira.zalrira.ScreenTestBase;
import com.zalrira.zalrira.stubs.RestServer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NewPostActivityTest extends ScreenTestBase {

    /**
     * Fills both fields and saves; the title field is cleared once the post is sent, so waiting
     * for that keeps calls in order, each save finished before the next starts.
     */
    private static void send(NewPostActivity screen, String title, String description) throws Exception {
        EditText titleField = screen.findViewById(R.id.edittext_title_post);
        titleField.setText(title);
        ((EditText) screen.findViewById(R.id.edittext_description_post)).setText(description);
        screen.findViewById(R.id.button_save).performClick();
        waitFor(() -> titleField.length() == 0);
    }

    @Test
    public void postsNeedTitleAndDescriptionFollowTheRadioAndAppearInTheFeed() throws Exception {
        NewPostActivity screen = launch(NewPostActivity.class);
        screen.findViewById(R.id.button_save).performClick();
        // With both fields empty the save marks each of them and sends nothing.
        assertEquals("Favor de llenar el campo.", ((EditText) screen.findViewById(R.id.edittext_title_post)).getError());
        assertEquals("Favor de llenar el campo.", ((EditText) screen.findViewById(R.id.edittext_description_post)).getError());

        send(screen, "Visita de obra", "Recorrido por Los Álamos.");
        screen.findViewById(R.id.r2).performClick(); // "Noticia"
        send(screen, "Nueva oficina", "Abrimos en Zapopan.");
        List<String> sent = RestServer.requests().stream().filter(r -> r.contains("blog-post-insert")).collect(Collectors.toList());
        assertEquals(2, sent.size()); // the empty form sent nothing
        // The post saved before any radio click carries idType=2, the one saved after the r2 click
        // carries idType=1; each assertion prints the request when it fails.
        assertTrue(sent.get(0), sent.get(0).contains("idType=2"));
        assertTrue(sent.get(1), sent.get(1).contains("idType=1"));

        // Going back stores the community flag and starts NavigationDrawer, which the test
        // launches with that intent.
        screen.onBackPressed();
        assertTrue(prefs().getBoolean("COMUNIDAD_ZALRIRA", false));
        NavigationDrawer drawer = launch(NavigationDrawer.class, started(screen));
        RecyclerView feed = loaded(drawer, R.id.listview_comunidad);
        // Five posts: the three from the server plus the two just sent, the later one first, by
        // ANA and with both counters at zero.
        assertEquals(5, feed.getAdapter().getItemCount());
        assertTrue(texts(row(feed, 0)).contains("Ana\n"));
        assertTrue(texts(row(feed, 0)).contains("Nueva oficina\nAbrimos en Zapopan.\n0\n0\n"));
        assertTrue(texts(row(feed, 1)).contains("Visita de obra\n"));
    }

    @Test
    public void aGalleryPictureIsCounted() {
        NewPostActivity screen = launch(NewPostActivity.class);
        // The attach button opens a choice dialog whose item at position 1 starts an ACTION_PICK
        // intent.
        screen.findViewById(R.id.button_attach).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // "Seleccionar de Galeria"
        Intent pick = started(screen);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Robolectric decodes any content uri to a bitmap
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // The result is handed back as if the gallery answered, and the attached-picture count
        // shows 1.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        assertEquals("1", ((TextView) screen.findViewById(R.id.textview_image_list)).getText().toString());
    }
}
