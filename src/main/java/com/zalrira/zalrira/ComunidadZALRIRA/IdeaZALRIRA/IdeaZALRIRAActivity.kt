/*
 * Collects an idea form of four text fields, requires that none is empty, and posts them together
 * with a stored email to a remote API. The send button copies the fields into the activity's
 * properties, and the inner AsyncTask reads those properties on its worker thread, so they must be
 * set before execute. The task shows a progress dialog, sends the form URL-encoded, and parses the
 * JSON reply. onPostExecute then uses ActivityFlag and _errorTitle to have alertMessage show
 * either a notice or an error with a status code.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.IdeaZALRIRA

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Button
import android.widget.EditText

import com.zalrira.zalrira.Classes.Link
import com.zalrira.zalrira.R

import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONObject

class IdeaZALRIRAActivity : AppCompatActivity(){
    // Getter renamed so it does not clash with Activity.getTitle()
    @get:JvmName("getTitleText")
    var title: String = ""
    /**
     * These hold the last values read from the form. The send button writes them on the UI thread,
     * and postIdeaZalrira reads them in the background.
     */
    var how: String = ""
    var benefit: String = ""
    var leader: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_idea_zalrira)
        getSupportActionBar()?.setTitle("IDEAS ZALRIRA")
        /**
         * Botón enviar
         * Confirma que todos los campos están correctamente llenos
         * En caso de campo vacío se marca el error en el campo
         */
        this.findViewById<Button>(R.id.button_send).setOnClickListener{
            // Variables a enviar
            title = this.findViewById<EditText>(R.id.edittext_title).getText().toString()
            how = this.findViewById<EditText>(R.id.edittext_how).getText().toString()
            benefit = this.findViewById<EditText>(R.id.edittext_benefit).getText().toString()
            leader = this.findViewById<EditText>(R.id.edittext_leader).getText().toString()

            //Confirma los campos de texto
            var wellFilled : Boolean = true

            // The first check also sets wellFilled, so the flag reflects only this click. Each
            // later empty field can only clear it, so every empty field gets its error at once
            // instead of stopping at the first.
            if(title == ""){
                this.findViewById<EditText>(R.id.edittext_title).setError("Favor de llenar el campo.")
                wellFilled = false
            }else{
                wellFilled = true
            }
            if(how == ""){
                this.findViewById<EditText>(R.id.edittext_how).setError("Favor de llenar el campo.")
                wellFilled = false
            }
            if(benefit == ""){
                this.findViewById<EditText>(R.id.edittext_benefit).setError("Favor de llenar el campo.")
                wellFilled = false
            }
            if(leader == ""){
                this.findViewById<EditText>(R.id.edittext_leader).setError("Favor de llenar el campo.")
                wellFilled = false
            }

            // Only a fully filled form starts a task, and a new task instance is created on each
            // click.
            if(wellFilled){
                postIdeaZalrira().execute()
            }

        }

    }

    /**
     * ALERTA DE MENSAJE
     */
    fun alertMessage(title : String, status : String, message: String) {
        // The dialog cannot be cancelled by back press, so it closes only through the Continuar
        // button. The title is title and status joined by a space, e.g. "Error:" and "917" give
        // "Error: 917".
        val alert = AlertDialog.Builder(this)
        alert.setMessage(message)
                .setTitle(title + " " + status)
                .setCancelable(false)
                .setNeutralButton("Continuar",{dialogInterface,i ->dialogInterface.cancel()})

        val alertDialog = alert.create()
        alertDialog.show()

    }


    inner class postIdeaZalrira : AsyncTask<String, Void, String>() {
        /**
         * _errorTitle is set on every failure path. ActivityFlag starts false and becomes true
         * only when the server answers resp "1".
         */
        lateinit var _errorTitle: String
        lateinit var message: String
        lateinit var result: String
        lateinit var progress: ProgressDialog
        internal var ActivityFlag : Boolean? = false

        override fun onPreExecute() {
            super.onPreExecute()
            // The dialog uses the outer activity as its context and is not cancelable, so it stays
            // up until it is dismissed.
            progress = ProgressDialog(this@IdeaZALRIRAActivity)
            progress.setMessage("Validando Información...")
            progress.setIndeterminate(false)
            progress.setCancelable(false)
            progress.show()
        }

        override fun doInBackground(vararg args: String): String {

            var conn: HttpURLConnection? = null
            try {
                /**
                 * establece la conexion
                 */
                var url: URL = URL("http://203.0.113.44/~example/api/ideas-zalrira")
                // The email comes from the DATA preferences, and an empty string is sent if none
                // is stored.
                val prefs = getSharedPreferences("DATA",Context.MODE_PRIVATE)
                val email = prefs.getString("EMAIL","")

                /**
                 * lista de parametros a enviar a la API mediante JSON
                 */
                val postDataParams = JSONObject()
                postDataParams.put("email", email)
                postDataParams.put("title", title)
                postDataParams.put("how", how)
                postDataParams.put("benefit", benefit)
                postDataParams.put("leader", leader)
                Log.d("PARAMETROS", postDataParams.toString())
                /**
                 * inicializa la conexion HTTP y se pone los valores de tiempos límite de respuesta y de envió,
                 * tambien se pone el metodo de conexion POST, se activa la posibilidad de output y entrada de datos
                 */
                conn = url.openConnection() as HttpURLConnection
                conn.readTimeout = 10000
                conn.connectTimeout = 10000
                conn.requestMethod = "POST"
                conn.doInput = true
                conn.doOutput = true

                /**
                 * en esta línea se mandan los valores prévios a la API
                 */
                val os = conn.outputStream
                val writer = BufferedWriter(OutputStreamWriter(os, "UTF-8"))
                // The body is sent as key=value pairs joined by &, not as JSON text.
                writer.write(getPostDataString(postDataParams))
                writer.flush()
                writer.close()
                os.close()

                // Reading responseCode completes the request. Only HTTP 200 is parsed, and any
                // other code returns a fixed message with status 917.
                val code = conn.responseCode
                if( code == HttpURLConnection.HTTP_OK){
                    val sb = Link().BReader(conn)
                    // The body must hold an "object" member containing "resp" and "mensaje". A
                    // missing key or invalid JSON throws, and the catch handles it.
                    val jsonObject = JSONObject(sb.toString()).getJSONObject("object")
                    val resp: String = jsonObject.getString("resp")
                    message = jsonObject.getString("mensaje")
                    conn.disconnect()
                    progress.dismiss()
                    // Se almacena la bandera de regreso
                    result = resp

                    // Any resp other than "1" counts as a failure, and the server's mensaje
                    // becomes the error dialog's text.
                    if(result == "1"){// SUCCESS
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
                // Connection failures, timeouts and parse errors all end here with the same
                // message and status.
                _errorTitle = "904"
                return "Se ha producido un error al establecer comunicación con el servidor, revise que tenga acceso a internet o inténtelo más tarde."
            } finally {
                // This runs on every path, including the early returns.
                conn?.disconnect()
            }
            return message
        }

        /**
         * inicializa la conversión de parametros JSON a String
         */
        @Throws(Exception::class)
        fun getPostDataString(params: JSONObject): String {

            // Each key and its value's toString() are encoded with URLEncoder in UTF-8 and joined
            // with &. For example, title "a b" and how "x&y" give title=a+b&how=x%26y. Pair order
            // follows the JSONObject's key iterator, and an empty object yields an empty string.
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
         * Si la transmision de datos fue exitosa se muestra un aviso,
         * en otro caso se desplegará un mensaje de error
         */
        override fun onPostExecute(result: String) {
            // On success the returned text is ignored in favor of a fixed notice. Otherwise it is
            // either the server's mensaje or one of the fixed error texts.
            progress.dismiss()
            if(ActivityFlag!!){ // SUCCESS
                alertMessage("Aviso","","La información se mando correctamente.")
            }else{ // ERROR
                alertMessage("Error:",_errorTitle,result)
            }
        }
    }

}
