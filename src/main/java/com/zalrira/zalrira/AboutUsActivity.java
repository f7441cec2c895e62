/*
 * Shows the about-us screen and, when its continue button is tapped, adds one to a visit counter
 * kept under "COUNT" in the "DATA" preferences, then replaces itself with the Devs screen. The
 * counter is read into a field in onCreate and written back by editData, so the field is always
 * loaded before the button can act on it.
 */
package com.zalrira.zalrira;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AboutUsActivity extends AppCompatActivity {
    Integer count;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_about_us);

        SharedPreferences prefs = getSharedPreferences("DATA", MODE_PRIVATE);
        Boolean first = prefs.getBoolean("LOGGED", false);
        String name = prefs.getString("NAME", "");
        String log = prefs.getString("LOG","");
        String company = prefs.getString("COMPANY", "");

        // Starts at 0 when no count has been stored; this value is the base that editData
        // increments.
        count = prefs.getInt("COUNT", 0);

        Button btn_continue = findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editData();
                goDevs();
            }
        });
    }

    public void editData(){
        // Example: a stored 3 becomes 4, both in the field and in preferences; apply writes to
        // disk asynchronously.
        count++;
        SharedPreferences data = getSharedPreferences("DATA", MODE_PRIVATE);
        SharedPreferences.Editor edit = data.edit();
        edit.putInt("COUNT", count);
        edit.apply();
    }

    public void goDevs(){
        // finish drops this screen so Back does not return to it; REORDER_TO_FRONT brings an
        // existing Devs instance forward instead of stacking a new one, and the flag plus
        // overridePendingTransition(0, 0) remove the switch animation.
        finish();
        Intent intent = new Intent(AboutUsActivity.this, Devs.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Same steps as goDevs, with NavigationDrawer as the target.
     */
    public void goNaviDrawer(){
        finish();
        Intent intent = new Intent(AboutUsActivity.this, NavigationDrawer.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
