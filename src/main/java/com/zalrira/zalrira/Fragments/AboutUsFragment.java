/*
 * Fragment that only inflates the fragments_about_us layout and returns it, keeping the view in a
 * field; it has no other state or behavior.
 */
package com.zalrira.zalrira.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrira.zalrira.R;

public class AboutUsFragment extends Fragment {

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragments_about_us, container, false);
        return view;
    }
}
