/*
 * Lets the user write a community post with a title, a description and a type chosen by radio
 * button, attach photos from the camera or the gallery, and send the post to a server. Save checks
 * the two text fields and, only if both are non-empty, starts the NewPost task. That task reads
 * the activity's title, description and type fields and an email from the "DATA" preferences,
 * posts them form-encoded, and reports the outcome in a dialog. Each returned photo goes through
 * onActivityResult, which decodes it into a bitmap, stores it as a Base64 JPEG string and shows
 * the running count. Back navigation writes two preference values and reopens NavigationDrawer.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.PostComunidad

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.zalrira.zalrira.Classes.Link
import com.zalrira.zalrira.NavigationDrawer
import com.zalrira.zalrira.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

class NewPostActivity : AppCompatActivity() {
    /**
     * Holds the media entry created by launchCamera so onActivityResult can read the photo back
     * after the camera returns; the gallery path overwrites it with the picked image's uri.
     */
    var fileUri: Uri? = null

    lateinit var tv_images: TextView
    lateinit var et_title: EditText
    lateinit var et_description: EditText
    /**
     * Assigned only in onActivityResult; reading it before any photo has arrived throws, because
     * it is lateinit.
     */
    lateinit var bitmap: Bitmap

    // Activity already declares getTitle(), so the getter gets its own JVM name
    @get:JvmName("getTitleText")
    var title: String = ""
    var description: String = ""
    /**
     * Post type sent as idType: "1" when the checked radio button reads "Noticia", otherwise "2",
     * which is also the value before the radio group ever changes.
     */
    var type: String = "2"

    /**
     * Base64 JPEG strings, one per attached photo, in arrival order; its size is the number
     * tv_images shows.
     */
    val arrayImagesBitmap = ArrayList<String>()
    var imagesReady: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_post)

        val rb_default = findViewById<RadioButton>(R.id.r1)
        tv_images = findViewById<TextView>(R.id.textview_image_list)

        val radioGroup: RadioGroup = findViewById(R.id.radioGroup_post)
        // The default button is checked before the listener is attached, so this initial check
        // does not run the listener and type keeps "2".
        radioGroup.check(rb_default.id)
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val radio: RadioButton = group.findViewById(checkedId)
            radio?.let {
                if(checkedId > -1){
                    // Only the button's label text decides the type, so renaming "Noticia" in the
                    // layout changes which choice sends "1".
                    if(radio.text.toString() == "Noticia")
                        type = "1"
                    else type = "2"
                }
            }
        }

        val btn_file_post = findViewById<Button>(R.id.button_attach)
        btn_file_post.setOnClickListener {
            attachImage()
        }

        val btn_save_post = findViewById<Button>(R.id.button_save)

        btn_save_post.setOnClickListener{
            var flagVerify: Boolean = true
            // These are bound here rather than in onCreate; onPostExecute clears them, which works
            // because the task is started only from this handler.
            et_title = findViewById(R.id.edittext_title_post)
            et_description = findViewById(R.id.edittext_description_post)

            title = findViewById<EditText>(R.id.edittext_title_post).text.toString()
            description = findViewById<EditText>(R.id.edittext_description_post).text.toString()

            // Both fields are checked before deciding, so an empty title and an empty description
            // each get an error mark from one press; text made only of spaces passes.
            if(title == ""){
                flagVerify = false
                findViewById<EditText>(R.id.edittext_title_post).setError("Favor de llenar el campo.")
            }
            if(description == ""){
                flagVerify = false
                findViewById<EditText>(R.id.edittext_description_post).setError("Favor de llenar el campo.")
            }

            if(flagVerify){

                // Every valid press starts a new task, which reads title, description and type
                // from the activity while it runs.
                NewPost().execute()

            }

        }
    }
    private fun attachImage() {
        // Each choice is matched by its label text below, so these strings and the comparisons
        // must stay identical.
        val opciones = arrayOf<CharSequence>("Tomar Foto", "Seleccionar de Galeria", "Cancelar")
        val builder = android.support.v7.app.AlertDialog.Builder(this)
        builder.setTitle("Elige Opción")

        builder.setItems(opciones, DialogInterface.OnClickListener({ dialog: DialogInterface, i: Int ->
            if (opciones[i] == "Tomar Foto") {

                askCameraPermission()

            } else {
                if (opciones[i] == "Seleccionar de Galeria") {
                    pickPhotoFromGallery()

                } else {
                    dialog.dismiss()
                }
            }
        }))
        builder.show()
    }
    private fun pickPhotoFromGallery(){
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // start photo picker to get photo from google photos or any other gallery
        startActivityForResult(galleryIntent, REQUEST_SELECT_IMAGE_IN_ALBUM)
    }
    private fun launchCamera(){
        // Creates an empty image entry in the media store first, so the camera has a content uri
        // to write the full-size photo into.
        val values = ContentValues(1)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
        fileUri = contentResolver
            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // the camera writes the photo to this uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)

        // These grants let the camera app write to and read that uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // If no app handles the capture intent, nothing is started and the media entry created
        // above stays as it is.
        if (intent.resolveActivity(packageManager) != null) {

            // start camera activity
            startActivityForResult(intent, REQUEST_TAKE_PHOTO)
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both request codes act only on RESULT_OK; a cancelled camera or picker falls through to
        // the superclass and adds nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TAKE_PHOTO) {
            Log.d("FOTOS", fileUri.toString())
            // Reads the photo the camera wrote to fileUri, which must still hold the uri set in
            // launchCamera.
            bitmap = MediaStore.Images.Media.getBitmap(contentResolver, fileUri)
            arrayImagesBitmap.add(getStringImage(bitmap))
            Log.d("FOTOS", arrayImagesBitmap.size.toString())
            tv_images.setText(arrayImagesBitmap.size.toString())
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_IMAGE_IN_ALBUM) {
            // Get the url of the image from data
            fileUri = data?.data
            bitmap = MediaStore.Images.Media.getBitmap(contentResolver, fileUri)
            arrayImagesBitmap.add(getStringImage(bitmap))
            Log.d("FOTOS", arrayImagesBitmap.size.toString())
            tv_images.setText(arrayImagesBitmap.size.toString())

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
    /**
     * Compresses at JPEG quality 5 on the 0 to 100 scale, losing much detail for a short string,
     * then Base64-encodes it; Base64.DEFAULT inserts line breaks into long output.
     */
    fun getStringImage(bmp: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 5, baos)
        val imageBytes = baos.toByteArray()
        val encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT)
        return encodedImage
    }
    /**
     * Requests camera and storage access together; launchCamera runs only when the report shows
     * every permission granted, otherwise a toast explains why nothing happens.
     */
    fun askCameraPermission(){
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        launchCamera()
                    } else {
                        Toast.makeText(
                            this@NewPostActivity,
                            "All permissions need to be granted to take photo", Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Explains the request before asking again: OK continues it, while Cancel or
                    // dismissing the dialog cancels it.
                    AlertDialog.Builder(this@NewPostActivity)
                        .setTitle("Permissions Error!")
                        .setMessage("Please allow permissions to take photo with camera")
                        .setNegativeButton(
                            android.R.string.cancel
                        ) { dialog, _ ->
                            dialog.dismiss()
                            token.cancelPermissionRequest()
                        }
                        .setPositiveButton(
                            android.R.string.ok
                        ) { dialog, _ ->
                            dialog.dismiss()
                            token.continuePermissionRequest()
                        }
                        .setOnDismissListener { token.cancelPermissionRequest() }
                        .show()
                }
            }).check()
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // The same "DATA" preferences hold the "EMAIL" the upload reads; apply saves in the
        // background without blocking the back press.
        val session: SharedPreferences = getSharedPreferences("DATA", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = session.edit()
        editor.putString("COMPANY", "1")
        editor.putBoolean("COMUNIDAD_ZALRIRA", true)
        editor.apply()
        goNavDrawer()
    }
    /**
     * Finishes this screen, then starts NavigationDrawer with a plain intent carrying no extras or
     * flags.
     */
    fun goNavDrawer(){
        finish()
        val intent: Intent = Intent(this, NavigationDrawer::class.java)
        startActivity(intent)
    }

    /**
     * Runs the upload off the main thread: onPreExecute shows a blocking progress dialog,
     * doInBackground posts the form and records the outcome, and onPostExecute reads ActivityFlag,
     * message and _errorTitle to pick the dialog. As an inner class it reads the activity's
     * current title, description and type directly.
     */
    inner class NewPost : AsyncTask<String, Void, String>() {
        /**
         * Set only from a parsed server reply; onPostExecute shows this field, not the string
         * doInBackground returns.
         */
        var message: String = ""
        lateinit var result:String
        /**
         * Becomes true only when the server's "resp" equals "1"; onPostExecute uses it to choose
         * between the success and error dialogs.
         */
        internal var ActivityFlag: Boolean? = false
        /**
         * Status appended to the error dialog title; each failure branch in doInBackground sets
         * its own value before returning.
         */
        lateinit var _errorTitle:String
        lateinit var progress: ProgressDialog

        override fun onPreExecute() {
            super.onPreExecute()
            progress = ProgressDialog(this@NewPostActivity)
            progress.setMessage("Validando Información...")
            progress.setIndeterminate(false)
            // Not cancelable, so the user cannot dismiss it while the request runs.
            progress.setCancelable(false)
            progress.show()
        }

        override fun doInBackground(vararg args: String): String {
            var connection: HttpURLConnection? = null
            try {
                val url = URL("http://203.0.113.10/~appuser/api/blog-post-insert")
                val session: SharedPreferences = getSharedPreferences("DATA", Context.MODE_PRIVATE)
                // A missing "EMAIL" yields an empty string, which is still sent.
                var email: String? = session.getString("EMAIL" , "")

                // The JSON object only holds key-value pairs; getPostDataString turns it into a
                // url-encoded form body, so the server receives form fields, not JSON.
                val postdata = JSONObject()
                postdata.put("email", email)
                postdata.put("title", title)
                postdata.put("description", description)
                postdata.put("idType", type)

                connection = url.openConnection() as HttpURLConnection
                // Both timeouts are 10000 ms; exceeding either throws and lands in the catch
                // branch.
                connection.readTimeout = 10000
                connection.connectTimeout = 10000
                connection.requestMethod = "POST"
                connection.doInput = true
                connection.doOutput = true
                val os = connection.outputStream
                val writer = BufferedWriter(
                    OutputStreamWriter(os, "UTF-8"))
                // The body must be fully written and the stream closed before responseCode is
                // read, because reading it completes the request and waits for the reply.
                writer.write(getPostDataString(postdata))

                writer.flush()
                writer.close()
                os.close()
                // Any status other than 200 returns without parsing; a 200 body lacking an
                // "object" with "resp" and "mensaje" throws and is handled by the catch.
                if(connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val response: String = Link().BReader(connection).toString()
                    val jsonObject = JSONObject(response).getJSONObject("object")

                    result = jsonObject.getString("resp")
                    message = jsonObject.getString("mensaje")
                    Log.d("NUEVOPOST", jsonObject.getString("mensaje"))
                    connection.disconnect()

                } else{
                    _errorTitle = "917"
                    return "Error al recibir los datos"
                }

                progress.dismiss()
                // Example: a reply whose "object" has "resp" "1" sets ActivityFlag and returns its
                // message; "resp" "0" leaves ActivityFlag false and sets the error status.
                if (result == "1"){
                    ActivityFlag = true
                    return message
                }else{
                    _errorTitle = "910"
                    return message
                }
            } catch (e: Exception) {
                // Any exception from connecting, writing, reading or parsing JSON ends here with a
                // generic connectivity message.
                _errorTitle = "904"
                return "Se ha producido un error al establecer comunicación con el servidor, revise que tenga acceso a internet o inténtelo más tarde."
            } finally {
                // Runs on every path, so the connection is released even after an early return or
                // an exception.
                connection?.disconnect()
            }
        }
        /**
         * Builds a form-encoded body by joining url-encoded key=value pairs with "&", in the order
         * keys() returns them. Example: title "Hola mundo" and idType "2" become
         * title=Hola+mundo&idType=2.
         */
        fun getPostDataString(params: JSONObject): String {
            val result = StringBuilder()
            var first = true
            for (key in params.keys()) {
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
         * Runs on the main thread, so this is where the dialog and text fields may be touched; on
         * success the fields are cleared, but attached photos remain in arrayImagesBitmap.
         */
        override fun onPostExecute(result: String) {
            progress.dismiss()

            if (ActivityFlag!!) {
                alertMessage("Aviso","","La información se mando correctamente.")
                et_title.setText("")
                et_description.setText("")
            } else {
                alertMessage("Error:", _errorTitle, message)
            }
        }
    }

    /**
     * Shows a modal dialog whose title joins title and status with a space, so an empty status
     * leaves a trailing space; its only button just closes it.
     */
    fun alertMessage(title:String,status:String,message:String) {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(message)
            .setTitle("$title $status")
            .setCancelable(false)
            .setNeutralButton("Continuar") { dialog, _ ->
                dialog.cancel()
            }
        val alert = builder.create()
        alert.show()
    }

    companion object {
        /**
         * Request codes that let onActivityResult tell the camera result from the gallery result;
         * the two must differ.
         */
        private val REQUEST_TAKE_PHOTO = 0
        private var REQUEST_SELECT_IMAGE_IN_ALBUM = 1
    }
}
