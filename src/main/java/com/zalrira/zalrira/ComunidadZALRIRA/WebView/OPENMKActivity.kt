package com.zalrira.zalrira.ComunidadZALRIRA.WebView

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.zalrira.zalrira.R

class OPENMKActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_openmk)
        // supportActionBar is null when the theme has no action bar, so the title is skipped.
        supportActionBar?.title = "OPENMK"
        loadWeb()
    }

    fun loadWeb(){
        // The real OPENMK address is not in this code; a reserved example address stands in.
        val view = findViewById<android.webkit.WebView>(R.id.webview_openmk)
        view.loadUrl("http://openmk.example/")
    }
}
