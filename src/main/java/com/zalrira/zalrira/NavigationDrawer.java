/*
 * Hosts one content fragment at a time in content_frame and swaps it from the drawer menu through
 * showFragment, which sets the bar title and replaces the fragment. The comunidad flag is read
 * once in onCreate and picks both the first entry's title and the fragment that entry opens, so a
 * change to the preference shows only when the activity is created again.
 */
package com.zalrira.zalrira;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zalrira.zalrira.ComunidadZALRIRA.ComunidadFragment;
import com.zalrira.zalrira.Fragments.AboutUsFragment;
import com.zalrira.zalrira.Fragments.DevsFragment;
import com.zalrira.zalrira.Fragments.ProfileFragment;

/**
 * Drawer screen. Opens on ComunidadFragment when "COMUNIDAD_ZALRIRA" in the "DATA" preferences is
 * true, else on DevsFragment. The menu reaches that first fragment, AboutUsFragment and
 * ProfileFragment.
 */
public class NavigationDrawer extends AppCompatActivity {
    DrawerLayout drawer;
    ActionBarDrawerToggle toggle;
    /**
     * Unboxed in firstFragment and in the title choice, so it must be set before those run, which
     * onCreate does first.
     */
    Boolean comunidad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);

        SharedPreferences prefs = getSharedPreferences("DATA", MODE_PRIVATE);
        comunidad = prefs.getBoolean("COMUNIDAD_ZALRIRA", false);

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.nav_drawer_open, R.string.nav_drawer_close);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs after the listener is added, so the hamburger matches the drawer's current state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        MenuItem first = navigationView.getMenu().findItem(R.id.nav_first);
        // A single menu entry stands for either section, so its title follows the fragment that
        // firstFragment builds.
        first.setTitle(comunidad ? "Comunidad" : "Desarrollos");
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.nav_first) {
                    showFragment(firstFragment(), item.getTitle());
                } else if (item.getItemId() == R.id.nav_about_us) {
                    showFragment(new AboutUsFragment(), item.getTitle());
                } else if (item.getItemId() == R.id.nav_profile) {
                    showFragment(new ProfileFragment(), item.getTitle());
                }
                // Every tap closes the drawer, and returning true marks the tapped item as
                // checked.
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        // After a recreation the fragment manager restores the fragment that was shown.
        if (savedInstanceState == null) {
            // Marks the first entry as checked, since no tap selected it.
            navigationView.setCheckedItem(R.id.nav_first);
            showFragment(firstFragment(), first.getTitle());
        }
    }

    public Fragment firstFragment() {
        if (comunidad) {
            return new ComunidadFragment();
        }
        return new DevsFragment();
    }

    public void showFragment(Fragment fragment, CharSequence title) {
        setTitle(title);
        // The fragment isn't added to the back stack, so back leaves the activity instead of
        // returning to the previous section; commit applies the swap on a later pass of the main
        // loop.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle opens or closes the drawer when the hamburger is pressed.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
