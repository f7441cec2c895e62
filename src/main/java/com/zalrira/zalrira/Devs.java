/*
 * Lets the user choose which content the navigation drawer will show, passing the choice only
 * through the "DATA" preferences. Each button writes a COMPANY code and a COMUNIDAD_ZALRIRA flag,
 * then finishes this screen and starts NavigationDrawer. The community button is wired only when
 * the stored ROLE is "1" or "2"; for any other role, including none, it is hidden.
 */
package com.zalrira.zalrira;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

/**
 * Entry chooser. Each button stores "COMPANY" and "COMUNIDAD_ZALRIRA" in the "DATA" preferences,
 * then opens NavigationDrawer.
 */
public class Devs extends AppCompatActivity {
    ImageButton desarrollo;
    ImageButton residencial;
    ImageButton somosZalrira;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devs);

        desarrollo = findViewById(R.id.ib_desarrollos);
        residencial = findViewById(R.id.ib_residencial);
        somosZalrira = findViewById(R.id.ib_zalrira_comunity);

        // residencial writes "1"/false, desarrollo writes "2"/false, and somosZalrira writes
        // "1"/true, so residencial and the community button differ only in the flag.
        residencial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getSharedPreferences("DATA", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("COMPANY", "1");
                editor.putBoolean("COMUNIDAD_ZALRIRA",false);
                // apply updates the in-memory preferences at once, so the next screen in this
                // process reads the new values even before they reach disk.
                editor.apply();
                goNavDrawer();
            }
        });

        desarrollo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = getSharedPreferences("DATA", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("COMPANY", "2");
                editor.putBoolean("COMUNIDAD_ZALRIRA",false);
                editor.apply();
                goNavDrawer();
            }
        });

        SharedPreferences prefs = getSharedPreferences("DATA", MODE_PRIVATE);
        // Defaults to an empty string when no role is stored, which leads to the hidden branch.
        String role = prefs.getString("ROLE", "");
        String token = prefs.getString("TOKEN", "");

        if(role.equals("1") || role.equals("2")){
            somosZalrira.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences prefs = getSharedPreferences("DATA", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("COMPANY", "1");
                    editor.putBoolean("COMUNIDAD_ZALRIRA",true);
                    editor.apply();
                    goNavDrawer();
                }
            });
        }else{
            // GONE also removes the button's space from the layout.
            somosZalrira.setVisibility(View.GONE);
        }
    }

    public void goNavDrawer(){
        // Finishing first takes the chooser off the back stack, so Back from the drawer does not
        // return here.
        finish();
        Intent intent = new Intent(Devs.this, NavigationDrawer.class);
        startActivity(intent);
    }
}
