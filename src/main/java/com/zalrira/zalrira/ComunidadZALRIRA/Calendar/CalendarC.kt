/*
 * Parcelable agenda entry holding its dates as strings; the empty constructor gives blank strings
 * and a null dates list.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Calendar

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class CalendarC(
    val id: String,
    val title: String,
    val description: String,
    val start_date: String,
    val end_date: String,
    val dates:  ArrayList<String>?
):Parcelable {
    constructor(): this("", "", "" ,"", "", null)
}
