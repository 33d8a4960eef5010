/*
 * Shows the privacy clause page. Tapping its back image replaces the contents of the
 * rl_fragment_setting container with a new AboutWeFragment.
 */
package com.talrozo.lunar.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrozo.lunar.R;

public class PrivacyClauseFragment extends Fragment
{
    private View view;
    private ImageView imgBack;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_privacy_clause, container, false);

        imgBack=view.findViewById(R.id.imageView_PrivacyBack);
        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The replacement is committed without addToBackStack, so the system back button
                // does not return to this page.
                FragmentTransaction transaction =getFragmentManager().beginTransaction();
                transaction.replace(R.id.rl_fragment_setting, new AboutWeFragment()).commit();
            }
        });
        return view;
    }
}
