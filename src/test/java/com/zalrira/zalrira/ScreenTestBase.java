/*
 * Base for the screen tests. Before each test it resets shared state, and it offers helpers to
 * launch activities, read started intents, bind list rows and dump visible texts. Background work
 * runs on real threads, so waiting means polling: idle the main looper, test a condition, sleep,
 * and give up after a deadline.
 */
package com.zalrira.zalrira;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;
import com.zalrira.zalrira.stubs.RestServer;
import com.zalrira.zalrira.stubs.SignIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * Runs each screen test in the app's host, Robolectric, as the start does: the REST stand-in
 * freshly loaded, Picasso's provider created, the chat database emptied and Ana signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected static final String ANA = "ana.lopez@zalrira.example";
    protected static final String BRUNO = "bruno.diaz@zalrira.example";
    protected static final String CARLA = "carla.ruiz@zalrira.example";

    /**
     * The Robolectric application every test shares; prefs() and launch intents are built on it.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startHost() {
        // Reset follows start so every test begins from the server's initial state; tests that
        // count its requests rely on this.
        RestServer.start();
        RestServer.reset();
        // Picasso takes its context from this provider, so it must exist before any screen loads
        // an image.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zalrira.zalrira.com.squareup.picasso");
        FirebaseDatabase.getInstance().getReference().removeValue();
        // Runs anything the steps above posted to the main looper before the sign-in.
        ShadowLooper.idleMainLooper();
        signIn(ANA);
    }

    protected void signIn(String email) {
        SignIn.signIn(app, email);
    }

    protected SharedPreferences prefs() {
        // Every key the tests seed (COMPANY, LOG, COMUNIDAD_ZALRIRA and the cached DATA JSON)
        // lives in this one private file, named DATA.
        return app.getSharedPreferences("DATA", Context.MODE_PRIVATE);
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist on return. Background loads may still be running.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Points the app's plain HTTP at a closed port: its requests fail as with no server. */
    protected static void serverDown() throws Exception {
        // Binding port 0 lets the system pick a free port; closing it leaves a port nothing
        // listens on.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Only http.proxyPort is set, so https traffic is not redirected.
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
    }

    /** Idles the main looper until the condition holds: AsyncTasks and HTTP run on real threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 15-second deadline is checked only after the condition, so a condition that is
        // already true passes even past it. Each round idles, tests, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** The screen's list once its loading task has handed it its adapter. */
    protected static RecyclerView loaded(Activity screen, int id) throws Exception {
        RecyclerView list = screen.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The activity the screen started last, or null. */
    protected static Intent started(Activity activity) {
        // Robolectric removes the intent it returns. Two calls give two successive starts, and a
        // call with nothing queued gives null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Row i of a list, bound through its adapter as the list binds it on screen. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates a fresh holder for the row's view type instead of asking the list for one. No
        // layout pass is needed, and the row is never attached.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Every shown text below the view, one a line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An INVISIBLE or GONE view skips its whole subtree. The visibility of views above the
        // starting one is not checked.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and EditTexts are TextViews, so their texts count too. Each text ends with a
        // newline; two labels "a" and "b" give "a\nb\n".
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            // Children are visited in index order, which fixes the line order the profile test
            // compares against.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
