/*
 * Home screen whose four buttons share one click handler. Three of them swap the main frame for
 * the category, classified or domestic-help list, and the calling button starts
 * AdminCallingActivity instead.
 */
package com.zentezo.hbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class HomeFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        ((ZentezoMainActivity) getActivity()).setToolbatTitle(getString(R.string.app_name));
        view.findViewById(R.id.btnCategories).setOnClickListener(this);
        view.findViewById(R.id.btnClassified).setOnClickListener(this);
        view.findViewById(R.id.btnDomesticHelp).setOnClickListener(this);
        view.findViewById(R.id.btnCalling).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Fragment fragment;
        int id = v.getId();
        // Returns early so that no fragment transaction runs after the activity launch.
        if (id == R.id.btnCalling) {
            startActivity(new Intent(getActivity(), AdminCallingActivity.class));
            return;
        } else if (id == R.id.btnClassified) {
            fragment = new ClassifiedFragment();
        } else if (id == R.id.btnDomesticHelp) {
            fragment = new DomesticHelpFragment();
        } else {
            fragment = new CategoryFragment();
        }
        // replace drops whatever fragment is in the frame, and no back-stack entry is added.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainframelayout, fragment).commit();
    }
}
