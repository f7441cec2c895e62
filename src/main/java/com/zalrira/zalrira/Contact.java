/*
 * Contact screen whose buttons hand off to other apps. Two of them open the phone dialer prefilled
 * with a fixed number, and the third opens a chooser for sending plain text to a fixed address.
 * The app itself places no call and sends no message; the user finishes each action in the app
 * that opens.
 */
package com.zalrira.zalrira;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class Contact extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_contact);

        Button btn_phone_1122 = findViewById(R.id.btn_phone_1122);
        btn_phone_1122.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = "5550000001";
                dialContactPhone(number);
            }
        });

        Button btn_phone_8100 = findViewById(R.id.btn_phone_8100);
        btn_phone_8100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number = "5550000002";
                dialContactPhone(number);
            }
        });

        Button btn_email = findViewById(R.id.btn_email);
        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/plain");
                // EXTRA_EMAIL takes an array of recipients; the chooser has an empty title and
                // lets the user pick the sending app.
                email.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@company.example" });
                startActivity(Intent.createChooser(email, ""));
            }
        });
    }

    private void dialContactPhone(String phoneNumber) {
        // ACTION_DIAL only fills in the dialer and waits for the user, so no call permission is
        // needed; Uri.fromParts builds a tel: URI and escapes the number.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
    }
}
