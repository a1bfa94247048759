/*
 * Shows the shared plain screen layout titled "Feedback"; unlike the list screens, it leaves the
 * toolbar title unchanged and loads no data.
 */
package com.zentezo.hbs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FeedbackFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plain_screen, container, false);
        ((TextView) view.findViewById(R.id.txtTitle)).setText("Feedback");
        return view;
    }
}
