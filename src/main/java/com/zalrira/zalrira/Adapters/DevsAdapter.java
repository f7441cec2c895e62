/*
 * Fills one devs_row per Devs and reuses the view the list passes back when there is one, so every
 * bound value is set again on each call. The logo is fetched with Picasso from the image folder
 * joined to the item's logo file name. The click listener is set again on each bind and captures
 * that position's item, so a recycled row opens the development it shows now.
 */
package com.zalrira.zalrira.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrira.zalrira.Classes.Devs;
import com.zalrira.zalrira.DevDetail;
import com.zalrira.zalrira.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Rows of the developments list: logo, name and address. A tap opens DevDetail with the
 * development's id as "ID".
 */
public class DevsAdapter extends ArrayAdapter<Devs> {
    Activity activity;
    String urlImage = "http://203.0.113.10/~app/images/app/devs/";

    public DevsAdapter(Activity activity, ArrayList<Devs> devs) {
        // Resource id 0 is never inflated by ArrayAdapter, because getView here builds every row
        // itself.
        super(activity, 0, devs);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.devs_row, parent, false);
        }
        final Devs dev = getItem(position);

        ImageView iv_logo = convertView.findViewById(R.id.iv_dev_logo);
        TextView tv_name = convertView.findViewById(R.id.tv_dev_name);
        TextView tv_address = convertView.findViewById(R.id.tv_dev_address);

        Picasso.get().load(urlImage + dev.getLogo()).into(iv_logo);
        tv_name.setText(dev.getName());
        tv_address.setText(dev.getAddress());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, DevDetail.class);
                intent.putExtra("ID", dev.getId());
                activity.startActivity(intent);
            }
        });
        return convertView;
    }
}
