/*
 * The view is inflated from the FAQ layout and its text view gets the FAQ string, then the hosting
 * activity's action bar title is set.
 */
package com.tv5.singkopanalo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.activity.HomeActivity;

/**
 * FAQ Fragment for {@link HomeActivity}
 */
public class FaqFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View v = inflater.inflate(R.layout.fragment_faq, container, false);
        ((TextView) v.findViewById(R.id.tvFaq)).setText(R.string.faq_text);
        return v;
    }

    /**
     * The host must be a HomeActivity for the cast below to succeed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.faq_fragment_title));
    }
}
