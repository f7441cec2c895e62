/*
 * Drives the chat screens for two signed-in accounts against the Firebase Realtime Database client
 * and checks both the stored nodes and what the screens show. Each test builds its state the same
 * way: opening the chat list stores the signed-in user under /users, switchTo swaps the session,
 * and brunoSends has the BRUNO account write to the ANA account from ChatLogActivity. Database
 * reads go through node, which waits on the main looper, so every step that writes or listens is
 * followed by idling that looper before anything is asserted. Each message is kept per side, under
 * /user-messages and /latest-messages with the two keys in either order.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.xwray.groupie.ViewHolder;
import com.zalrira.zalrira.ComunidadZALRIRA.Model.ChatMessage;
import com.zalrira.zalrira.ComunidadZALRIRA.Model.LatestMessagesRow;
import com.zalrira.zalrira.ComunidadZALRIRA.Model.NotificationChat;
import com.zalrira.zalrira.R;
import com.zalrira.zalrira.ScreenTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

public class ChatTest extends ScreenTestBase {
    /**
     * Database keys of the two accounts, used as path segments and as the ids that getUser, the
     * message from/to ids and the latest-message map give back.
     */
    private static final String A = "ana!lopez@zalrira!example", B = "bruno!diaz@zalrira!example";

    /** Reads a node through the database client, as the app does. */
    private static DataSnapshot node(String path) {
        // A one-element array because the anonymous listener can only capture effectively final
        // locals, yet must hand the snapshot back.
        final DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s; }
            public void onCancelled(DatabaseError e) { }
        });
        // The slot is read right after idling the main looper, so the listener must have run by
        // then; if onCancelled is called instead the slot stays null and read fails with a
        // NullPointerException.
        ShadowLooper.idleMainLooper();
        return out[0];
    }

    /**
     * A node that does not exist gives null, which the deletion test relies on with Object.class.
     */
    private static <T> T read(String path, Class<T> type) {
        return node(path).getValue(type);
    }

    private static RecyclerView list(LastestMessagerActivity a) {
        // Idles first so the listeners started by the screen have delivered their rows before the
        // list is returned.
        ShadowLooper.idleMainLooper();
        return a.findViewById(R.id.recycle_latest);
    }

    /** Signs out (the session values go) and the next user signs in. */
    private void switchTo(String email) {
        // commit writes synchronously, so none of the previous user's session values are left when
        // signIn runs.
        prefs().edit().clear().commit();
        signIn(email);
    }

    private static void send(ChatLogActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_text)).setText(text);
        chat.findViewById(R.id.btn_send_chatlog).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Ana and Bruno open the chat list; Bruno writes to Ana from the chat. */
    private ChatLogActivity brunoSends(String... texts) {
        // The default ANA account opens the chat list first so its /users record exists; the read
        // below then loads that record as the chat partner.
        list(launch(LastestMessagerActivity.class));
        switchTo(BRUNO);
        list(launch(LastestMessagerActivity.class));
        // The partner travels as the parcelable USER_KEY extra, the same way NewMessageActivity
        // and the chat list pass it on.
        Intent intent = new Intent(app, ChatLogActivity.class).putExtra("USER_KEY", read("/users/" + A, User.class));
        ChatLogActivity chat = launch(ChatLogActivity.class, intent);
        // Each text goes through the real send button, so an empty text meets the same check the
        // screen makes.
        for (String text : texts) send(chat, text);
        return chat;
    }

    @Test
    public void chatListRegistersTheUserAndItsMenuOpensTheNewMessageList() {
        LastestMessagerActivity latest = launch(LastestMessagerActivity.class);
        // Lets the registration write and the list listeners finish before /users is read.
        ShadowLooper.idleMainLooper();

        User ana = read("/users/" + A, User.class);
        assertEquals(ANA, ana.getEmail());
        assertEquals("Ana López", ana.getName());

        // The menu item must start NewMessageActivity with the signed-in user, keyed A, as
        // USER_KEY.
        shadowOf(latest).clickMenuItem(R.id.new_message);
        Intent next = started(latest);
        assertEquals(NewMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(A, next.<User>getParcelableExtra("USER_KEY").getUser());
    }

    @Test
    public void newMessageListShowsTheOtherUserAndOpensTheChat() {
        list(launch(LastestMessagerActivity.class));
        switchTo(BRUNO);
        LastestMessagerActivity latest = launch(LastestMessagerActivity.class);
        shadowOf(latest).clickMenuItem(R.id.new_message);
        NewMessageActivity users = launch(NewMessageActivity.class, started(latest));
        ShadowLooper.idleMainLooper();

        RecyclerView rows = users.findViewById(R.id.recycle_new_message);
        // Both accounts are registered, yet BRUNO's list holds one row: the signed-in user is left
        // out.
        assertEquals(1, rows.getAdapter().getItemCount());
        View ana = row(rows, 0);
        assertEquals("Ana López\n" + ANA + "\n", texts(ana));

        ana.performClick();
        Intent chat = started(users);
        assertEquals(ChatLogActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(A, chat.<User>getParcelableExtra("USER_KEY").getUser());
        // Choosing a user also finishes the picker.
        assertTrue(users.isFinishing());
    }

    @Test
    public void sentMessageLandsOnBothSidesAndShowsInTheChat() {
        // The leading empty string is sent first and must store nothing, so each side below holds
        // exactly one message.
        ChatLogActivity chat = brunoSends("", "Hola Ana");

        // The message is written under the sender-then-receiver key pair and under the reverse
        // pair, with the same text.
        for (String path : new String[] {"/user-messages/" + B + "/" + A, "/user-messages/" + A + "/" + B}) {
            StringBuilder texts = new StringBuilder();
            for (DataSnapshot m : node(path).getChildren()) texts.append(m.getValue(ChatMessage.class).getText()).append(';');
            assertEquals("Hola Ana;", texts.toString());
        }
        // Both latest-message copies keep from B to A with read "0", so the joined fields read B +
        // " " + A + " Hola Ana 0"; the receiver's copy is the one the unread mark later flips.
        for (String path : new String[] {"/latest-messages/" + B + "/" + A, "/latest-messages/" + A + "/" + B}) {
            ChatMessage m = read(path, ChatMessage.class);
            assertEquals(B + " " + A + " Hola Ana 0", m.getFromId() + " " + m.getToId() + " " + m.getText() + " " + m.getRead());
        }

        RecyclerView rows = chat.findViewById(R.id.recycle_view_chatlog);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(texts(row(rows, 0)).startsWith("Hola Ana\n"));
        // Only the start and end of the row's text are checked; the input field must be empty
        // again after sending.
        assertTrue(texts(row(rows, 0)).endsWith("BR\n"));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_text)).getText().toString());
    }

    @Test
    public void partnerSeesTheMessageUnreadAndTheMarkSetsItRead() {
        brunoSends("Hola Ana");
        switchTo(ANA);
        LastestMessagerActivity latest = launch(LastestMessagerActivity.class);
        View bruno = row(list(latest), 0);
        // Idling after taking the row lets any work its binding queued finish before its text and
        // mark are checked.
        ShadowLooper.idleMainLooper();

        assertTrue(texts(bruno).contains("BR: Hola Ana\n"));
        bruno.performClick();
        // Clicking the row opens the chat with BRUNO as partner.
        assertEquals(B, started(latest).<User>getParcelableExtra("USER_KEY").getUser());
        View mark = bruno.findViewById(R.id.iv_alert);
        // The mark shows because BRUNO sent the message and ANA's copy still has read "0".
        assertEquals(View.VISIBLE, mark.getVisibility());
        mark.performClick();
        // The click writes read "1" only to ANA's latest-messages copy and hides the mark at once.
        assertEquals("1", read("/latest-messages/" + A + "/" + B, ChatMessage.class).getRead());
        assertEquals(View.INVISIBLE, mark.getVisibility());
    }

    @Test
    public void longPressSiDeletesThisSideOfTheConversation() {
        brunoSends("Hola Ana");
        switchTo(ANA);
        LastestMessagerActivity latest = launch(LastestMessagerActivity.class);
        View bruno = row(list(latest), 0);
        ShadowLooper.idleMainLooper();

        bruno.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive button of the confirmation dialog deletes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Only ANA's side goes: both of its nodes read back null while BRUNO's latest copy still
        // holds the text, and the chat list then finishes.
        assertNull(read("/user-messages/" + A + "/" + B, Object.class));
        assertNull(read("/latest-messages/" + A + "/" + B, Object.class));
        assertEquals("Hola Ana", read("/latest-messages/" + B + "/" + A, ChatMessage.class).getText());
        assertTrue(latest.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void recycledRowsAndOneLetterNamesShowTheirOwnData() {
        ChatLogActivity chat = brunoSends("Hola Ana");
        // A user whose name is a single letter; the chat row must still show "Z" for it.
        User z = new User("z", "z@zalrira.example", "Z", "2");
        FirebaseDatabase.getInstance().getReference("/users/z").setValue(z);
        RecyclerView messages = chat.findViewById(R.id.recycle_view_chatlog);
        // A holder created directly for the chat_to_row view type, so binding can be checked
        // without a visible row.
        ViewHolder to = (ViewHolder) messages.getAdapter().createViewHolder(messages, R.layout.chat_to_row);
        new ChatLogActivity.ChatToItem("Hola", z, "10:00 01/06/24 ").bind(to, 0);
        assertEquals("Z", ((TextView) to.itemView.findViewById(R.id.letter_to)).getText().toString());

        switchTo(ANA);
        RecyclerView rows = list(launch(LastestMessagerActivity.class));
        RecyclerView.Adapter<ViewHolder> adapter = rows.getAdapter();
        ViewHolder row = adapter.createViewHolder(rows, R.layout.latest_messages_row);
        // Position 0 is BRUNO's unread message, so this binding shows the mark before the same
        // holder is reused below.
        adapter.bindViewHolder(row, 0);
        ShadowLooper.idleMainLooper();
        View mark = row.itemView.findViewById(R.id.iv_alert);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // the same row then shows Ana's own message to Z: no mark, nothing to mark read
        new LatestMessagesRow(new ChatMessage("m", "Hola Z", A, "z", "10:00 01/06/24 ", "0")).bind(row, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Z", ((TextView) row.itemView.findViewById(R.id.tv_letter_latestmessager)).getText().toString());
        assertEquals(View.INVISIBLE, mark.getVisibility());
        // Rebinding must reset both the visibility and the click listener, since ANA sent this
        // message and has nothing to mark read.
        assertFalse(mark.hasOnClickListeners());
    }

    @Test
    public void closedScreensStopListening() {
        ChatLogActivity chat = brunoSends("Hola Ana");
        // Second instances of both screens, which register their own listeners and are then torn
        // down.
        ActivityController<LastestMessagerActivity> latest = Robolectric.buildActivity(LastestMessagerActivity.class).setup();
        ActivityController<ChatLogActivity> log = Robolectric.buildActivity(ChatLogActivity.class, chat.getIntent()).setup();
        ShadowLooper.idleMainLooper();
        latest.pause().stop().destroy();
        log.pause().stop().destroy();

        // Sent from the first chat, which is still open; only the destroyed screens must ignore
        // it.
        send(chat, "¿Sigues ahí?");
        // The live chat shows both messages, while the destroyed chat keeps its single row and the
        // destroyed list still holds the first text for A.
        assertEquals(2, ((RecyclerView) chat.findViewById(R.id.recycle_view_chatlog)).getAdapter().getItemCount());
        assertEquals(1, log.get().getAdapter().getItemCount());
        assertEquals("Hola Ana", latest.get().getLatestMessageMap().get(A).getText());
    }

    @Test
    public void notificationIsRaisedOncePerUnreadMessageId() {
        brunoSends("Hola Ana");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(manager);
        manager.cancelAll(); // screens of earlier tests keep listening, as in one app process
        // Runs for the signed-in BRUNO account, who sent the only message.
        new NotificationChat().checkData(manager, app);
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadow.size()); // Bruno sent it: nothing for him

        switchTo(ANA);
        new NotificationChat().checkData(manager, app);
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadow.size());
        // The notification text is the sender, BRUNO.
        assertEquals(BRUNO, shadow.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        manager.cancelAll();
        // After clearing, a fresh NotificationChat finds the same unread message id and must not
        // raise it again.
        new NotificationChat().checkData(manager, app);
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadow.size());
    }
}
