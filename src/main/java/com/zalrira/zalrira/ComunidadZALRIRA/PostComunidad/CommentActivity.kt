/*
 * Shows the comments of one post and lets the user add a new one. The caller's intent supplies the
 * comment list under "comments" and the post id under "idpost". Each Comments entry becomes a
 * CommentItem row in a Groupie adapter shown by the recycler view. Pressing send copies the edit
 * text into the description field and starts a postComment task. That task posts the description,
 * the post id and the stored email as a form, then reports the outcome through alertMessage on the
 * UI thread.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.PostComunidad

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.EditText

import com.zalrira.zalrira.Classes.Link
import com.zalrira.zalrira.R
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_comment.*
import kotlinx.android.synthetic.main.comment_row.view.*

import org.json.JSONObject

class CommentActivity : AppCompatActivity() {

    companion object {
        val TAG = "COMENTARIOSACTIVIDAD"
    }

    val adapter = GroupAdapter<ViewHolder>()

    var idPost: String = ""
    var postObject: PostComunidad = PostComunidad()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        // The caller must put this list in the intent under "comments", typed as non-null here.
        val listComentarios: ArrayList<Comments> = intent.getParcelableArrayListExtra<Comments>("comments")
        idPost = intent.getStringExtra("idpost")
        Log.d("ACTIVIDADCOMENTARIO",listComentarios.size.toString())
        Log.d("ACTIVIDADCOMENTARIO",idPost)
        // Each click starts a new task only when the text is not empty. The task reads description
        // at run time, so it must be set before execute().
        button_send_comment.setOnClickListener {
            et_comment = findViewById(R.id.edittext_comment)
            description = et_comment.text.toString()
            if (description != "") {
                postComment().execute()
            }
        }

        // The adapter is attached only when at least one comment arrived, so an empty list leaves
        // the recycler view without an adapter.
        if (listComentarios.size > 0) {
            for (i in 0..(listComentarios.size - 1)) {
                adapter.add(CommentItem(listComentarios[i]))
            }

            val recyclerView = findViewById<RecyclerView>(R.id.recycle_comment)
            recyclerView.adapter = adapter

        }

    }


    /**
     * Fills one comment_row with the commenter's user id, the text and the creation time, in that
     * order of views.
     */
    class CommentItem(val comment: Comments) : Item<ViewHolder>() {
        override fun bind(viewHolder: ViewHolder, position: Int) {
            viewHolder.itemView.textview_usuario_comment.setText(comment.id_user)
            viewHolder.itemView.textview_comment.setText(comment.description)
            viewHolder.itemView.textview_time.setText(comment.created_at)
        }

        override fun getLayout(): Int {
            return R.layout.comment_row
        }

    }

    /**
     * Holds the last text sent. It is written by the click listener and read by
     * postComment.doInBackground on the worker thread.
     */
    var description: String = ""

    /**
     * First assigned on a click, which always comes before any postComment finishes, so
     * onPostExecute can clear it.
     */
    lateinit var et_comment: EditText

    /**
     * The dialog can only be closed by its one button. Title and status are joined by a space:
     * ("Error:", "917", …) gives the title "Error: 917".
     */
    fun alertMessage(title: String, status: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
                .setTitle(title + " " +  status)
                .setCancelable(false)
                .setNeutralButton("Continuar", { dialogInterface, i ->
                    dialogInterface.cancel()
                })
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * As an inner class it reads the activity's description, idPost and shared preferences.
     * onPreExecute shows a blocking progress dialog, doInBackground sends the request, and
     * onPostExecute dismisses the dialog and picks the alert.
     */
    inner class postComment : AsyncTask<String, Void, String>() {
        lateinit var result: String
        /**
         * Set to true only when the server answers resp "1". onPostExecute uses it to choose the
         * success or error dialog.
         */
        internal var ActivityFlag: Boolean? = false
        lateinit var _errorTitle: String
        lateinit var message: String
        lateinit var progress: ProgressDialog


        override fun onPreExecute() {
            super.onPreExecute()
            progress = ProgressDialog(this@CommentActivity)
            progress.setMessage("Validando Información...")
            progress.isIndeterminate = false
            progress.setCancelable(false)
            progress.show()
        }

        /**
         * Its return value is the error dialog's message: the server's mensaje after HTTP 200, or
         * a fixed text on a non-200 status or any exception.
         */
        override fun doInBackground(vararg args: String): String {
            var conn: HttpURLConnection? = null
            try {
                val url: URL = URL("http://203.0.113.10/~appuser/api/blog-post-comment-insert")
                val postData: JSONObject = JSONObject()
                // The sender is identified by the email saved under "EMAIL" in "DATA", or an empty
                // string if none is saved.
                val sharedPref = getSharedPreferences("DATA", Context.MODE_PRIVATE)
                val email = sharedPref.getString("EMAIL", "")
                postData.put("email", email)
                postData.put("description", description)
                postData.put("idpost", idPost)
                Log.d("PARAMETROS", postData.toString())
                conn = url.openConnection() as HttpURLConnection
                conn.readTimeout = 10000
                conn.connectTimeout = 10000
                conn.requestMethod = "POST"
                conn.doInput = true
                conn.doOutput = true
                val os = conn.outputStream
                val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
                // The JSONObject only collects the fields. The body goes out form-encoded, not as
                // JSON.
                writer.write(getPostDataString(postData))
                writer.flush()
                writer.close()
                os.close()
                val responseCode = conn.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val response: String = Link().BReader(conn).toString()
                    // A reply without "object", "resp" or "mensaje" throws here, and the catch
                    // below turns it into code "904".
                    val jResponse = JSONObject(response)
                    val json = jResponse.getJSONObject("object")
                    result = json.getString("resp")
                    this.message = json.getString("mensaje")
                    conn.disconnect()
                    progress.dismiss()
                    if (result == "1") {
                        ActivityFlag = true
                    } else {
                        _errorTitle = "910"
                    }
                } else {
                    _errorTitle = "917"
                    return "Error al recibir los datos"
                }
            } catch (e: Exception) {
                _errorTitle = "904"
                return "Se ha producido un error al establecer comunicación con el servidor, revise que tenga acceso a internet o inténtelo más tarde."
            } finally {
                conn?.disconnect()
            }
            return message
        }

        @Throws(Exception::class)
        fun getPostDataString(params: JSONObject): String {
            val result = StringBuilder()
            var first = true
            val itr = params.keys()
            while (itr.hasNext()) {
                val key = itr.next()
                val value = params.get(key)
                if (first)
                    first = false
                else
                    result.append("&")
                result.append(URLEncoder.encode(key, "UTF-8"))
                result.append("=")
                result.append(URLEncoder.encode(value.toString(), "UTF-8"))
            }
            return result.toString()
        }

        /**
         * Runs on the UI thread. On success it shows a fixed notice and empties the input.
         * Otherwise the title carries the code set in doInBackground and the body carries its
         * returned text.
         */
        override fun onPostExecute(result: String) {
            progress.dismiss()
            if (ActivityFlag!!) {
                alertMessage("Aviso","","La información se mando correctamente.")
                et_comment.setText("")
            } else
                alertMessage("Error:",_errorTitle,result)
        }
    }


}
