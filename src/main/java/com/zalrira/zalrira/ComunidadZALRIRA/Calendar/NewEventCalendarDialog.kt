/*
 * Form for a new calendar event. The email and the date range come in as arguments and are shown;
 * the user types a title and a description, and Send runs postEventCalendar, which posts all five
 * values as a URL-encoded form and reports through alertMessage. The fragment's fields are the
 * state shared between the click handler, which writes title and description, and the task's
 * background thread, which reads them. On success the dialog closes; on failure an error alert
 * appears and the form stays open for another try.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Calendar

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.zalrira.zalrira.Classes.Link
import com.zalrira.zalrira.R

import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONObject

/**
 * New event for the range chosen in CalendarActivity ("email", "startDate", "endDate" arguments).
 */
class NewEventCalendarDialog : DialogFragment() {
    var email: String = ""
    var startDate: String = ""
    var endDate: String = ""
    var title: String = ""
    var description: String = ""

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_new_event_calendar, container, false)
        // A missing argument becomes an empty string, not null, so the labels and the posted form
        // still get a value.
        email = arguments?.getString("email") ?: ""
        startDate = arguments?.getString("startDate") ?: ""
        endDate = arguments?.getString("endDate") ?: ""

        view.findViewById<TextView>(R.id.textview_event_email).text = email
        view.findViewById<TextView>(R.id.textview_event_dates).text = startDate + " - " + endDate

        view.findViewById<Button>(R.id.button_send_event).setOnClickListener {
            title = view.findViewById<EditText>(R.id.edittext_event_title).getText().toString()
            description = view.findViewById<EditText>(R.id.edittext_event_description).getText().toString()

            var wellFilled : Boolean = true
            // Only an exactly empty field fails, so a field of spaces passes; both checks run so
            // that each empty field is marked at once.
            if(title == ""){
                view.findViewById<EditText>(R.id.edittext_event_title).setError("Favor de llenar el campo.")
                wellFilled = false
            }
            if(description == ""){
                view.findViewById<EditText>(R.id.edittext_event_description).setError("Favor de llenar el campo.")
                wellFilled = false
            }

            if(wellFilled){
                // A new task is created for each send, since one AsyncTask instance can run only
                // once.
                postEventCalendar().execute()
            }
        }
        return view
    }

    /**
     * ALERTA DE MENSAJE
     */
    fun alertMessage(title : String, status : String, message: String) {
        val alert = AlertDialog.Builder(activity)
        // The alert can't be cancelled, so only "Continuar" closes it; its title joins title and
        // status with a space, e.g. "Error: 917".
        alert.setMessage(message)
                .setTitle(title + " " + status)
                .setCancelable(false)
                .setNeutralButton("Continuar",{dialogInterface,i ->dialogInterface.cancel()})

        val alertDialog = alert.create()
        alertDialog.show()
    }

    inner class postEventCalendar : AsyncTask<String, Void, String>() {
        /**
         * These are lateinit, and every path of doInBackground sets what is read later:
         * _errorTitle is read only when ActivityFlag stays false, and message only after a 200
         * answer.
         */
        lateinit var _errorTitle: String
        lateinit var message: String
        lateinit var progress: ProgressDialog
        /**
         * Becomes true only when resp is "1" and is never set to null, so the !! in onPostExecute
         * holds.
         */
        internal var ActivityFlag : Boolean? = false

        /**
         * The progress dialog can't be cancelled and covers the form until onPostExecute closes
         * it.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            progress = ProgressDialog(activity)
            progress.setMessage("Validando Información...")
            progress.setIndeterminate(false)
            progress.setCancelable(false)
            progress.show()
        }

        /**
         * The returned String is the text of the alert: the server's mensaje after a 200 answer,
         * or a fixed message otherwise.
         */
        override fun doInBackground(vararg args: String): String {
            try {
                var url: URL = URL("http://203.0.113.10/~appuser/api/agenda-insert")

                val postDataParams = JSONObject()
                postDataParams.put("email", email)
                postDataParams.put("title", title)
                postDataParams.put("description", description)
                postDataParams.put("start_date", startDate)
                postDataParams.put("end_date", endDate)
                Log.d("PARAMETROS", postDataParams.toString())

                var conn: HttpURLConnection = url.openConnection() as HttpURLConnection
                // Ten seconds each to connect and to read; a timeout throws and ends in the 904
                // branch.
                conn.readTimeout = 10000
                conn.connectTimeout = 10000
                conn.requestMethod = "POST"
                conn.doInput = true
                conn.doOutput = true

                // The body is written and closed before responseCode is read, because that call
                // sends the request and waits for the answer.
                val os = conn.outputStream
                val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
                writer.write(getPostDataString(postDataParams))
                writer.flush()
                writer.close()
                os.close()

                val code = conn.responseCode
                if( code == HttpURLConnection.HTTP_OK){
                    val sb = Link().BReader(conn)
                    // Expects {"object":{"resp":…,"mensaje":…}}; a missing key, or a body that
                    // isn't JSON, throws and goes to the catch.
                    val jsonObject = JSONObject(sb.toString()).getJSONObject("object")
                    val resp: String = jsonObject.getString("resp")
                    message = jsonObject.getString("mensaje")
                    conn.disconnect()

                    if(resp == "1"){// SUCCESS
                        ActivityFlag  = true
                    }else{// ERROR
                        _errorTitle = "910"
                    }
                }else{
                    // ERROR
                    _errorTitle = "917"
                    return "Error al recibir los datos"
                }
            } catch(e: Exception) {
                // Any exception in the block lands here, including a failed connection, a timeout
                // or a malformed answer.
                _errorTitle = "904"
                return "Se ha producido un error al establecer comunicación con el servidor, revise que tenga acceso a internet o inténtelo más tarde."
            }
            return message
        }

        /**
         * inicializa la conversión de parametros JSON a String
         */
        @Throws(Exception::class)
        fun getPostDataString(params: JSONObject): String {
            // Each key and value is URL-encoded as UTF-8, and the pairs are joined by '&' with
            // none in front: a title "A&B" and an email "a b" give title=A%26B&email=a+b, in the
            // order keys() yields them.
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
         * Muestra la respuesta del servidor; si fue exitosa cierra el diálogo
         */
        override fun onPostExecute(result: String) {
            progress.dismiss()
            if(ActivityFlag!!){ // SUCCESS
                alertMessage("Aviso","",result)
                // Only success closes the form; on error it stays open with the typed text.
                dismiss()
            }else{ // ERROR
                alertMessage("Error:",_errorTitle,result)
            }
        }
    }
}
