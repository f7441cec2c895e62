package com.zalrira.zalrira.ComunidadZALRIRA.WebView

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView

import com.zalrira.zalrira.R

class TicketActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticket)
        supportActionBar?.title = "TICKETS"

        // This lookup only works after setContentView; a missing view makes this non-null
        // assignment throw.
        val view : WebView = findViewById(R.id.webview_tickets)
        view.loadUrl("http://support.example:3352/tickets/")
    }

}
