package com.zalrira.zalrira.ComunidadZALRIRA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalrira.zalrira.Classes.HttpHandler;
import com.zalrira.zalrira.ComunidadZALRIRA.Calendar.CalendarActivity;
import com.zalrira.zalrira.NavigationDrawer;
import com.zalrira.zalrira.R;
import com.zalrira.zalrira.ScreenTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class ComunidadFragmentTest extends ScreenTestBase {

    /** The drawer opened in community mode, once the feed has its posts. */
    public static NavigationDrawer feed() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("DATA", 0).edit().putBoolean("COMUNIDAD_ZALRIRA", true).commit();
        NavigationDrawer drawer = launch(NavigationDrawer.class);
        loaded(drawer, R.id.listview_comunidad);
        return drawer;
    }

    public static RecyclerView list(Activity feed) {
        return feed.findViewById(R.id.listview_comunidad);
    }

    /** Post id as the server now answers it through the app's HttpHandler. */
    public static JSONObject post(String id) throws Exception {
        JSONArray posts = new JSONObject(new HttpHandler().makeServiceCall("http://203.0.113.10/~appuser/api/blog-posts")).getJSONArray("object");
        for (int i = 0; ; i++) if (posts.getJSONObject(i).getString("id").equals(id)) return posts.getJSONObject(i);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void feedShowsTheThemeAndThePosts() throws Exception {
        NavigationDrawer drawer = feed();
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
        assertEquals("Nolike", row(list, 0).findViewById(R.id.imagebutton_like).getTag());
    }

    @Test
    public void likeThenUnlikeChangesTheCountOnScreenAndOnTheServer() throws Exception {
        View row = row(list(feed()), 0);
        row.findViewById(R.id.imagebutton_like).performClick();
        assertEquals("1", text(row, R.id.textview_like));
        waitFor(() -> post("3").getString("likes").equals("1"));
        assertEquals(ANA, post("3").getJSONArray("post_likes").getJSONObject(0).getString("email"));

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
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.sheet_calendar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CalendarActivity.class.getName(), started(drawer).getComponent().getClassName());
        assertFalse(sheet.isShowing());
    }
}
