/*
 * Shows one chat between the signed-in user and the user passed in the intent, using Firebase
 * Realtime Database and a Groupie adapter. onCreate sets up the list and reads the partner, then
 * listenForMessages attaches a child listener on /user-messages/fromId/toId and turns each message
 * into a "from" or "to" row. Sending writes the same ChatMessage to four paths: both users'
 * message lists and both latest-messages entries. A send spinner follows connectivity, with a
 * Handler checking again every 2 seconds while offline, and onDestroy removes both the listener
 * and any pending check.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Chat

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.zalrira.zalrira.ComunidadZALRIRA.Model.ChatMessage
import com.zalrira.zalrira.R
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

import java.text.SimpleDateFormat
import java.util.Date

class ChatLogActivity : AppCompatActivity() {

    /**
     * Rows are appended in arrival order, as ChatFromItem for own messages and ChatToItem for the
     * partner's.
     */
    val adapter = GroupAdapter<ViewHolder>()

    var toUser: User? = null
    var progressBarLog: ProgressBar? = null
    var progress_send_log: ProgressBar? = null
    var sendedFlag = "true"
    // The live listener on this conversation and the offline wait, both ended when the screen is destroyed
    var messagesRef: DatabaseReference? = null
    var messagesListener: ChildEventListener? = null
    val waitHandler = Handler()
    companion object{
        val TAG = "ChatLog"

    }

    /***При создании activity, регистрируем слушателя
     * при нажатии кнвпки отpравки*/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_log)
        progressBarLog = findViewById(R.id.progressBar_chatlog)
        progress_send_log = findViewById(R.id.pb_send)
        progress_send_log?.visibility = View.GONE

        val recyclerView = findViewById<RecyclerView>(R.id.recycle_view_chatlog)

        recyclerView.adapter = adapter

        // The partner's name becomes the title, and its user field forms the database paths.
        toUser = intent.getParcelableExtra<User>(NewMessageActivity.USER_KEY)
        supportActionBar?.title = toUser?.name

        // This call sets user, which sendMessageToFirebase needs as the sender id, so it runs
        // before the send button is wired.
        listenForMessages()

        findViewById<Button>(R.id.btn_send_chatlog).setOnClickListener {
            Log.d(TAG,"Attend to send message")
            sendMessageToFirebase()

        }
    }
    var user:String? = null
    private fun listenForMessages(){
        val sharedPref = getSharedPreferences("DATA", Context.MODE_PRIVATE)
        val stringResultFromSharedPref = sharedPref.getString("EMAIL","")
        user = stringResultFromSharedPref.replace(".","!")
        var fromId = user
        var toId = toUser?.user
        val ref = FirebaseDatabase.getInstance().reference
        // One read of the database root finds whether the conversation path exists. When it has no
        // messages onChildAdded never fires, so this is the only place the loading spinner is
        // hidden.
        ref.addListenerForSingleValueEvent(object : ValueEventListener {


            override fun onDataChange(snapshot: DataSnapshot) {
                if(!snapshot.hasChild("/user-messages/$fromId/$toId")){
                    progressBarLog?.visibility = View.GONE
                }
            }

            override fun onCancelled(p0: DatabaseError) {
            }

        })
        val fromRef = FirebaseDatabase.getInstance().getReference("/user-messages/$fromId/$toId")

        messagesRef = fromRef
        // Firebase calls onChildAdded once for each stored message and then for each new one, so
        // history and live messages go through the same code.
        messagesListener = fromRef.addChildEventListener(object : ChildEventListener{
            override fun onCancelled(p0: DatabaseError) {
            }

            override fun onChildMoved(p0: DataSnapshot, p1: String?) {
            }

            override fun onChildChanged(p0: DataSnapshot, p1: String?) {
            }

            override fun onChildAdded(p0: DataSnapshot, p1: String?) {
                var chatMessage = p0.getValue(ChatMessage::class.java)
                findViewById<RecyclerView>(R.id.recycle_view_chatlog).scrollToPosition(adapter.itemCount-1)
                // Besides the check, isConnected shows the send spinner and starts the 2 second
                // polling when offline.
                if(isConnected()){
                    progress_send_log?.visibility = View.GONE
                }

                if(chatMessage!=null) {
                    /**Если сообщение отпраилось*/
                    if (chatMessage.fromId == user) {
                        // Without a current user this message is dropped, and the return also
                        // skips hiding the loading spinner below.
                        val currentUser = LastestMessagerActivity.currentUser ?: return
                        adapter.add(ChatFromItem(chatMessage.text, currentUser,chatMessage.timeStap,"0"))
                    /**в противном случае принимаем сообщение*/
                    } else {
                        // toUser must have been read from the intent before any partner message
                        // arrives.
                        adapter.add(ChatToItem(chatMessage.text, toUser!!,chatMessage.timeStap))
                    }
                    findViewById<RecyclerView>(R.id.recycle_view_chatlog).scrollToPosition(adapter.itemCount-1)
                }
                // The loading spinner is hidden once the first message has been handled.
                progressBarLog?.visibility = View.GONE
            }

            override fun onChildRemoved(p0: DataSnapshot) {
            }

        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this the listener would keep adding rows to a destroyed activity, and the
        // pending check would keep rescheduling itself.
        messagesListener?.let { messagesRef?.removeEventListener(it) }
        waitHandler.removeCallbacksAndMessages(null)
    }

    /**
     * This check also shows the send spinner and, while offline, schedules itself to run again
     * every 2 seconds until a connection is seen; one wait at a time.
     */
    private  fun isConnected():Boolean
    {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // A network that is still connecting counts as connected.
        val isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting
        if(!isConnected){
            progress_send_log?.visibility = View.VISIBLE
            checkConnectionLater()
        }
        else{
            progress_send_log?.visibility = View.GONE
        }
        return isConnected
    }
    private fun checkConnectionLater(){
        // Clearing first keeps at most one check pending, and each offline check posts the next
        // one, which forms the 2 second loop.
        waitHandler.removeCallbacksAndMessages(null)
        waitHandler.postDelayed(Runnable {
            Log.d(TAG, "wating")
            isConnected()
        }, 2000)
    }
    private  fun sendMessageToFirebase(){
        var edittextChatLog = findViewById<EditText>(R.id.et_text)
        var text = edittextChatLog.text.toString()
        // Only an empty box is ignored; text made only of spaces is still sent.
        if(text.length == 0){
            return
        }

        // While offline nothing is sent and the text stays in the box.
        if(!isConnected())
        {
            return
        }
        // "HH" is the 24-hour clock, so 14:05 is shown as "14:05". The pattern also leaves a
        // trailing space.
        val dateFormat: java.text.DateFormat = SimpleDateFormat("HH:mm dd/MM/yy ")
        var date =  dateFormat.format(Date())

        val fromId = user
        // The recipient id is read from the intent again here instead of from toUser.
        val toId = intent.getParcelableExtra<User>(NewMessageActivity.USER_KEY).user
        // user is set in listenForMessages during onCreate; while it is null, nothing is sent.
        if(fromId == null) return
        // push() makes a new unique, time-ordered key under each list. The two lists get different
        // keys, but the stored message carries only the sender's key as its id.
        var reference = FirebaseDatabase.getInstance().getReference("/user-messages/$fromId/$toId").push()

        var toReference = FirebaseDatabase.getInstance().getReference("/user-messages/$toId/$fromId").push()

        var sended =
            ChatMessage(
                reference.key!!,
                text,
                fromId,
                toId,
                date,
                "0"
            )

        // Only this write has listeners. On success the input is cleared, and the new row appears
        // through onChildAdded.
        reference.setValue(sended)
            .addOnSuccessListener {
                Log.d(TAG,"Saved our chat to firebase ${reference.key}")
                /**Очищаем строку ввода текста*/
                findViewById<EditText>(R.id.et_text).text.clear()
                findViewById<RecyclerView>(R.id.recycle_view_chatlog).scrollToPosition(adapter.itemCount-1)


            }
            .addOnFailureListener{
                Log.d(TAG,"Error to send message")
            }
            .addOnCompleteListener{
                Log.d(TAG,"Complete ${it}")
            }
        // The recipient's copy and both latest-message writes run without callbacks, so their
        // failures are not logged.
        toReference.setValue(sended)
        /**Записываем последнее сообщение для обоих собеседников: latest-messages / fromId / toId и latest-messages / toId / fromId */
        var latestMessageRef = FirebaseDatabase.getInstance().getReference("/latest-messages/$fromId/$toId" )
        // setValue on a fixed path replaces the previous entry, so each pair of users keeps only
        // its newest message here.
        latestMessageRef.setValue(sended)
        var toLatestMessageRef = FirebaseDatabase.getInstance().getReference("/latest-messages/$toId/$fromId" )
        toLatestMessageRef.setValue(sended)

    }


    /***Класс отправленного сообщения
     * В переменной text передаётся сообщение*/
    class ChatFromItem(val text: String, val currentUser: User, val timeStamp: String, val sended:String): Item<ViewHolder>() {
        /**
         * Groupie calls bind whenever a row is shown or recycled, so it sets every view from this
         * item's fields.
         */
        override fun bind(viewHolderFrom: ViewHolder, position: Int) {
            // Up to the first two letters of the name, which is never null.
            val first2Letters: String = currentUser.name.take(2)

            viewHolderFrom.itemView.findViewById<TextView>(R.id.tv_text_from).text = text
            viewHolderFrom.itemView.findViewById<TextView>(R.id.letter_from).text = first2Letters.toUpperCase()

            viewHolderFrom.itemView.findViewById<TextView>(R.id.tv_timestamp_from).text = timeStamp

        }

        override fun getLayout(): Int {
            return R.layout.chat_from_row

        }

    }
    /**
     * The partner's row uses its own layout and view ids, shows the partner's letters, and has no
     * sent flag.
     */
    class ChatToItem(val text: String, val user: User, val timeStamp: String): Item<ViewHolder>() {
        override fun bind(viewHolderTo: ViewHolder, position: Int) {
            // The same rule applies here: up to two letters of the name.
            val first2Letters: String = user.name.take(2)

            viewHolderTo.itemView.findViewById<TextView>(R.id.tv_text_to).text = text
            viewHolderTo.itemView.findViewById<TextView>(R.id.letter_to).text = first2Letters.toUpperCase()

            viewHolderTo.itemView.findViewById<TextView>(R.id.tv_timestamp_to).text = timeStamp

        }

        override fun getLayout(): Int {
            return R.layout.chat_to_row
        }

    }

}
