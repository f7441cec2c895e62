/*
 * Shows the community feed and lets the user like posts and open their comments and images.
 * onCreateView shows a blocking progress dialog and starts GetPost. GetPost first loads the theme
 * message through getDG and then downloads the post list, turning each post into a PostItem row in
 * the fragment's adapter. Its onPostExecute hides the dialog, attaches the adapter to the
 * RecyclerView and copies the theme message into the header views. Tapping like in a row starts
 * postLike, which sends the like to the server while the row updates its icon and count at once.
 */
package com.zalrira.zalrira.ComunidadZALRIRA

import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.zalrira.zalrira.Classes.HttpHandler
import com.zalrira.zalrira.Classes.Link
import com.zalrira.zalrira.ComunidadZALRIRA.Model.NotificationChat
import com.zalrira.zalrira.ComunidadZALRIRA.Model.SlideImageComunidad
import com.zalrira.zalrira.ComunidadZALRIRA.PostComunidad.CommentActivity
import com.zalrira.zalrira.ComunidadZALRIRA.PostComunidad.Comments
import com.zalrira.zalrira.ComunidadZALRIRA.PostComunidad.NewPostActivity
import com.zalrira.zalrira.ComunidadZALRIRA.PostComunidad.PostComunidad
import com.zalrira.zalrira.ComunidadZALRIRA.PostComunidad.UserPost
import com.zalrira.zalrira.R
import com.squareup.picasso.Picasso
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.Item
import com.xwray.groupie.ViewHolder

import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONException
import org.json.JSONObject

class ComunidadFragment : Fragment() {
    companion object {
        val TAG="POSTCOMUNIDAD"
        /**
         * Written by getDG on the background thread and read in GetPost.onPostExecute on the main
         * thread, after doInBackground has finished. Held in the companion, so every instance of
         * the fragment sees the same values.
         */
        var message_title=""
        var message_text=""
        var birthday_color=""
        var post_images=""
    }
    lateinit var progress: ProgressDialog
    /**
     * Created once per fragment instance, so it lives through view recreation. Rows are added
     * during GetPost.doInBackground, and the adapter is only attached to the RecyclerView in
     * onPostExecute.
     */
    val adapter = GroupAdapter<ViewHolder>()
    /**
     * Nullable because it is set only in onCreateView; onPostExecute writes to it through a
     * null-safe call.
     */
    private var textview_title: TextView? = null
    private var textview_text: TextView? = null

