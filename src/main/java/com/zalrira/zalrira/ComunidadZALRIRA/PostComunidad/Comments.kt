/*
 * Parcelable record for one post comment, so lists of comments can travel in an intent.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.PostComunidad

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class Comments(val id:String,
               val description: String,
               val id_post: String,
               val id_user: String,
               val actived_at : String,
               val created_at: String,
               val updated_at: String,
               val deleted_at: String) : Parcelable{
    /**
     * Empty-string defaults for every field.
     */
    constructor() : this ("","","","","","","","")
}
