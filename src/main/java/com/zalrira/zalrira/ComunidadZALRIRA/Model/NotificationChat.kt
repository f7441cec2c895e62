/*
 * Posts a system notification when an unread message arrives for the signed-in user. checkData
 * takes the saved email from the "DATA" preferences and encodes it as a database key. It then
 * listens for children added under that user's latest-messages node and passes each unread one
 * addressed to the user to makeNotification. makeNotification builds a channel-based notification
 * on Android O and later, or a builder with its own sound and vibration before that; tapping it
 * opens LastestMessagerActivity. checkData must run first, because it sets the preferences field
 * that makeNotification reads.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Model

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import com.zalrira.zalrira.ComunidadZALRIRA.Chat.LastestMessagerActivity
import com.zalrira.zalrira.R
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase

class NotificationChat{
    /**
     * The channel id is the same on every call, so recreating the channel does not add a second
     * one.
     */
    private var channelId = "com.zalrira.zalrira.ComunidadZALRIRA.Chat"
    private  var description = "Nuevo mensaje"
    lateinit var notificationChannel: NotificationChannel
    lateinit var builder : Notification.Builder
    /**
     * Assigned in checkData; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences

    fun checkData(notificationManager: NotificationManager,context: Context){

        preferences = context.getSharedPreferences("DATA",  Context.MODE_PRIVATE)

        val email = preferences.getString("EMAIL","")

        val userFrom = email.replace(".","!")

        var ref = FirebaseDatabase.getInstance().getReference("/latest-messages/$userFrom")

        ref.addChildEventListener(object: ChildEventListener {

            // Firebase calls this once for every child already present when the listener attaches,
            // then for each new one. Unread entries that already exist therefore notify at start
            // too.
            override fun onChildAdded(p0: DataSnapshot, p1: String?) {

                val chatMessage = p0.getValue(ChatMessage::class.java)

                if (chatMessage != null) {

                    // This node also holds conversations whose latest message the user sent; only
                    // entries addressed to the user and still "0" notify.
                    if (chatMessage.toId == userFrom && chatMessage.read=="0") {

                        makeNotification(notificationManager,context,chatMessage.fromId,chatMessage.id)
                    }

                }

            }

            override fun onCancelled(p0: DatabaseError) {

            }

            // An update to an existing partner's entry arrives here and posts nothing.
            override fun onChildChanged(p0: DataSnapshot, p1: String?) {

            }

            override fun onChildMoved(p0: DataSnapshot, p1: String?) {

            }

            override fun onChildRemoved(p0: DataSnapshot) {

            }
        })

    }

    fun makeNotification(notificationManager: NotificationManager,context: Context,fromEmail:String,chatId:String){


        val contactWhoSend = fromEmail.replace("!",".")

        val intent =  Intent(context, LastestMessagerActivity::class.java)

        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK starts
        // that task fresh.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, updated in place.
        val pendingIntent = PendingIntent.getActivity(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Channels exist only from API 26; older versions set sound and vibration on the builder
        // instead.
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O){

            notificationChannel = NotificationChannel(channelId, description, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.GREEN
            notificationChannel.enableVibration(true)

            notificationManager.createNotificationChannel(notificationChannel)

            builder = Notification.Builder(context,channelId)
                .setContentTitle("Nuevo mensaje")
                .setContentText(contactWhoSend)
                .setSmallIcon(R.drawable.ic_chat)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources,R.drawable.ic_launcher_round))
                .setContentIntent(pendingIntent)
        }
        else {

            val alertSound: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            builder = Notification.Builder(context)
                .setSound(alertSound)
                .setVibrate(longArrayOf(1000,1000,1000,1000,1000))
                .setContentTitle("Nuevo mensaje")
                .setContentText(contactWhoSend)
                .setSmallIcon(R.drawable.ic_chat)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources,R.drawable.ic_launcher_round))
                .setContentIntent(pendingIntent)
        }

        // Skips a message whose id matches the last one notified, so a replay of the same latest
        // entry posts nothing.
        if (preferences.getString("NOTIFICATION_ID","12345")!=chatId) {

            val editor = preferences.edit()

            editor.putString("NOTIFICATION_ID",chatId)

            // commit writes synchronously, so the id is stored before the notification goes out.
            editor.commit()

            // Because the id is fixed, each new notification replaces the previous one instead of
            // stacking.
            notificationManager.notify(123456,builder.build())
        }

    }
}