    /**
     * One Groupie row for a single post. The context is used to read shared preferences and to
     * start the gallery and comment activities.
     */
    class PostItem(val post: PostComunidad,val context: Context):Item<ViewHolder>(){
        companion object {
            /**
             * A flag shared by all rows, set to true by postLike.onPostExecute when the server
             * answers with success; bind does not read it.
             */
            var like=false
        }
        /**
         * Row views are recycled, so bind first resets the like button to the unliked image and
         * the "Nolike" tag, then works out the real state from post.post_likes. The tag string is
         * the only record of the liked state that the click handler consults.
         */
        override fun bind(viewHolder: ViewHolder, position: Int) {
            viewHolder.itemView.findViewById<ImageButton>(R.id.imagebutton_like).tag="Nolike"
            viewHolder.itemView.findViewById<ImageButton>(R.id.imagebutton_like).setBackgroundResource(R.drawable.thumbs_up)
            val textviewUser=viewHolder.itemView.findViewById<TextView>(R.id.textview_user)
            textviewUser.text=post.userPost?.first_name
            val textviewCreatedAt=viewHolder.itemView.findViewById<TextView>(R.id.textview_createat)
            textviewCreatedAt.text=post.created_at
            // Built by plain string concatenation, so a null userPost or img_name puts the text
            // "null" into the path.
            var uri = "http://203.0.113.10/~appuser/images/users/"+post.userPost?.img_name
            // The signed-in email, empty if none is stored. It is compared with the post's likers
            // and sent with each like request.
            val sharedPref =context.getSharedPreferences("DATA",Context.MODE_PRIVATE)
            val email=sharedPref.getString("EMAIL","")

                // placeholder_user is shown while the avatar loads and again if the load fails.
                Picasso.get()
                        .load(uri)
                        .placeholder(R.drawable.placeholder_user)
                        .error(R.drawable.placeholder_user)
                        .into(viewHolder.itemView.findViewById<ImageView>(R.id.image_user))
            viewHolder.itemView.findViewById<TextView>(R.id.textview_title).text=post.title
            viewHolder.itemView.findViewById<TextView>(R.id.textview_description).text=post.description
            viewHolder.itemView.findViewById<TextView>(R.id.textview_like).text=post.likes
            viewHolder.itemView.findViewById<TextView>(R.id.textview_comments).text=post.comments
            val userPostlikes=post.post_likes

            // Marks the like button when the current user already liked the post
            if(userPostlikes!=null){
                // Example: post_likes = [a@x, b@x] and email b@x; the loop matches at i = 1, sets
                // the filled icon and the "like" tag, and stops.
                val userlike=userPostlikes.size
                    for (i in 0 until userlike){
                        if(email==userPostlikes.get(i)){
                            viewHolder.itemView.findViewById<ImageButton>(R.id.imagebutton_like).setBackgroundResource(R.drawable.thumbs_up_filled)
                           viewHolder.itemView.findViewById<ImageButton>(R.id.imagebutton_like).tag="like"
                            break
                        }
                }
            }


            // The gallery views are shown only when post_images is non-null and non-empty, and are
            // hidden otherwise so a recycled row never keeps another post's gallery. The first
            // image is the preview, and the whole list is passed on to SlideImageComunidad.
            if(!post.post_images.isNullOrEmpty()){
                Log.d(TAG,"NUMERO:"+post.post_images?.get(0))
                var postImageUri = "http://203.0.113.10/~appuser/images/posts/"+post.post_images?.get(0)
                viewHolder.itemView.findViewById<Button>(R.id.btn_image_slide).visibility=View.VISIBLE
                viewHolder.itemView.findViewById<TextView>(R.id.textview_galeria).visibility=View.VISIBLE
                viewHolder.itemView.findViewById<ImageView>(R.id.image_slide).visibility=View.VISIBLE
                Picasso.get()
                        .load(postImageUri)
                        .placeholder(R.drawable.placeholder_image)
                        .error(R.drawable.placeholder_image)
                        .into(viewHolder.itemView.findViewById<ImageView>(R.id.image_slide))
                viewHolder.itemView.findViewById<Button>(R.id.btn_image_slide).setOnClickListener {
                    var intent = Intent(context,SlideImageComunidad::class.java)
                    // The list is cast to Serializable so it can travel as an Intent extra under
                    // "IMAGES".
                    intent.putExtra("IMAGES",post.post_images as Serializable)
                    context.startActivity(intent)
                }
            }else{
                viewHolder.itemView.findViewById<Button>(R.id.btn_image_slide).visibility=View.GONE
                viewHolder.itemView.findViewById<TextView>(R.id.textview_galeria).visibility=View.GONE
                viewHolder.itemView.findViewById<ImageView>(R.id.image_slide).visibility=View.GONE
            }
            // The request is started before the UI changes, and the UI toggles at once without
            // waiting for the server's answer. The tag decides the direction. Example: likes "5"
            // with tag "like" gives "4" and "Nolike"; with tag "Nolike" it gives "6" and "like".
            // The likes value must be a numeric string: toInt throws on other text, and !! throws
            // on null.
            viewHolder.itemView.findViewById<ImageButton>(R.id.imagebutton_like).setOnClickListener {
                postLike(post.id,email!!).execute()
                if(viewHolder.itemView.findViewById<ImageButton>(R.id.imagebutton_like).tag=="like"){
                    viewHolder.itemView.findViewById<ImageButton>(R.id.imagebutton_like).setBackgroundResource(R.drawable.thumbs_up)
                    post.likes = (post.likes?.toInt()!! -1).toString()
                    viewHolder.itemView.findViewById<TextView>(R.id.textview_like).text=post.likes
                    viewHolder.itemView.findViewById<ImageButton>(R.id.imagebutton_like).tag="Nolike"
                }else{
                    viewHolder.itemView.findViewById<ImageButton>(R.id.imagebutton_like).setBackgroundResource(R.drawable.thumbs_up_filled)
                    post.likes = (post.likes?.toInt()!! +1).toString()
                    viewHolder.itemView.findViewById<TextView>(R.id.textview_like).text=post.likes
                    viewHolder.itemView.findViewById<ImageButton>(R.id.imagebutton_like).tag="like"
                }
            }
            // Opens CommentActivity with the post id and the comments parsed for this post.
            viewHolder.itemView.findViewById<ImageButton>(R.id.imagebutton_comments).setOnClickListener {
                val intent= Intent(context,CommentActivity::class.java)
                intent.putExtra("idpost",post.id)
                intent.putExtra("comments",post.post_comments as Serializable)
                context.startActivity(intent)
            }
        }

