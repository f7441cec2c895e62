/*
 * Shows a list of newly joined coworkers. onCreate starts a background task that downloads a JSON
 * list and turns each record into a Coworker and a row item, then hands the filled adapter to the
 * RecyclerView. The task shows a progress dialog that cannot be cancelled before the request and
 * dismisses it afterwards; both callbacks share the activity's progress field. Rows are added to
 * the adapter off the main thread, but the adapter is only attached to the view in onPostExecute.
 * Each row loads the coworker's picture by its file name and shows the name, entry date and job.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.NewCooworker

import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import com.zalrira.zalrira.Classes.HttpHandler
import com.zalrira.zalrira.R
import com.squareup.picasso.Picasso
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder
import org.json.JSONException
import org.json.JSONObject

class NewCoworker : AppCompatActivity() {

    /**
     * Assigned in onPreExecute and dismissed in onPostExecute, so using it before the task has
     * started throws.
     */
    lateinit var progress: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_coworker)
        supportActionBar?.title = "NUEVO INGRESO"

        GetNewCoworkers().execute()
    }

    /**
     * Declared inner so it can reach the activity's findViewById, getSystemService and progress
     * field.
     */
    private inner class GetNewCoworkers : AsyncTask<Void, Void, ArrayList<Coworker>>() {

        internal var coworkerArray: ArrayList<Coworker> = ArrayList<Coworker>()
        val adapter = GroupAdapter<ViewHolder>()

        override fun onPreExecute() {
            super.onPreExecute()
            progress = ProgressDialog(this@NewCoworker)
            progress.setMessage("Obteniendo información ...")
            progress.isIndeterminate = false
            progress.setCancelable(false)
            progress.show()
        }

        override fun doInBackground(vararg arg0: Void): ArrayList<Coworker> {

            // When there is no network this stays empty, JSONObject then throws on it, the
            // exception is caught and an empty list comes back.
            var jsonStr: String? = ""

            if (isNetworkAvailable()) {
                val sh = HttpHandler()
                jsonStr = sh.makeServiceCall("http://203.0.113.10/~webuser/api/user-entry")
            }

            if (jsonStr != null) {
                try {
                    val jsonObj = JSONObject(jsonStr)
                    // Expects a top-level object whose array is under the key "object".
                    val coworkers = jsonObj.getJSONArray("object")

                    for (i in 0 until coworkers.length()) {
                        // getString throws if a record lacks any of these keys, which ends the
                        // loop; records added before that point stay in the list and the adapter.
                        val c = coworkers.getJSONObject(i)
                        val first_name = c.getString("first_name")
                        val last_name = c.getString("last_name")
                        val img_name = c.getString("img_name")
                        val job = c.getString("job")
                        val entry_day = c.getString("entry_day")
                        val entry_month = c.getString("entry_month")
                        val entry_year = c.getString("entry_year")

                        // The arguments must follow the constructor's order, because all of them
                        // are plain strings and a swap would not be caught.
                        val coworker = Coworker(first_name, last_name, img_name, job, entry_day, entry_month, entry_year)
                        coworkerArray.add(coworker)
                        adapter.add(CoworkerItem(coworker))
                    }

                } catch (e: JSONException) {
                    Log.e("TAG EXCEPTION", "Json parsing error: " + e.message)
                }
            } else {
                Log.e("TAG", "Couldn't get json from server.")
            }

            return coworkerArray
        }

        override fun onPostExecute(coworkers: ArrayList<Coworker>) {
            progress.dismiss()
            val recyclerView = findViewById<RecyclerView>(R.id.recycle_coworkers)
            recyclerView.adapter = adapter
        }

        fun isNetworkAvailable(): Boolean {

            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // Returns true only when an active network exists and is connected.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }

    }

    class CoworkerItem(val coworker: Coworker) : Item<ViewHolder>(){
        
        override fun bind(viewHolder: ViewHolder, position: Int) {
            // The placeholder is shown while the picture loads and again if the load fails; fit
            // and centerCrop scale it to fill the ImageView.
            Picasso.get().load("http://203.0.113.10/~webuser/images/users/" + coworker.img_name)
                .placeholder(R.drawable.placeholder_user).centerCrop().fit().error(R.drawable.placeholder_user)
                .into(viewHolder.itemView.findViewById<ImageView>(R.id.imageview_coworker))

            // A missing last name arrives as the text "null"
            if(coworker.last_name.equals("null")) {
                viewHolder.itemView.findViewById<TextView>(R.id.textview_name).text = "  / " +
                        coworker.first_name
            }else{
                viewHolder.itemView.findViewById<TextView>(R.id.textview_name).text = "  / " +
                        coworker.first_name+" "+
                        coworker.last_name
            }

            // The date reads year, month, day, so year "2019", month "05" and day "12" show as
            // "2019 05 12".
            viewHolder.itemView.findViewById<TextView>(R.id.textview_date).text =
                coworker.entry_year+" "+
                coworker.entry_month+" "+
                coworker.entry_day

            viewHolder.itemView.findViewById<TextView>(R.id.textview_job).text = coworker.job

        }

        override fun getLayout(): Int {
            return R.layout.coworker_row
        }
    }

    companion object {

        val TAG = "NUEVOINGRESO"
    }
}
