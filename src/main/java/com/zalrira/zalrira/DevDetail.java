/*
 * Shows the detail of one development, chosen by the "ID" extra, from JSON cached as a string
 * under "DATA" in the "DATA" preferences. GetDevsDetail parses that JSON off the main thread and
 * fills shared activity fields: coordinates, address, banner file name, the ordered section names
 * and a map from section name to that section's items. onPostExecute then loads the banner with
 * Picasso and binds an expandable list adapter to those structures. The map button reads the
 * coordinates when it is tapped, so its query holds whatever parsing has stored by then.
 */
package com.zalrira.zalrira;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.zalrira.zalrira.Adapters.DevDetailAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevDetail extends AppCompatActivity {

    String id;
    String jsonStr;
    /**
     * Written by the background task and read later by onPostExecute and the map button.
     */
    String address;
    String longitud;
    String latitud;
    String src_image;
    ProgressDialog progress;

    /**
     * Section names in order of first appearance; this order becomes the group order in the list.
     */
    ArrayList<String> sections = new ArrayList<String>();
    Map<String, ArrayList<com.zalrira.zalrira.Classes.DevDetail>> hmDev = new HashMap<>();
    /**
     * One bucket for each section code "0" to "3"; an item with any other code lands only in
     * devDetailArray.
     */
    ArrayList<com.zalrira.zalrira.Classes.DevDetail> sectionChild0 = new ArrayList<>();
    ArrayList<com.zalrira.zalrira.Classes.DevDetail> sectionChild1 = new ArrayList<>();
    ArrayList<com.zalrira.zalrira.Classes.DevDetail> sectionChild2 = new ArrayList<>();
    ArrayList<com.zalrira.zalrira.Classes.DevDetail> sectionChild3 = new ArrayList<>();

    /**
     * The banner file name taken from a type "4" item is appended to this base.
     */
    String urlImage = "http://203.0.113.10/~app/images/app/devs/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_devs_detail);

        Intent intent = getIntent();
        id = intent.getStringExtra("ID");

        SharedPreferences prefs = getSharedPreferences("DATA", MODE_PRIVATE);
        jsonStr = prefs.getString("DATA", "");

        // The task starts before the listeners are set; the listeners read the fields only when
        // clicked.
        new GetDevsDetail().execute();

        FloatingActionButton fab_map = findViewById(R.id.fab_map);
        fab_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: latitud "19.4" and longitud "-99.1" give a search query of
                // "19.4,-99.1".
                String uri = "https://www.google.com/maps/search/?api=1&query="+latitud+","+longitud;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });

        FloatingActionButton fab_contact = findViewById(R.id.fab_contact);
        fab_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(DevDetail.this, Contact.class);
                startActivity(i);
            }
        });
    }

    /**
     * Parses the cached JSON into the activity's section fields and returns every matching item;
     * the returned list is only used to log its size.
     */
    private class GetDevsDetail extends AsyncTask<Void, Void, ArrayList<com.zalrira.zalrira.Classes.DevDetail>> {

        ArrayList<com.zalrira.zalrira.Classes.DevDetail> devDetailArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            progress = new ProgressDialog(DevDetail.this);
            progress.setMessage("Obteniendo información ...");
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected ArrayList<com.zalrira.zalrira.Classes.DevDetail> doInBackground(Void... voids) {
            if (jsonStr != null) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    JSONArray object = json.getJSONArray("object");

                    // Looking for the development with the requested id
                    for (int i = 0; i < object.length(); i++) {
                        JSONObject c = object.getJSONObject(i);

                        // Only objects whose "id" string equals the extra contribute; if several
                        // match, each adds its items and the last one's coordinates and address
                        // stand.
                        if (c.getString("id").equals(id)) {
                            String name = c.getString("name");
                            String logo_img = c.getString("src_img_logo");
                            latitud = c.getString("latitud");
                            longitud = c.getString("longitud");
                            address = c.getString("direccion");

                            JSONArray detail = c.getJSONArray("detail");

                            for (int j = 0; j < detail.length(); j++){
                                JSONObject p = detail.getJSONObject(j);
                                String type = p.getString("type");
                                String title = p.getString("title");
                                String text = p.getString("text");
                                String src_img = p.getString("src_img");
                                String src_youtube = p.getString("src_youtube");
                                String section = p.getString("section");
                                String section_name = p.getString("section_name");

                                // src_image is a shared field, so every item built after a type
                                // "4" entry carries that file name, while items built before it
                                // carry the earlier value.
                                if (type.equals("4")){
                                    src_image = src_img;
                                }

                                // A new list for each item; only type "5" fills it, so other items
                                // get an empty list.
                                ArrayList<String> imagenes = new ArrayList<String>();
                                if (type.equals("5")){
                                    // Gallery images are keyed "1", "2", ... inside object "0"
                                    JSONObject object_imgs = p.getJSONObject("0");
                                    String image_0;
                                    Log.e("TYPE 5", "IMAGEN URL: " + type + String.valueOf(object_imgs.length()));
                                    int k=0;
                                    // Keys start at "1": a gallery object of length 3 is read as
                                    // "1", "2", "3". A missing key throws a JSONException, which
                                    // stops the whole parse.
                                    while (k < object_imgs.length()){
                                        image_0 = object_imgs.getString(String.valueOf(k+1));
                                        imagenes.add(image_0);
                                        Log.e("TYPE 5", "IMAGEN TEXT: " + imagenes.get(k) + "---" + k);
                                        k++;
                                    }
                                }

                                // The item gets the shared src_image rather than its own src_img.
                                com.zalrira.zalrira.Classes.DevDetail detailItem = new com.zalrira.zalrira.Classes.DevDetail(type, title, text, src_image, src_youtube, section, section_name, imagenes);

                                switch (section){
                                    case "0":
                                        sectionChild0.add(detailItem);
                                        // The contains check keeps each name once, so several
                                        // items in one section add a single group.
                                        if (!sections.contains(section_name)){
                                            sections.add(section_name);
                                        }
                                        break;

                                    case "1":
                                        sectionChild1.add(detailItem);
                                        if (!sections.contains(section_name)){
                                            sections.add(section_name);
                                        }
                                        break;

                                    case "2":
                                        sectionChild2.add(detailItem);
                                        if (!sections.contains(section_name)){
                                            sections.add(section_name);
                                        }
                                        break;

                                    case "3":
                                        sectionChild3.add(detailItem);
                                        if (!sections.contains(section_name)){
                                            sections.add(section_name);
                                        }
                                        break;
                                }
                                devDetailArray.add(detailItem);
                            }
                        }
                    }
                    // Each section's items are put under that section's own name, whatever order
                    // the sections first appear in; a section with no items puts nothing. A
                    // JSONException earlier skips this block entirely.
                    try {
                        if (!sectionChild0.isEmpty()) {
                            // The key is the name of the bucket's first item; if two buckets have
                            // the same name, the later put replaces the earlier list.
                            hmDev.put(sectionChild0.get(0).getSectionName(), sectionChild0);
                        }
                        if (!sectionChild1.isEmpty()) {
                            hmDev.put(sectionChild1.get(0).getSectionName(), sectionChild1);
                        }
                        if (!sectionChild2.isEmpty()) {
                            hmDev.put(sectionChild2.get(0).getSectionName(), sectionChild2);
                        }
                        if (!sectionChild3.isEmpty()) {
                            hmDev.put(sectionChild3.get(0).getSectionName(), sectionChild3);
                        }
                    }catch (IndexOutOfBoundsException e){
                        Log.e("INDEX OUT OF RANGE", String.valueOf(e));
                    }

                } catch (final JSONException e) {
                    Log.e("TAG", "Json parsing error: " + e.getMessage());
                }
            }
            return devDetailArray;
        }

        @Override
        protected void onPostExecute(final ArrayList<com.zalrira.zalrira.Classes.DevDetail> devs) {
            // Runs on the main thread after doInBackground, so views can be touched here.
            progress.dismiss();
            Log.e("SIZE", String.valueOf(devs.size()));
            ImageView imageBanner = findViewById(R.id.iv_banner);
            Picasso.get().load(urlImage + src_image).into(imageBanner);
            ExpandableListView expandableListView = findViewById(R.id.list_dev_detail);
            // The adapter gets the group order from sections and each group's children from hmDev.
            DevDetailAdapter expListAdapter = new DevDetailAdapter(DevDetail.this, sections, hmDev, src_image);
            expandableListView.setAdapter(expListAdapter);
            // The first group opens by default.
            expandableListView.expandGroup(0);
        }
    }

}
