/*
 * Bottom sheet of community shortcuts: onCreateView walks the sections map and gives each listed
 * view a click handler that starts that entry's activity and then closes the sheet. The map is the
 * only place that ties a view to a screen, so a new entry needs both a view id in
 * fragment_bottom_sheet and a pair here.
 */
package com.zalrira.zalrira.ComunidadZALRIRA

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zalrira.zalrira.ComunidadZALRIRA.BirthDay.BirthDay
import com.zalrira.zalrira.ComunidadZALRIRA.Calendar.CalendarActivity
import com.zalrira.zalrira.ComunidadZALRIRA.Chat.LastestMessagerActivity
import com.zalrira.zalrira.ComunidadZALRIRA.Directory.DirectoryActivity
import com.zalrira.zalrira.ComunidadZALRIRA.IdZalrira.IdZalriraActivity
import com.zalrira.zalrira.ComunidadZALRIRA.IdeaZALRIRA.IdeaZALRIRAActivity
import com.zalrira.zalrira.ComunidadZALRIRA.NewCooworker.NewCoworker
import com.zalrira.zalrira.ComunidadZALRIRA.WebView.OPENMKActivity
import com.zalrira.zalrira.ComunidadZALRIRA.WebView.TicketActivity
import com.zalrira.zalrira.R

class BottomSheetFragment : BottomSheetDialogFragment() {
    // Each entry of the sheet and the community section it opens
    val sections = mapOf(
            R.id.sheet_chat to LastestMessagerActivity::class.java,
            R.id.sheet_birthday to BirthDay::class.java,
            R.id.sheet_calendar to CalendarActivity::class.java,
            R.id.sheet_directory to DirectoryActivity::class.java,
            R.id.sheet_new_coworker to NewCoworker::class.java,
            R.id.sheet_ideas to IdeaZALRIRAActivity::class.java,
            R.id.sheet_id_zalrira to IdZalriraActivity::class.java,
            R.id.sheet_tickets to TicketActivity::class.java,
            R.id.sheet_openmk to OPENMKActivity::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false)
        // Every id in the map must exist in the layout; otherwise findViewById yields null and the
        // listener call throws while the view is created.
        for ((id, section) in sections) {
            view.findViewById<View>(id).setOnClickListener {
                // The activity is started before dismiss, while the fragment is still attached to
                // its host.
                startActivity(Intent(activity, section))
                dismiss()
            }
        }
        return view
    }
}
