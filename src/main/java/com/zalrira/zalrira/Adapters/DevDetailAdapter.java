package com.zalrira.zalrira.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrira.zalrira.Classes.DevDetail;
import com.zalrira.zalrira.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

/**
 * Groups are the section names; the children of a group are that section's items in hmDev:
 * title, text and, for a picture (type "4") or a gallery (type "5", its first image), the image.
 */
public class DevDetailAdapter extends BaseExpandableListAdapter {
    Context context;
    ArrayList<String> sections;
    Map<String, ArrayList<DevDetail>> hmDev;
    String urlImage = "http://203.0.113.10/~app/images/app/devs/";

    // srcImage (the banner's file name) is not needed here: each row shows its own item's picture.
    public DevDetailAdapter(Context context, ArrayList<String> sections, Map<String, ArrayList<DevDetail>> hmDev, String srcImage) {
        this.context = context;
        this.sections = sections;
        this.hmDev = hmDev;
    }

    // DevDetail's parse can leave a section name without a list in hmDev: it has no children.
    // DevDetail also expands group 0 when no section was parsed, and the list then asks for the
    // children of that group.
    private ArrayList<DevDetail> items(int groupPosition) {
        ArrayList<DevDetail> items = groupPosition < sections.size() ? hmDev.get(sections.get(groupPosition)) : null;
        return items == null ? new ArrayList<DevDetail>() : items;
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dev_detail_group, parent, false);
        }
        TextView tv_section = convertView.findViewById(R.id.tv_section);
        tv_section.setText(sections.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dev_detail_child, parent, false);
        }
        DevDetail item = (DevDetail) getChild(groupPosition, childPosition);

        TextView tv_title = convertView.findViewById(R.id.tv_detail_title);
        TextView tv_text = convertView.findViewById(R.id.tv_detail_text);
        ImageView iv_image = convertView.findViewById(R.id.iv_detail_image);
        tv_title.setText(item.getTitle());
        tv_text.setText(item.getText());

        String image = null;
        if (item.getType().equals("4")) {
            image = item.getImage();
        } else if (item.getType().equals("5") && !item.getGallery().isEmpty()) {
            image = item.getGallery().get(0);
        }
        if (image != null) {
            iv_image.setVisibility(View.VISIBLE);
            Picasso.get().load(urlImage + image).into(iv_image);
        } else {
            iv_image.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
