/*
 * Screen for choosing whom to message: it reads the current user from the USER_KEY extra, reads
 * /users once from Firebase and shows every other user as a row with name and email. A tap sends
 * the chosen User under the same key to ChatLogActivity and finishes this screen, so going back
 * from the chat skips the picker.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Chat

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.zalrira.zalrira.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

class NewMessageActivity : AppCompatActivity() {

    companion object {
        val USER_KEY = "USER_KEY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_message)
        supportActionBar?.title = "NUEVO MENSAJE"

        val currentUser = intent.getParcelableExtra<User>(USER_KEY)
        // Without the extra, currentId is null, and then only users whose own user field is null
        // are left out.
        fetchUsers(currentUser?.user)
    }

    /** Lists every user under /users except the current one; a tap opens the chat with that user. */
    private fun fetchUsers(currentId: String?) {
        val ref = FirebaseDatabase.getInstance().getReference("/users")
        // A single read: the list is built once and doesn't follow later changes under /users.
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                val adapter = GroupAdapter<ViewHolder>()
                p0.children.forEach {
                    // A child with no value gives null and is skipped.
                    val user = it.getValue(User::class.java)
                    if (user != null && user.user != currentId) {
                        adapter.add(UserItem(user))
                    }
                }
                adapter.setOnItemClickListener { item, view ->
                    val intent = Intent(view.context, ChatLogActivity::class.java)
                    intent.putExtra(USER_KEY, (item as UserItem).user)
                    startActivity(intent)
                    finish()
                }
                findViewById<RecyclerView>(R.id.recycle_new_message).adapter = adapter
            }

            override fun onCancelled(p0: DatabaseError) {
            }
        })
    }

    /**
     * Groupie inflates the layout that getLayout returns for each row, and bind fills it with the
     * user's name and email.
     */
    class UserItem(val user: User) : Item<ViewHolder>() {
        override fun bind(viewHolder: ViewHolder, position: Int) {
            viewHolder.itemView.findViewById<TextView>(R.id.tv_name_new_message).text = user.name
            viewHolder.itemView.findViewById<TextView>(R.id.tv_email_new_message).text = user.email
        }

        override fun getLayout(): Int {
            return R.layout.user_row_new_message
        }
    }
}