        override fun getLayout(): Int {
            return R.layout.post_row
        }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_comunidad_zalrira, container, false)
        var nchat = NotificationChat()
        // context!! relies on the fragment being attached, which holds while onCreateView runs.
        nchat.checkData(context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager,context!!)
        val btnBottomMenu = view.findViewById<Button>(R.id.btn_bottom_menu)
        btnBottomMenu.setOnClickListener {
            // The fragment's tag is still null before the sheet is shown, so show receives a null
            // tag.
            val bottomSheetDialog = BottomSheetFragment()
            val tag = bottomSheetDialog.tag
            bottomSheetDialog.show(fragmentManager, tag)
        }
        // The host activity finishes after NewPostActivity starts, so it is no longer on the back
        // stack below the new screen.
        view.findViewById<Button>(R.id.button_post).setOnClickListener {
            startActivity(Intent(activity, NewPostActivity::class.java))
            activity?.finish()
        }
        textview_title= view.findViewById<TextView>(R.id.textview_title_dg)
        textview_text = view.findViewById<TextView>(R.id.textview_text_dg)

        // The dialog cannot be cancelled and is dismissed only in GetPost.onPostExecute. The
        // screen stays blocked until the task ends, even when loading fails, because
        // doInBackground always returns.
        progress = ProgressDialog(context)
        progress.setMessage("Obteniendo información ...")
        progress.isIndeterminate = false
        progress.setCancelable(false)
        progress.show()
        // A recreated view loads the posts again, into the same adapter
        adapter.clear()
         // Creating the inner task here, on the main thread, is what captures the context it needs
         // for the rows.
         GetPost().execute()
        return view
    }
    /**
     * Runs on GetPost's background thread. With no network, jsonStr stays "" rather than null, so
     * JSONObject("") throws and the error is only logged. Every element of the array overwrites
     * the shared fields, so with three themes the third one's title and text win. An empty array
     * leaves the previous values in place.
     */
    fun getDG() {
        var jsonStr: String? = ""
        if(isNetworkAvailable()) {
            val url = "http://203.0.113.10/~appuser/api/theme"
            val sh = HttpHandler()
            jsonStr = sh.makeServiceCall(url)
        }
        if (jsonStr != null) {
            try {
                val jsonObj = JSONObject(jsonStr)
                val themes = jsonObj.getJSONArray("object")
                for(i in 0 until themes.length()) {
                    val c = themes.getJSONObject(i)
                    message_title = c.getString("message_title")
                    message_text = c.getString("message_text")
                }
            } catch (e: JSONException) {
                Log.e("TAG EXCEPTION", "Json parsing error: " + e.message)
            }
        } else {
            Log.e("TAG", "Couldn't get json from server.")
        }
    }

    /**
     * True only when there is an active network and it reports itself connected.
     */
    fun isNetworkAvailable(): Boolean {
        // A detached fragment has no activity and loads nothing
        val connectivityManager = (activity ?: return false).getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * An inner class, so it can reach the adapter, the progress dialog, the fragment's views and
     * getDG.
     */
    private inner class GetPost: AsyncTask<Void, Void, ArrayList<PostComunidad>>() {
        /**
         * Holds the parsed posts and is returned as the task result.
         */
        var postsArray = ArrayList<PostComunidad>()
        // Taken on the main thread: the fragment may be detached before the rows are made
        val postContext = context!!
        override fun onPreExecute() {
            super.onPreExecute()
        }
        /**
         * The same "" versus null rule as in getDG applies: no network ends in a logged parse
         * error and an empty list. Each post becomes one row in the order the server sends them.
         */
        override fun doInBackground(vararg arg0: Void?): ArrayList<PostComunidad> {
            getDG()
            var jsonStr: String? = ""
            if(isNetworkAvailable()) {
                val url = "http://203.0.113.10/~appuser/api/blog-posts"
                val sh = HttpHandler()
                jsonStr = sh.makeServiceCall(url)
            }
            if (jsonStr != null) {
                try {

                    val jsonObj = JSONObject(jsonStr)
                    val posts = jsonObj.getJSONArray("object")
                    for (i in 0 until posts.length()) {
                        var postImages=ArrayList<String>()
                        var postlikes = ArrayList<String>()
                        var comments = ArrayList<Comments>()
                        val c = posts.getJSONObject(i)
                        // Each of these fields is required. If one is missing, the exception
                        // reaches the outer catch and parsing stops for all later posts. Rows
                        // already added stay in the adapter.
                        val id = c.getString("id")
                        val title = c.getString("title")
                        val description = c.getString("description")
                        val type_id=c.getString("id_type")
                        val id_user = c.getString("id_user")
                        val created_at = c.getString("created_at")
                        val type = c.getString("type")
                        val likes = c.getString("likes")
                        val commentsCount = c.getString("comments")
                        var userData = c.getJSONObject("user")
                        var first_name=userData.getString("first_name")
                        var last_name=userData.getString("last_name")
                        var img_name=userData.getString("img_name")
                        var userpost=UserPost(first_name,last_name,img_name)
                        // Comments are optional. If the array is missing, or a comment lacks a
                        // field, the exception is swallowed, and comments keeps whatever was added
                        // before the failure.
                        try {
                            val postcomments = c.getJSONArray("post_comments")
                            // This loop's i and id_user shadow the outer variables of the same
                            // names, for the comment being read only.
                            for(i in 0 until postcomments.length()){
                                var id_comment=postcomments.getJSONObject(i).getString("id")
                                var description_=postcomments.getJSONObject(i).getString("description")
                                var id_post_=postcomments.getJSONObject(i).getString("id_post")
                                var id_user=postcomments.getJSONObject(i).getString("id_user")
                                var actived_at=postcomments.getJSONObject(i).getString("actived_at")
                                var created_at_=postcomments.getJSONObject(i).getString("created_at")
                                var updated_at=postcomments.getJSONObject(i).getString("updated_at")
                                var deleted_at=postcomments.getJSONObject(i).getString("deleted_at")
                                comments.add(Comments(id_comment,description_,id_post_,id_user,actived_at,created_at_,updated_at,deleted_at))
                            }
                        }catch (e: JSONException){

                        }
                        // true when the corresponding array could not be read
                        var postlike=false
                        var postimage=false
                        try {
                            // Each like is stored only as the liker's email, which is what bind
                            // compares with the signed-in email.
                            val postLikesJson = c.getJSONArray("post_likes")
                            for(i in 0 until postLikesJson.length()){
                                Log.d(TAG,postLikesJson.getJSONObject(i).getString("email"))
                                postlikes.add(postLikesJson.getJSONObject(i).getString("email"))
                            }
                            postlike=false
                        }catch (e: JSONException){
                            postlike=true
                        }
                        try {
                            val postIms = c.getJSONArray("post_images")
                            for(i in 0 until postIms.length()){
                                postImages.add(postIms.getJSONObject(i).getString("img_name"))
                            }
                            postimage=false
                        }catch (e: JSONException){
                            postimage=true
                        }

                        // The four branches differ only in which lists are passed: an array that
                        // failed to parse becomes null instead of a list, even if it was partly
                        // filled. Example: post_likes parses and post_images is missing, so
                        // postimage is true and postlike is false; the third branch runs and
                        // images are null, which hides the gallery in bind.
                        if(postimage==false &&postlike==false ) {
                            val poste = PostComunidad(id, title, description, type, id_user, created_at, type, likes, commentsCount, userpost, postImages,postlikes,comments)
                            postsArray.add(poste)
                            adapter.add(PostItem(poste,postContext))
                         }
                        else if(postimage==false&&postlike==true ) {
                            val poste = PostComunidad(id, title, description, type, id_user, created_at, type, likes, commentsCount, userpost, postImages,null,comments)
                            postsArray.add(poste)
                            adapter.add(PostItem(poste,postContext))
                        }else if(postimage==true&&postlike==false){
                            val poste = PostComunidad(id, title, description, type, id_user, created_at, type, likes, commentsCount, userpost, null,postlikes,comments)
                            postsArray.add(poste)
                            adapter.add(PostItem(poste,postContext))
                        }
                        else{
                            val poste = PostComunidad(id, title, description, type, id_user, created_at, type, likes, commentsCount, userpost, null,null,comments)
                            postsArray.add(poste)
                            adapter.add(PostItem(poste,postContext))
                        }
                        Log.d(TAG, "$id:$title:$description:$type_id:$id_user:$created_at:$type:$likes:$commentsCount")
                    }

                } catch (e: JSONException) {
                    Log.e("TAG EXCEPTION", "Json parsing error: " + e.message)
                }
            } else {
                Log.e("TAG", "Couldn't get json from server.")
            }

            return  postsArray
        }
        /**
         * Runs on the main thread. The dialog is dismissed first, so it is closed even when the
         * fragment's view is already gone and the method returns early. The header text comes from
         * the companion fields that getDG filled.
         */
        override fun onPostExecute(posts: ArrayList<PostComunidad>) {
            progress.dismiss()
             val rv: RecyclerView = view?.findViewById<RecyclerView>(R.id.listview_comunidad) ?: return
             rv.adapter = adapter
            textview_text?.text=message_text
            textview_title?.text=message_title
        }
    }
    /**
     * A nested, non-inner class, so PostItem can create it without a fragment instance. Like any
     * AsyncTask, each instance can execute only once, which is why bind creates a new one for
     * every tap.
     */
    class postLike(var idpost:String?,var email:String): AsyncTask<String, Void, String>(){
        /**
         * Becomes true only when the server's resp field equals "1".
         */
        var ActivityFlag: Boolean? = false
        lateinit var result:String
        lateinit var message:String
        lateinit var _errorTitle:String
        override fun onPreExecute() {
            super.onPreExecute()
        }
       /**
        * Sends the email and post id as a form-encoded POST and returns the server's message. On
        * any status other than HTTP 200 it returns a fixed error text, and on any exception it
        * returns "". Each failure path stores its own code in _errorTitle.
        */
       override fun doInBackground(vararg args: String?): String {
            var urlConnection: HttpURLConnection? = null
            try {
                val address = "http://203.0.113.10/~appuser/api/blog-post-like"
                val url = URL(address)
                Log.d(TAG, idpost)
                val postData = JSONObject()
                postData.put("email", email)
                postData.put("idPost", idpost)
                Log.d(TAG, postData.toString())
                urlConnection = url.openConnection() as HttpURLConnection
                // Both timeouts are in milliseconds, so 10 seconds each for reading and
                // connecting.
                urlConnection.readTimeout = 10000
                urlConnection.connectTimeout = 10000
                urlConnection.requestMethod = "POST"
                urlConnection.doInput = true
                urlConnection.doOutput = true
                val out = urlConnection.outputStream
                val writer = BufferedWriter(OutputStreamWriter(out, "UTF-8"))
                // The body is fully written and the streams closed before responseCode is read,
                // which is when the response is fetched.
                writer.write(getPostDataString(postData))
                writer.flush()
                writer.close()
                out.close()
                val httpResult = urlConnection.responseCode
                // Comprobamos si ha podido conectar
                if (httpResult == HttpURLConnection.HTTP_OK) {
                    val respJSON = Link().BReader(urlConnection)
                    // Creo un JSONObject con la respuesta del servidor
                    val jObject = JSONObject(respJSON.toString())
                    Log.d(TAG, jObject.toString())
                    val respJs = jObject.getJSONObject("object")
                    val resultResp = respJs.getString("resp")
                    val messageResp = respJs.getString("mensaje")
                    urlConnection.disconnect()
                    result = resultResp
                    // Example: a body of {"object":{"resp":"1","mensaje":"ok"}} sets ActivityFlag
                    // to true and returns "ok". Any other resp value still returns the message but
                    // leaves the flag false.
                    if(result.equals("1")){
                        ActivityFlag=true
                        message =  messageResp
                    }else{
                        _errorTitle="910"
                        message = messageResp
                    }
                    return message
                } else {
                    _errorTitle="917"
                    return "Error al recibir los datos"
                }
            } catch (ex: Exception) {
                _errorTitle="904"
                return ""
            } finally {
                urlConnection?.disconnect()
            }
        }
        /**
         * The returned string is not used; only the shared PostItem.like flag changes, and only on
         * success.
         */
        override fun onPostExecute(result: String) {
            if(ActivityFlag!!){
                 PostItem.like=true
            }
        }


@Throws(Exception::class)
fun getPostDataString(params: JSONObject): String {
    val result = StringBuilder()
    var first = true
    val itr = params.keys()
    while (itr.hasNext()) {
        val key = itr.next()
        val value = params.get(key)
        if (first) first = false else result.append("&")
        result.append(URLEncoder.encode(key, "UTF-8"))
        result.append("=")
        result.append(URLEncoder.encode(value.toString(), "UTF-8"))
    }
    return result.toString()
}
}
}
