/*
 * Shows a date picker running from today to one year ahead and fills it from a remote agenda.
 * onCreate sets up the picker in range mode and starts GetCalendar. GetCalendar shows a blocking
 * progress dialog, then downloads and parses the JSON in the background into CalendarC entries and
 * queues list rows for entries starting today or later. Back on the main thread, it highlights the
 * event dates that fall inside the picker's window. It also wires date selection to an add button
 * that opens a new-event dialog, and attaches the row list, whose taps open a detail dialog.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Calendar

import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.zalrira.zalrira.Classes.HttpHandler
import com.zalrira.zalrira.R
import com.squareup.timessquare.CalendarPickerView
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.OnItemClickListener
import com.xwray.groupie.ViewHolder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class CalendarActivity : AppCompatActivity() {

    companion object {
        val TAG = "DSLCALENDARIO"
    }
    lateinit var progress: ProgressDialog
    lateinit var calendar: CalendarPickerView
    lateinit var nextYear: Calendar
    /**
     * Starts out holding the current moment; onPostExecute appends each kept event date and hands
     * the whole list to the picker for highlighting.
     */
    var dateArray: ArrayList<Date> = arrayListOf(Date())
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.title = "CALENDARIO"
        }
        // Upper bound of the picker, one year from now; onPostExecute also uses it to drop dates
        // the picker cannot show.
        nextYear = Calendar.getInstance()
        nextYear.add(Calendar.YEAR, 1)

        calendar = findViewById(R.id.calendar_zalrira)
        val today = Date()

        // RANGE mode lets the user select a span, which openDialogSend reduces to its first and
        // last day.
        calendar.init(today, nextYear.time).inMode(CalendarPickerView.SelectionMode.RANGE)

        // Started last, after nextYear and calendar are assigned, because onPostExecute reads
        // both.
        GetCalendar().execute()
    }
    /**
     * calendarArray collects every parsed entry and becomes the task's result, while adapter
     * gathers only the rows to display and is attached to the RecyclerView in onPostExecute.
     */
    inner class GetCalendar : AsyncTask<Void, Void, ArrayList<CalendarC>>() {
        internal var calendarArray = ArrayList<CalendarC>()
        val adapter: GroupAdapter<ViewHolder> = GroupAdapter()
        override fun onPreExecute() {
            super.onPreExecute()
            progress = ProgressDialog(this@CalendarActivity)
            progress.setMessage("Obteniendo información ...")
            progress.isIndeterminate = false
            // Not cancelable, so the screen stays blocked until onPostExecute dismisses the
            // dialog.
            progress.setCancelable(false)
            progress.show()
        }
        override fun doInBackground(vararg arg0: Void): ArrayList<CalendarC> {
            // Making a request to url and getting response
            var jsonStr: String? = ""
            // Without a network no request is made and jsonStr keeps its initial value.
            if (isNetworkAvailable())
                jsonStr = HttpHandler().makeServiceCall("http://203.0.113.10/~appuser/api/agenda")


            // A null response skips parsing and is only logged; a missing key or wrong type ends
            // the loop through the outer catch, keeping the entries already added.
            if (jsonStr != null) {
                try {
                    val jsonObj = JSONObject(jsonStr)
                    // Expects a top-level object whose "object" array holds entries with id,
                    // title, description, start_date, end_date and a "dates" array.
                    val objectsCalendar = jsonObj.getJSONArray("object")
                    val max = objectsCalendar.length()
                    for(i in 0..max-1){
                        val obj = objectsCalendar.getJSONObject(i)
                        val array = obj.getJSONArray("dates")
                        var arrayDates = ArrayList<String>()
                        val max = array.length()
                        for(i in 0..max-1){
                            // Each element is kept in its string form; onPostExecute later parses
                            // these as yyyy-MM-dd.
                            arrayDates.add(array.get(i).toString())
                        }
                        var calendar = CalendarC(
                            obj.getString("id"),
                            obj.getString("title"),
                            obj.getString("description"),
                            obj.getString("start_date"),
                            obj.getString("end_date"),
                            arrayDates
                        )
                        // Added before the date check, so past entries still reach onPostExecute
                        // and their dates are considered for highlighting.
                        calendarArray.add(calendar)
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                        try {
                            // parse gives local midnight, so it is compared with today's
                            // midnight: entries from today on reach the list.
                            var calendarDate = simpleDateFormat.parse(calendar.start_date)
                            // An entry starting today parses to today's midnight, compares equal
                            // and gets a row; one starting yesterday compares below zero and stays
                            // only in calendarArray.
                            if(calendarDate.compareTo(simpleDateFormat.parse(simpleDateFormat.format(Date()))) >= 0){
                                adapter.add(CalendarItem(calendar))
                            }
                        } catch (e: ParseException) {
                            // An unparsable start_date only skips that row; the entry remains in
                            // calendarArray.
                            e.printStackTrace()
                        }
                    }
                } catch (e: JSONException) {
                    Log.e("TAG EXCEPTION", "Json parsing error: " + e.message)
                }

            } else {
                Log.e("TAG", "Couldn't get json from server.")
            }
            return calendarArray
        }
        override fun onPostExecute(result: ArrayList<CalendarC>) {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            try {
                // One ParseException in any dates string ends highlighting for all remaining
                // dates, but the setup below still runs.
                for(i in 0..result.size - 1){
                    // Entries built in doInBackground always carry a non-null list, so the
                    // assertion holds for them.
                    for(b in 0..result.get(i).dates!!.size - 1 ){
                        // Parsed dates are local midnight, so today's date falls before the
                        // current moment and fails the first check; only dates from tomorrow up to
                        // one year ahead are highlighted.
                        var date = simpleDateFormat.parse(result.get(i).dates!!.get(b))
                        // The picker only takes dates up to a year ahead
                        if(date.compareTo(Date()) >= 0 && date.before(nextYear.time)){
                            dateArray.add(date)
                            // Passes the accumulated list each time, so the picker ends with every
                            // kept date highlighted.
                            calendar.highlightDates(dateArray)
                        }
                    }
                }

            } catch (e: ParseException) {
                e.printStackTrace()
            }
            var btn_add = findViewById<Button>(R.id.button_add_calendar)
            // Any selection shows the add button and any unselection hides it; the click handler
            // is replaced on each selection and reads the picker's selection at click time.
            calendar.setOnDateSelectedListener(object : CalendarPickerView.OnDateSelectedListener{
                override fun onDateSelected(date: Date?) {
                    btn_add.visibility = View.VISIBLE
                    btn_add.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            Log.d(TAG,""+calendar.selectedDates.size)
                            openDialogSend(calendar.selectedDates)
                        }
                    })
                }

                override fun onDateUnselected(date: Date?) {
                    btn_add.visibility = View.GONE
                }

            })
            Log.d(TAG, calendar.selectedDates.toString())
            // Dismissed only after the parsing and listener setup above, so the user cannot
            // interact until the screen is ready.
            progress.dismiss()
            adapter.setOnItemClickListener(object: OnItemClickListener {
                override fun onItemClick(item: Item<ViewHolder>, view: View) {
                    // The adapter only ever receives CalendarItem rows, so this cast holds.
                    var calendarItem = item as CalendarItem
                    openDialog(calendarItem.calendar)
                }
            })
            var recyclerView = findViewById<RecyclerView>(R.id.recycle_calendar)
            recyclerView.adapter = adapter
        }
        fun openDialog(calendarData: CalendarC){
            val calendarDialog = CalendarDialog()
            val bundle = Bundle()
            // @Parcelize makes CalendarC Parcelable, so the whole entry travels in the dialog's
            // arguments under "calendarData".
            bundle.putParcelable("calendarData", calendarData)
            calendarDialog.arguments = bundle
            calendarDialog.show(supportFragmentManager, "calendar dialog")
        }
        fun openDialogSend(date:List<Date>){
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val start_date:String
            val end_date:String
            // With several selected dates the first and last give the span; a single selection
            // uses the same day for start and end.
            if(date.size > 1){
                start_date = simpleDateFormat.format(date.get(0))
                end_date = simpleDateFormat.format(date.get(date.size - 1))
            }else{
                start_date = simpleDateFormat.format(date.get(0))
                end_date = simpleDateFormat.format(date.get(0))
            }
            var sharedPreferencesUser = getSharedPreferences("DATA", Context.MODE_PRIVATE)
            // The stored email is read from the private "DATA" preferences, defaulting to an empty
            // string, and is passed along with the chosen range.
            val email = sharedPreferencesUser.getString("EMAIL", "")
            val newEvent = NewEventCalendarDialog()
            val bundle = Bundle()
            bundle.putString("email", email)
            bundle.putString("startDate", start_date)
            bundle.putString("endDate", end_date)
            newEvent.arguments = bundle
            newEvent.show(supportFragmentManager, "calendar dialog")
        }
        fun isNetworkAvailable(): Boolean {
            val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // Only a network that is both present and connected counts as available.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }
    }
    /**
     * One list row for an entry, showing the title plus the day and month taken from start_date.
     */
    class CalendarItem(val calendar: CalendarC): Item<ViewHolder>(){
        override fun bind(viewHolder: ViewHolder, position: Int) {
            viewHolder.itemView.findViewById<TextView>(R.id.textview_title).text = calendar.title
            val date = calendar.start_date
            // Assumes yyyy-MM-dd, so a start_date of yyyy-03-07 splits into day "07" at index 2
            // and month "03" at index 1, shown as "Mar".
            var array = date.split("-")
            viewHolder.itemView.findViewById<TextView>(R.id.textview_day_calendar).text = array.get(2)
            val month = getMonthForString(array.get(1))
            viewHolder.itemView.findViewById<TextView>(R.id.testview_moth_calendar).text = month
        }

        /**
         * Maps a two-digit month to a Spanish abbreviation; any other input, such as "3" without
         * the leading zero, gives an empty string.
         */
        fun getMonthForString(num: String):String{
            when(num){
                "01" -> return("Ene")
                "02" -> return("Feb")
                "03" -> return("Mar")
                "04" -> return("Abr")
                "05" -> return("May")
                "06" -> return("jun")
                "07" -> return("Jul")
                "08" -> return("Ago")
                "09" -> return("Sep")
                "10" -> return("Oct")
                "11" -> return("Nov")
                "12" -> return("Dic")
            }
            return ""
        }

        override fun getLayout(): Int {
            return R.layout.calendar_row
        }

    }
}
