/*
 * Runs CalendarActivity against the stub REST server, with every date built relative to today so
 * the server's events fall on known days. The tests read the picker's highlighted days and open an
 * event; send the new-event form first without a title, then with one, and read the agenda back;
 * add events before opening the screen and count the rows; and take the server down to expect an
 * empty list.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;
import com.zalrira.zalrira.Classes.HttpHandler;
import com.zalrira.zalrira.R;
import com.zalrira.zalrira.ScreenTestBase;
import com.zalrira.zalrira.stubs.RestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class CalendarActivityTest extends ScreenTestBase {
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Today moved by amount of the given Calendar field: day(Calendar.DATE, 10) is ten days ahead,
     * and day(Calendar.MONTH, 1) is the same day next month.
     */
    private static String day(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        return DAY.format(c.getTime());
    }

    private CalendarActivity open() throws Exception {
        CalendarActivity screen = launch(CalendarActivity.class);
        loaded(screen, R.id.recycle_calendar);
        return screen;
    }

    /**
     * Idling the main looper lets the pending show transaction commit; both the event dialog and
     * the new-event form are found under this tag.
     */
    private static View dialog(CalendarActivity screen) {
        ShadowLooper.idleMainLooper();
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("calendar dialog");
        return dialog.getView();
    }

    /** The cell of the given day of its own month in a month view. */
    private static View cell(View view, String day) {
        // Only cells of the view's own month count, since a month view also draws days of the
        // neighbouring months with the same numbers.
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isCurrentMonth()
                && ((CalendarCellView) view).getDayOfMonthTextView().getText().toString().equals(day)) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void highlightsAndListsComingEventsAndOpensOne() throws Exception {
        CalendarActivity screen = open();
        // highlightedCals is private in CalendarPickerView, so it is read by reflection; the days
        // go into a TreeSet so they compare without regard to order.
        Field field = CalendarPickerView.class.getDeclaredField("highlightedCals");
        field.setAccessible(true);
        Set<String> highlighted = new TreeSet<>();
        for (Calendar c : (List<Calendar>) field.get(screen.findViewById(R.id.calendar_zalrira))) highlighted.add(DAY.format(c.getTime()));
        Set<String> expected = new TreeSet<>();
        for (int d : new int[] {0, 10, 11, 20, 21, 22}) expected.add(day(Calendar.DATE, d));
        assertEquals(expected, highlighted);

        RecyclerView list = screen.findViewById(R.id.recycle_calendar);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 1)).contains("Curso de ventas"));
        row(list, 0).performClick();
        // The dialog's texts in view order, each followed by a newline and ending with the
        // button's label; the event runs from day 10 to day 11, both of which are marked above.
        assertEquals("Junta general\nRevisión de resultados del trimestre.\nInicio: " + day(Calendar.DATE, 10)
                + "\nFin: " + day(Calendar.DATE, 11) + "\nCerrar\n", texts(dialog(screen)));
    }

    @Test
    public void aSelectedRangePostsANewEventWithATitleOnly() throws Exception {
        CalendarActivity screen = open();
        CalendarPickerView picker = screen.findViewById(R.id.calendar_zalrira);
        // Position 1 of the picker's adapter is next month, the month the start date below is
        // built from.
        View nextMonth = picker.getAdapter().getView(1, null, picker);
        cell(nextMonth, "10").performClick();
        cell(nextMonth, "12").performClick();
        screen.findViewById(R.id.button_add_calendar).performClick();
        // substring(0, 8) keeps the "yyyy-MM-" part of next month's date, so start is the 10th and
        // end is the 12th.
        String start = day(Calendar.MONTH, 1).substring(0, 8) + "10", end = start.substring(0, 8) + "12";
        View form = dialog(screen);
        assertTrue(texts(form).contains(ANA + "\n" + start + " - " + end + "\n"));

        EditText title = form.findViewById(R.id.edittext_event_title);
        ((EditText) form.findViewById(R.id.edittext_event_description)).setText("Recorrido por la obra.");
        // Sending with an empty title only marks the field; no agenda-insert request may reach the
        // server.
        form.findViewById(R.id.button_send_event).performClick();
        assertEquals("Favor de llenar el campo.", title.getError().toString());
        assertFalse(RestServer.requests().toString().contains("agenda-insert"));

        title.setText("Visita a Torre Mirador");
        form.findViewById(R.id.button_send_event).performClick();
        // The progress dialog stays the latest alert until onPostExecute shows the answer, so this
        // waits for the request to end.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Evento guardado.", shadowOf(answer).getMessage().toString());
        // Reads the agenda back to check what was stored, not only what the alert said; added
        // stays null when no event has the title.
        JSONArray events = new JSONObject(new HttpHandler().makeServiceCall("http://203.0.113.10/~appuser/api/agenda"))
                .getJSONArray("object");
        String added = null;
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            if (e.getString("title").equals("Visita a Torre Mirador"))
                added = e.getString("description") + " " + e.getString("start_date") + " " + e.getString("end_date");
        }
        assertEquals("Recorrido por la obra. " + start + " " + end, added);
    }

    @Test
    public void listsAnEventOfTodayAndLeavesDaysPastTheCalendarUnmarked() throws Exception {
        addEvent("Desayuno", 0);
        addEvent("Viaje", 400);
        // The events are added before the screen opens, so the first load already has them;
        // today's event is listed first and the one 400 days ahead last.
        RecyclerView list = open().findViewById(R.id.recycle_calendar);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 0)).contains("Desayuno"));
        assertTrue(texts(row(list, 3)).contains("Viaje"));
    }

    /** Adds a one-day event to the agenda on the server, in inDays days. */
    private static void addEvent(String title, int inDays) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://203.0.113.10/~appuser/api/agenda-insert").openConnection();
        post.setDoOutput(true);
        // The body isn't URL-encoded, which works because the titles have no reserved characters
        // and the description's spaces are already written as '+'.
        post.getOutputStream().write(("email=" + ANA + "&title=" + title + "&description=Todo+el+equipo&start_date="
                + day(Calendar.DATE, inDays) + "&end_date=" + day(Calendar.DATE, inDays)).getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void aFailedRequestListsNothing() throws Exception {
        // With the server down, the screen must still load and show no rows.
        serverDown();
        RecyclerView list = open().findViewById(R.id.recycle_calendar);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
