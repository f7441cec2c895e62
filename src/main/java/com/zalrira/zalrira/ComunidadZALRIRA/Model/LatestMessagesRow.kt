/*
 * Renders one row of the latest-messages list for a Groupie adapter. bind picks the chat partner
 * by checking which side of the message is the current user. It then reads that partner's record
 * once from /users and fills the row when the answer arrives. Incoming messages whose read flag is
 * "0" show an alert icon. Tapping the icon writes a copy with read "1" to the current user's
 * latest-messages entry for that partner, then hides the icon.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Model

import android.view.View
import com.zalrira.zalrira.ComunidadZALRIRA.Chat.LastestMessagerActivity
import com.zalrira.zalrira.ComunidadZALRIRA.Chat.User
import com.zalrira.zalrira.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import kotlinx.android.synthetic.main.latest_messages_row.view.*

class LatestMessagesRow(val chatMessage: ChatMessage) : Item<ViewHolder>() {

    // Set only when the alert is tapped: the copy that is written back with read "1".
    var newChatMessage: ChatMessage? = null
    // Filled from the /users snapshot in onDataChange; it stays null until then, or if the record
    // is missing.
    var chatPartnerUser: User? = null

    override fun bind(viewHolder: ViewHolder, position: Int) {

        var message_latest: String? = null

        // The partner is whichever side is not the current user; if currentUser is null, fromId
        // never matches and the sender is taken.
        val chatPartnerId: String?
        if (chatMessage.fromId == LastestMessagerActivity.currentUser?.user) {
            chatPartnerId = chatMessage.toId
        } else {
            chatPartnerId = chatMessage.fromId
        }

        val ref = FirebaseDatabase.getInstance().getReference("/users/$chatPartnerId")
        // The row this view shows now: a late answer for a row it showed before is dropped
        viewHolder.itemView.tag = this

        ref.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                // `this` here is the listener, so the row is compared through
                // this@LatestMessagesRow.
                if (viewHolder.itemView.tag != this@LatestMessagesRow) return


                var rowread = false
                chatPartnerUser = p0.getValue(User::class.java)


                // The first two characters of the partner's name, for example "Ana" gives "An",
                // serve as both the avatar letter and the message prefix.
                val nameUser=chatPartnerUser?.name?.take(2)

                if (chatMessage.fromId == LastestMessagerActivity.currentUser?.user) {

                    rowread = false
                    // Own messages have nothing to mark read, so any handler left on this recycled
                    // view by an earlier bind is removed.
                    viewHolder.itemView.iv_alert.setOnClickListener(null)

                    message_latest = "Yo"+": "+ chatMessage.text
                } else {

                    rowread = true
                    message_latest = nameUser?.toUpperCase()+": "+ chatMessage.text


                    viewHolder.itemView.iv_alert.setOnClickListener {

                        // Path is the current user, then the partner id: the same node
                        // NotificationChat listens to.
                        val refHaveReadTrue = FirebaseDatabase.getInstance().getReference("/latest-messages/${LastestMessagerActivity.currentUser?.user}/$chatPartnerId")

                        // Only the read flag changes; this row's chatMessage still says "0" until
                        // the list is rebuilt.
                        newChatMessage = ChatMessage(chatMessage.id,chatMessage.text,chatMessage.fromId,chatMessage.toId,chatMessage.timeStap,"1")
                        refHaveReadTrue.setValue(newChatMessage)

                        viewHolder.itemView.iv_alert.visibility= View.INVISIBLE

                    }
                }



                viewHolder.itemView.iv_profile.setBackgroundResource(R.drawable.rounded_image)
                viewHolder.itemView.tv_user.text = "${chatPartnerUser?.name} : ${chatPartnerUser?.email}"
                viewHolder.itemView.tv_letter_latestmessager.text = nameUser?.toUpperCase()
                viewHolder.itemView.tv_message_latest.text = message_latest
                viewHolder.itemView.tv_timestamp.text = chatMessage.timeStap
                viewHolder.itemView.iv_profile.visibility=View.VISIBLE
                viewHolder.itemView.tv_line.visibility=View.VISIBLE

                // The alert shows only for incoming messages still marked "0"; an outgoing
                // message, or an incoming one with "1", keeps it hidden.
                if (rowread==true && chatMessage.read=="0") {
                    viewHolder.itemView.iv_alert.setBackgroundResource(R.drawable.rounded_image_lightgreen)
                    viewHolder.itemView.iv_alert.visibility= View.VISIBLE
                } else {
                    viewHolder.itemView.iv_alert.visibility= View.INVISIBLE
                }

            }

            // A failed read leaves the view as it was last drawn.
            override fun onCancelled(p0: DatabaseError) {

            }


        })

    }

    override fun getLayout(): Int {
        return  R.layout.latest_messages_row
    }


}
