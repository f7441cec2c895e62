/*
 * Loads a staff directory as JSON in the background, shows it as a list and narrows that list as
 * the user types. onCreate starts a GetDirectory task. Its onPreExecute shows a blocking progress
 * dialog, doInBackground fetches and parses the entries into Directory objects, and onPostExecute
 * closes the dialog, fills the GroupAdapter through filter, hooks up the search box and attaches
 * the adapter to the RecyclerView. The dialog is shared through the activity's progress field, so
 * onPreExecute must run before onPostExecute dismisses it.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Directory

import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText
import com.zalrira.zalrira.Classes.HttpHandler
import com.zalrira.zalrira.R
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import kotlinx.android.synthetic.main.directory_row.view.*
import org.json.JSONException
import org.json.JSONObject

class DirectoryActivity : AppCompatActivity() {

    /**
     * Set in GetDirectory.onPreExecute and dismissed in onPostExecute; being lateinit, reading it
     * before the task has started would throw.
     */
    lateinit var progress : ProgressDialog

    companion object {
        /**
         * Log tag for network and parsing messages; its setter is private, so only code inside the
         * companion can change it.
         */
        var TAG = "DIRECTORIO"
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory)

        val actionbar = supportActionBar
        if (actionbar != null) {
            actionbar.title = "EQUIPO ZALRIRA"

        }

        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        GetDirectory().execute()

    }

    /**
     * Only doInBackground runs off the UI thread; the other callbacks run on the UI thread, which
     * is why views are touched only there.
     */
    inner class GetDirectory : AsyncTask<Void, Void, ArrayList<Directory>>() {
        /**
         * Filled by doInBackground and returned from it, so onPostExecute receives this same list.
         */
        internal var directoryArray: ArrayList<Directory> = ArrayList()
        /**
         * Holds the rows currently shown; filter clears and refills it on every change of the
         * search text.
         */
        val adapter = GroupAdapter<ViewHolder>()

        override fun onPreExecute() {
            super.onPreExecute()

            progress = ProgressDialog(this@DirectoryActivity)
            progress.setMessage("Obteniendo información ...")
            progress.isIndeterminate = false
            progress.setCancelable(false)
            progress.show()
        }

        override fun doInBackground(vararg arg0: Void): ArrayList<Directory> {

            // With no network the request is skipped and parsing this value throws, which the
            // JSONException branch logs; a null from makeServiceCall takes the else branch
            // instead.
            var jsonStr: String? = ""
            if (isNetworkAvailable() == true) {
                jsonStr = HttpHandler().makeServiceCall("http://203.0.113.10/~appuser/api/user-directory")

            }

            if (jsonStr != null) {
                try {
                    val jsonObj = JSONObject(jsonStr)

                    // Entries are expected under the "object" key; a missing key or field throws
                    // JSONException, ending the loop but keeping the entries already added.
                    val array = jsonObj.getJSONArray("object")
                    for (i in 0 until array.length()) {
                        val c = array.getJSONObject(i)

                        val first_name = c.getString("first_name")

                        val last_name = c.getString("last_name")
                        val job = c.getString("job")
                        val phone = c.getString("phone")
                        val ext = c.getString("ext")
                        val id_area = c.getString("id_area")
                        val email = c.getString("email")

                        val directory = Directory(first_name, last_name, job, phone, ext, id_area, email)
                        directoryArray.add(directory)

                    }

                } catch (e: JSONException) {
                    Log.d(TAG, "Json parsing error: " + e.message)
                }

            } else {
                Log.d(TAG, "Couldn't get json from server.")
            }

            // The list may be empty or partial; both still reach onPostExecute, where an empty
            // list shows no rows.
            return directoryArray
        }

        override fun onPostExecute(directories: ArrayList<Directory>) {

            progress.dismiss()

            // Passing "" shows every entry before anything is typed.
            filter("", directories)

            val edittext = findViewById<EditText>(R.id.edittext_search)
            edittext.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                    Log.d(TAG, s.toString())
                    // Empty text also restores the full list, e.g. erasing the last letter of a
                    // search brings back every row.
                    if (s?.length!! == 0) {
                        filter("", directories)
                    } else {
                        filter(s.toString(), directories)
                    }

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


                }

            })

            val recycledirectory = findViewById<RecyclerView>(R.id.recycle_directory)
            recycledirectory.adapter = adapter


        }


        // "" shows the whole list; any other text filters on every field
        fun filter(text: String, directories: ArrayList<Directory>) {

            if (text == "") {
                adapter.clear()
                for (directory in directories) {
                    adapter.add(DirectoryItem(directory))
                }
            } else {
                adapter.clear()
                for (directory in directories) {
                    // Matching is a case-insensitive substring test on seven fields, e.g. text
                    // "Ana" is lowered to "ana" and matches a last_name of "Santana".
                    if (directory.first_name!!.toLowerCase().contains(text.toLowerCase()) ||
                            directory.last_name!!.toLowerCase().contains(text.toLowerCase()) ||
                            directory.email!!.toLowerCase().contains(text.toLowerCase()) ||
                            directory.job!!.toLowerCase().contains(text.toLowerCase()) ||
                            directory.id_area!!.toLowerCase().contains(text.toLowerCase()) ||
                            directory.ext!!.toLowerCase().contains(text.toLowerCase()) ||
                            directory.phone!!.toLowerCase().contains(text.toLowerCase())) {
                        adapter.add(DirectoryItem(directory))
                    }
                }
            }
        }

        /**
         * Reports only whether an active network is connected, not whether the server will answer.
         */
        fun isNetworkAvailable(): Boolean {

            val connectivityManager = this@DirectoryActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val networkInfo = connectivityManager.activeNetworkInfo

            return networkInfo != null && networkInfo.isConnected
        }


    }

    /**
     * One adapter row, holding a single Directory and binding it into the directory_row layout.
     */
    class DirectoryItem(val directory: Directory) : Item<ViewHolder>(){


        override fun getLayout(): Int {

            return R.layout.directory_row
        }

        override fun bind(viewHolder: ViewHolder, position: Int) {

            // The name is shown as first and last name joined by a space; the other fields are
            // shown unchanged.
            viewHolder.itemView.textview_name.text= directory.first_name + " " +directory.last_name
            viewHolder.itemView.textview_email.text= directory.email
            viewHolder.itemView.textview_area.text= directory.id_area
            viewHolder.itemView.textview_job.text= directory.job
            viewHolder.itemView.textview_phone.text= directory.phone
            viewHolder.itemView.textview_ext.text= directory.ext

        }

    }

}
