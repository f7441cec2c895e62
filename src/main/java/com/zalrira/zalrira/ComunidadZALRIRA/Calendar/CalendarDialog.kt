/*
 * Read-only dialog for one event: it fills in the title, the description and the start and end
 * dates, prefixed "Inicio: " and "Fin: ", and its button only closes it.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Calendar

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.zalrira.zalrira.R

/**
 * Shows the event passed as the "calendarData" argument.
 */
class CalendarDialog : DialogFragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_calendar, container, false)
        // Both !! make building the view throw when the dialog was shown without arguments or
        // without a CalendarC under that key, so the caller must set it first.
        val calendarData = arguments!!.getParcelable<CalendarC>("calendarData")!!

        view.findViewById<TextView>(R.id.textview_dialog_title).text = calendarData.title
        view.findViewById<TextView>(R.id.textview_dialog_description).text = calendarData.description
        view.findViewById<TextView>(R.id.textview_dialog_start).text = "Inicio: " + calendarData.start_date
        view.findViewById<TextView>(R.id.textview_dialog_end).text = "Fin: " + calendarData.end_date
        view.findViewById<Button>(R.id.button_close_dialog).setOnClickListener { dismiss() }
        return view
    }
}
