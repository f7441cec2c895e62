/*
 * Shows the signed-in user's conversation list, one row per chat partner, built from the entries
 * under "/latest-messages/<user>" in the Firebase Realtime Database. onCreate builds the current
 * user from the "DATA" shared preferences and, on first use, writes it under "/users". It then
 * starts a child listener that writes each added or changed entry into latestMessageMap and
 * redraws the Groupie adapter from that map. Tapping a row opens ChatLogActivity for that partner
 * when a network is available. A long press offers to delete the conversation and restarts the
 * screen, and onDestroy detaches the listener.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Chat

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import com.zalrira.zalrira.ComunidadZALRIRA.Model.ChatMessage
import com.zalrira.zalrira.ComunidadZALRIRA.Model.LatestMessagesRow
import com.zalrira.zalrira.R
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.OnItemLongClickListener
import com.xwray.groupie.ViewHolder
import kotlinx.android.synthetic.main.activity_lastest_messager.*

class LastestMessagerActivity : AppCompatActivity() {

    var progressBar_latestmessage: ProgressBar?=null

    var i : Int=0


    lateinit var notificationChannel:NotificationChannel
    lateinit var notificationManager:NotificationManager
    lateinit var builder:Notification.Builder

    // This user's database key: the e-mail with every '.' replaced by '!'. It is set in onCreate
    // and used in every path this screen reads or deletes.
    var userFrom:String=""

    private var channelId = "com.zalrira.zalrira.ComunidadZALRIRA.Chat"
    private var description = "Chat ZALRIRA"
    private var alertText="Nuevo mensaje"






    // currentUser lives in the companion, so all instances share it. onCreate sets it, and
    // listenFromLatestMessager, saveUserDatabase and the new-message menu read it.
    companion object {
        val TAG = "LastestMessager"
        val USER_KEY = "USER_KEY"
        var currentUser: User? = null
    }



    // Keyed by the child key under latest-messages, one per partner. A newer message from the same
    // partner replaces the old entry instead of adding a second row.
    val latestMessageMap = HashMap<String, ChatMessage>()
    val adapter = GroupAdapter<ViewHolder>()
    // The live listener on this user's latest messages, removed when the screen is destroyed
    var latestRef: DatabaseReference? = null
    var latestListener: ChildEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lastest_messager)

        progressBar_latestmessage = findViewById<ProgressBar>(R.id.progress_bar_latest_message)

        if (supportActionBar != null) {
            supportActionBar!!.title = "CHAT"
        }



        recycle_latest.adapter=adapter

        val sharedPreference=getSharedPreferences("DATA", Context.MODE_PRIVATE)
        // Missing preferences become "", so with nothing stored the name is a single space.
        val name=sharedPreference.getString("NAME", "") +" "+sharedPreference.getString("FAMILY_NAME","")
        val email=sharedPreference.getString("EMAIL","")
        val area=sharedPreference.getString("AREA","")
         val chatLogged=sharedPreference.getBoolean("CHAT_LOGGED", false)
        // Firebase paths may not contain '.', so the e-mail is turned into a usable key
        userFrom=email.replace(".", "!")
         // This must happen before listenFromLatestMessager, which builds its path from
         // currentUser.user; otherwise the path would end in "null".
         currentUser= User(userFrom, email, name, area)


         progressBar_latestmessage = findViewById<ProgressBar>(R.id.progress_bar_latest_message)

        // CHAT_LOGGED is set to true only in saveUserDatabase's success callback, so a failed
        // write is tried again on the next launch.
        if(chatLogged==false)
        {
            saveUserDatabase()
            Log.d(TAG, "NOT LOGEED}")
        }else{
            Log.d(TAG, "LOGEED}")
        }

        listenFromLatestMessager()

        adapter.setOnItemLongClickListener(object:OnItemLongClickListener{
            override fun onItemLongClick(item: Item<ViewHolder>, view: View): Boolean {
                // The cast holds because refreshRecycleView adds only LatestMessagesRow items.
                val row=item as LatestMessagesRow

                val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                    when (which){
                        DialogInterface.BUTTON_POSITIVE ->{
                            Log.d(TAG, "/user-messages/$userFrom/"+"${row.chatPartnerUser?.user}")
                            val ref = FirebaseDatabase.getInstance().getReference("/user-messages/$userFrom/"+"${row.chatPartnerUser?.user}")
                            val refLatest= FirebaseDatabase.getInstance().getReference("/latest-messages/$userFrom/"+"${row.chatPartnerUser?.user}")
                            // Both the message history and the latest entry for that partner are
                            // removed under this user's key only. The partner's own copies stay.
                            refLatest.removeValue()
                            ref.removeValue()
                            // Restart the activity without animation to reload the list
                            overridePendingTransition(0, 0);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // Finishing and starting the same intent recreates the activity, and
                            // the new instance rebuilds the list from the database.
                            finish()

                            overridePendingTransition(0, 0);
                            startActivity(intent);


                        }
                        DialogInterface.BUTTON_NEGATIVE -> { }
                    }
                }

                val builderDialog = AlertDialog.Builder(this@LastestMessagerActivity)
                builderDialog.setMessage("¿Quieres eliminar la conversación?").setPositiveButton("Si",dialogClickListener)
                        .setNegativeButton("No",dialogClickListener).show()

        return true
            }

        })


        adapter.setOnItemClickListener{ item, view ->

            val intent = Intent(this, ChatLogActivity::class.java)

            val row=item as LatestMessagesRow

            intent.putExtra(USER_KEY, row.chatPartnerUser)

            // When there is no connection, the tap does nothing.
            if(isConnected()==true){
                startActivity(intent)
            }



        }
    }

    // Rebuilds the list from scratch: it clears every row, then adds one per map value, in HashMap
    // iteration order rather than by message time.
    fun refreshRecycleView(){

        adapter.clear()
        latestMessageMap.values.forEach(){
         adapter.add(LatestMessagesRow(it))

        }

    }

    fun listenFromLatestMessager(){
        val fromId = currentUser?.user


        val ref=FirebaseDatabase.getInstance().reference
        // A single read of the database root checks whether this user has any latest messages. If
        // not, onChildAdded will never fire, so the spinner is hidden here.
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if(!dataSnapshot.hasChild("/latest-messages/$fromId"))
                {
                   progressBar_latestmessage?.visibility=View.GONE
                }
            }

            override fun onCancelled(error: DatabaseError) { }
        })



        val latestMessagesRef=FirebaseDatabase.getInstance().getReference("/latest-messages/$fromId")
        latestRef = latestMessagesRef
        latestListener = latestMessagesRef.addChildEventListener(object:ChildEventListener{
            override fun onChildAdded(p0: DataSnapshot, p1: String?) {
                // A snapshot with no value gives null and is skipped. Otherwise the entry is
                // stored under its partner key and the whole list is redrawn.
                p0.getValue(ChatMessage::class.java)?.let {
                    latestMessageMap[p0.key!!] = it
                    refreshRecycleView()
                    progressBar_latestmessage?.visibility=View.GONE
                }


            }

            // A changed entry overwrites the same map key, so the row's text updates without
            // duplicating it.
            override fun onChildChanged(p0: DataSnapshot, p1: String?) {
                p0.getValue(ChatMessage::class.java)?.let {
                    latestMessageMap[p0.key!!] = it
                    refreshRecycleView()
                    progressBar_latestmessage?.visibility=View.GONE
                }

            }

            override fun onChildMoved(p0: DataSnapshot, p1: String?) {
                Log.d(TAG, "childMove}")
            }

            override fun onChildRemoved(p0: DataSnapshot) {
                Log.d(TAG, "ChildRemoved}")
            }

            override fun onCancelled(p0: DatabaseError) {
                Log.d(TAG, "childCancelled}")
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addChildEventListener in listenFromLatestMessager. Without it, the listener
        // would keep updating this destroyed screen's adapter.
        latestListener?.let { latestRef?.removeEventListener(it) }
    }

    // Writes currentUser to "/users/<key>" with setValue, which replaces whatever was stored
    // there. On success it records CHAT_LOGGED so later launches skip this write.
    private fun saveUserDatabase(){
        Log.d(TAG, "User inserted to Firebase, email: ${currentUser?.email}")
        val ref= FirebaseDatabase.getInstance().getReference("/users/${currentUser?.user}")
        ref.setValue(currentUser).addOnSuccessListener {
            Log.d(TAG, "User inserted to Firebase, email: ${currentUser?.email}")
            val sharedPreference=getSharedPreferences("DATA", Context.MODE_PRIVATE)
            val editor=sharedPreference.edit()
            editor.putBoolean("CHAT_LOGGED", true)
            editor.apply() }
                .addOnFailureListener {

                    Log.d(TAG, "Error inserting ic_user, or the ic_user aready exist: ${currentUser?.email}")
                }        .addOnCanceledListener{

            Log.d(TAG, "Insert cancelled: ${currentUser?.email}")
        }

    }



    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            R.id.new_message -> {

                val intent = Intent(this, NewMessageActivity::class.java)

                    // Passes the current user so the next screen knows who is sending.
                    intent.putExtra(USER_KEY, currentUser)
                    startActivity(intent)

            }
        }
        return super.onOptionsItemSelected(item)
    }



    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.chat_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // Returns true only when there is an active network that is connected or connecting; with no
    // active network it returns false.
    private fun isConnected(): Boolean  {
        val connectMgr = getSystemService(android.app.Service.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectMgr.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }

}
