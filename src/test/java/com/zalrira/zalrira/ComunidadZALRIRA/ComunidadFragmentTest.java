/*
 * Exercises the community feed shown in NavigationDrawer against the stub REST server: the posts
 * it lists, likes, the bottom menu, row recycling and the fragment's lifecycle. feed opens the
 * drawer in community mode and waits for the list, while post re-reads one post from the server so
 * a test can check what a click stored. Other test classes reuse feed, list and post, so changing
 * them changes those tests too.
 */
package com.zalrira.zalrira.ComunidadZALRIRA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrira.zalrira.Classes.HttpHandler;
import com.zalrira.zalrira.ComunidadZALRIRA.Calendar.CalendarActivity;
import com.zalrira.zalrira.ComunidadZALRIRA.PostComunidad.PostComunidad;
import com.zalrira.zalrira.ComunidadZALRIRA.PostComunidad.UserPost;
import com.zalrira.zalrira.NavigationDrawer;
import com.zalrira.zalrira.R;
import com.zalrira.zalrira.ScreenTestBase;
import com.zalrira.zalrira.stubs.RestServer;
import com.xwray.groupie.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

public class ComunidadFragmentTest extends ScreenTestBase {

    /** The drawer opened in community mode, once the feed has its posts. */
    public static NavigationDrawer feed() throws Exception {
        // The COMUNIDAD_ZALRIRA flag in the DATA preferences selects the community screen; commit
        // stores it before the activity reads it at launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("DATA", Context.MODE_PRIVATE).edit().putBoolean("COMUNIDAD_ZALRIRA", true).commit();
        NavigationDrawer drawer = launch(NavigationDrawer.class);
        // Waits until the feed list has its rows, so callers can read them straight away.
        loaded(drawer, R.id.listview_comunidad);
        return drawer;
    }

    public static RecyclerView list(Activity feed) {
        return feed.findViewById(R.id.listview_comunidad);
    }

    /** Post id as the server now answers it through the app's HttpHandler. */
    public static JSONObject post(String id) throws Exception {
        // Goes through HttpHandler rather than the screen, so the result is the server's current
        // state, not what the list shows.
        JSONArray posts = new JSONObject(new HttpHandler().makeServiceCall("http://203.0.113.10/~appuser/api/blog-posts")).getJSONArray("object");
        // There is no end condition: an id missing from the array runs past its end, where
        // getJSONObject throws JSONException and the test fails.
        for (int i = 0; ; i++) if (posts.getJSONObject(i).getString("id").equals(id)) return posts.getJSONObject(i);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsTheThemeAndThePosts() throws Exception {
        NavigationDrawer drawer = feed();
        // Title and text sit outside the list, so they are looked up from the list's root view.
        assertEquals("Bienvenidos a Comunidad ZALRIRA", text(list(drawer).getRootView(), R.id.textview_title_dg));
        assertEquals("Comparte noticias y logros con todo el equipo.", text(list(drawer).getRootView(), R.id.textview_text_dg));
        RecyclerView list = list(drawer);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Carla\n2024-06-03 09:05:00\nNuevo sistema de tickets\nYa pueden levantar sus solicitudes de soporte desde la app.\n0\n1\n",
                texts(row(list, 0)));
        assertEquals("Ana\n2024-05-20 10:15:00\nInauguración de Torre Mirador\nGracias a todos por hacerlo posible.\nGalería\nVer imágenes\n2\n1\n",
                texts(row(list, 2)));
        // Ana's own like is marked
        assertEquals("like", row(list, 1).findViewById(R.id.imagebutton_like).getTag());
        // Row 0's post has no like from ANA yet; clicking it in the next test is what adds one.
        assertEquals("Nolike", row(list, 0).findViewById(R.id.imagebutton_like).getTag());
    }

    @Test
    public void likeThenUnlikeChangesTheCountOnScreenAndOnTheServer() throws Exception {
        View row = row(list(feed()), 0);
        row.findViewById(R.id.imagebutton_like).performClick();
        // Row 0 is post 3; the count changes on screen at once, while the server is updated in the
        // background, so waitFor polls post("3") until it agrees.
        assertEquals("1", text(row, R.id.textview_like));
        waitFor(() -> post("3").getString("likes").equals("1"));
        assertEquals(ANA, post("3").getJSONArray("post_likes").getJSONObject(0).getString("email"));

        // A second click on the same row takes the like back, to zero on screen and on the server.
        row.findViewById(R.id.imagebutton_like).performClick();
        assertEquals("0", text(row, R.id.textview_like));
        waitFor(() -> post("3").getString("likes").equals("0"));
        // the like task gives back the server's message
        assertEquals("Te gusta la publicación.", new ComunidadFragment.postLike("3", ANA).execute().get());
    }

    @Test
    public void menuOpensASection() throws Exception {
        NavigationDrawer drawer = feed();
        drawer.findViewById(R.id.btn_bottom_menu).performClick();
        ShadowLooper.idleMainLooper();
        // The bottom menu is a dialog; its calendar entry must start CalendarActivity and dismiss
        // the sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.sheet_calendar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CalendarActivity.class.getName(), started(drawer).getComponent().getClassName());
        assertFalse(sheet.isShowing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledRowShowsOnlyItsOwnPost() throws Exception {
        NavigationDrawer drawer = feed();
        RecyclerView list = list(drawer);
        RecyclerView.Adapter<ViewHolder> adapter = list.getAdapter();
        ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 1);
        // One holder is bound to row 1, whose post ANA liked, then to row 0, so whatever row 1 set
        // must be replaced by the thumbs_up background.
        adapter.bindViewHolder(holder, 0);
        View like = holder.itemView.findViewById(R.id.imagebutton_like);
        assertEquals(R.drawable.thumbs_up, shadowOf(like.getBackground()).getCreatedFromResId());

        // a post whose picture list came empty shows no gallery
        adapter.bindViewHolder(holder, 2);
        PostComunidad post = new PostComunidad("9", "Aviso", "Sin fotos", "1", "1", "2024-06-04 08:00:00", "Noticia", "0", "0",
                new UserPost("Ana", "López", "ana.png"), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        // Row 2 has just shown the gallery button, so GONE afterwards proves that the empty
        // picture list hides it.
        new ComunidadFragment.PostItem(post, drawer).bind(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.btn_image_slide).getVisibility());
    }

    @Test
    public void aRecreatedViewListsEachPostOnce() throws Exception {
        NavigationDrawer drawer = feed();
        FragmentManager fragments = drawer.getSupportFragmentManager();
        Fragment feed = fragments.findFragmentById(R.id.content_frame);
        fragments.beginTransaction().detach(feed).commitNow();
        // Detaching and reattaching tears down and rebuilds the fragment's view; the list must
        // still hold three posts, not six.
        fragments.beginTransaction().attach(feed).commitNow();
        assertEquals(3, loaded(drawer, R.id.listview_comunidad).getAdapter().getItemCount());
    }

    @Test
    public void closingTheFeedBeforeItsPostsArrive() throws Exception {
        prefs().edit().putBoolean("COMUNIDAD_ZALRIRA", true).commit();
        synchronized (RestServer.class) { // the server answers only once the screen is gone
            // Holding the RestServer class lock keeps the server from answering until the activity
            // has been paused, stopped and destroyed.
            Robolectric.buildActivity(NavigationDrawer.class).setup().pause().stop().destroy();
        }
        // The latest dialog, shown while loading, must still close once the late answer arrives.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
