/*
 * Shows a static information screen by inflating the activity_idfrasa layout and setting the
 * action bar's title and icon, both skipped when there is no support action bar.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.IdZalrira

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.zalrira.zalrira.R

class IdZalriraActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_idfrasa)
        getSupportActionBar()?.setTitle("INFORMACIÓN ZALRIRA")
        getSupportActionBar()?.setIcon(R.drawable.ic_information)
    }

}
