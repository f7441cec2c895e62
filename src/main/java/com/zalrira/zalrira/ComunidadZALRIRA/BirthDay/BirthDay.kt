/*
 * Shows a list of user birthdays fetched as JSON over HTTP, with a background color and a header
 * image chosen by the server. onCreate binds the views and starts GetBirthday. Its onPreExecute
 * shows a blocking progress dialog, and doInBackground downloads and parses the JSON off the main
 * thread into BirthDayClass records and BirthDayItem rows. onPostExecute then dismisses the
 * dialog, attaches the adapter and applies the color and image. The color and image name pass
 * through the activity's lateinit fields, which are written in the background step and read only
 * after it finishes.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.BirthDay

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ImageView

import com.zalrira.zalrira.Classes.HttpHandler
import com.zalrira.zalrira.R
import com.squareup.picasso.Picasso
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

import kotlinx.android.synthetic.main.birthday_row.view.*

import org.json.JSONException
import org.json.JSONObject

class BirthDay : AppCompatActivity() {

    private var image_birthday: ImageView? = null
    private var back_layout: ConstraintLayout? = null
    /**
     * Set from the response in doInBackground, and stays uninitialized if the request or the parse
     * fails before reaching it, which onPostExecute checks with isInitialized.
     */
    lateinit var birthday_img_name: String
    lateinit var birthday_color: String
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it is only valid while a
     * GetBirthday task is running.
     */
    lateinit var progress: ProgressDialog

    companion object {
        val TAG = "POSTBIRTH"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_birth_day)

        image_birthday = findViewById(R.id.imageview_birthday)
        back_layout = findViewById(R.id.layot_birthday)

        supportActionBar?.title = "CUMPLEAÑOS"

        GetBirthday().execute()

    }

    private inner class GetBirthday : AsyncTask<Void, Void, ArrayList<BirthDayClass>>() {
        internal var birthdayArray = ArrayList<BirthDayClass>()
        /**
         * Filled with rows on the background thread and handed to the RecyclerView only in
         * onPostExecute, after all rows have been added.
         */
        val adapter =  GroupAdapter<ViewHolder>()

        override fun onPreExecute() {
            super.onPreExecute()
            // Showing progress dialog
            progress = ProgressDialog(this@BirthDay)
            progress.setMessage("Obteniendo información ...")
            progress.setIndeterminate(false)
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            progress.setCancelable(false)
            progress.show()
        }

        override fun doInBackground(vararg arg0: Void): ArrayList<BirthDayClass> {
            // Making a request to url and getting response
            val url = "http://203.0.113.10/~appuser/api/user-birthday"

            var jsonStr: String? = ""
            // Checking for internet connection.
            if (isNetworkAvailable()) {
                jsonStr = HttpHandler().makeServiceCall(url)
            }

            // A null response from HttpHandler is only logged. A reply that is not valid JSON, or
            // that lacks a key, throws JSONException, which is caught below and leaves any rows
            // already added in place.
            if (jsonStr != null) {
                try {
                    val jsonObj =  JSONObject(jsonStr)

                    //background
                    birthday_color = jsonObj.getString("birthday_color")
                    birthday_img_name = jsonObj.getString("birthday_img_name")


                    //person
                    val users = jsonObj.getJSONArray("users")
                    // Each element of users becomes one BirthDayClass and one row, in array order,
                    // so an array of 3 users yields 3 rows.
                    val length = users.length()
                    (0 until length)
                        .asSequence()
                        .map { users.getJSONObject(it) }
                        .forEach {
                            val first_name = it.getString("first_name")
                            val last_name = it.getString("last_name")
                            val birthday_day = it.getString("birthday_day")
                            val birthday_month = it.getString("birthday_month")

                            val bdc =  BirthDayClass(first_name, last_name, birthday_day, birthday_month)

                            birthdayArray.add(bdc)

                            adapter.add(BirthDayItem(bdc))
                        }

                } catch (e: JSONException) {
                    Log.e("TAG EXCEPTION", "Json parsing error: " + e.message)
                }

            } else {
                Log.e("TAG", "Couldn't get json from server.")
            }

            return birthdayArray
        }

        override fun onPostExecute(birthdays: ArrayList<BirthDayClass>) {
            progress.dismiss()

            val recycleView = findViewById<RecyclerView>(R.id.recycle_birthday)
            recycleView.adapter = adapter

            // the values stay unset when the server could not be read
            if (this@BirthDay::birthday_color.isInitialized) {
                back_layout?.setBackgroundColor(Color.parseColor(birthday_color))
            }

            if (this@BirthDay::birthday_img_name.isInitialized) {
                // The image name from the response is appended to a fixed base path, and Picasso
                // shows the placeholder while loading and on failure.
                val imgURL = "http://203.0.113.10/~appuser/images/birthday/" + birthday_img_name

                Picasso.get().load(imgURL)
                    .placeholder(R.drawable.placeholder_image)
                    .centerCrop()
                    .fit()
                    .error(R.drawable.placeholder_image)
                    .into(image_birthday)
            }

        }

        fun isNetworkAvailable(): Boolean {
            val cm =  getSystemService(Context.CONNECTIVITY_SERVICE ) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            // True only when an active network exists and reports that it is connected.
            return  if (networkInfo != null && networkInfo.isConnected) true else false
        }


    }

    class BirthDayItem(val birthday: BirthDayClass): Item<ViewHolder>(){
        override fun getLayout(): Int {
            return R.layout.birthday_row
        }

        override fun bind(viewHolder: ViewHolder, position: Int) {
            // A last name equal to the text "null" is left out so that only the first name shows,
            // and this comparison is case-sensitive.
            if (birthday.last_name.equals("null", ignoreCase = false)){
                viewHolder.itemView.textview_name.text = "  \\ "  + birthday.first_name
            }else{
                viewHolder.itemView.textview_name.text = "  \\ "  + birthday.first_name + " " + birthday.last_name
            }

            viewHolder.itemView.textview_day.text = birthday.birthday_day
            viewHolder.itemView.textview_moth.text = birthday.birthday_month
        }
    }
}
