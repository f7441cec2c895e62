/*
 * Mutable holder for one community post: its text fields, counters kept as strings, the author,
 * and lists of images, likes and comments. Every field is nullable. The text fields start as empty
 * strings and the lists and userPost start as null, so an object made with the empty constructor
 * needs null checks before use.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.PostComunidad

import java.util.ArrayList

class PostComunidad {
    var id:String? = ""
    var title: String? = ""
    var description: String? = ""
    var id_type: String? = ""
    var id_user: String? = ""
    var created_at: String? = ""
    var type : String? = ""
    var likes: String? = ""
    /**
     * A string field, separate from post_comments, which holds the actual Comments objects.
     */
    var comments: String? = ""
    var post_images: ArrayList<String>? = null
    var post_likes: ArrayList<String>? = null
    var userPost: UserPost? = null
    var post_comments: ArrayList<Comments>? = null

    constructor(){}

    /**
     * Copies each argument into the same-named property. The three lists may be null, but every
     * other argument must not be.
     */
    constructor(id:String,
                title: String,
                description: String,
                id_type: String,
                id_user: String,
                created_at: String,
                type : String,
                likes: String,
                comments: String,
                userPost:UserPost,
                post_images: ArrayList<String>?,
                post_likes: ArrayList<String>?,
                post_comments: ArrayList<Comments>?){
        this.id = id
        this.title= title
        this.description = description
        this.id_type= id_type
        this.id_user = id_user
        this.created_at = created_at
        this.type =  type
        this.likes = likes
        this.comments = comments
        this.post_images= post_images
        this.post_likes= post_likes
        this.userPost =  userPost
        this.post_comments = post_comments
    }
}
