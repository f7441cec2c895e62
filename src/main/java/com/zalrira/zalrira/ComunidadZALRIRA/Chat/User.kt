/*
 * Chat user record made Parcelable by @Parcelize, so it can travel inside an Intent or Bundle.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Chat

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class User (val user: String, val email: String, val name: String, val area: String) : Parcelable {
    // default constructor with empty fields
    constructor() : this("", "", "", "")
}
