/*
 * Ends the guide: the third page's start button saves the guide-shown flag, opens AccountActivity
 * and finishes the activity that hosts the guide.
 */
package com.quarinor.account.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.account.R;
import com.quarinor.account.activities.AccountActivity;
import com.quarinor.account.store.AccountPreferences;

/**
 * Last guide page: its button records the guide as shown and opens the login screen.
 */
public class GuideThirdFragment extends Fragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quarinor_account_fragment_guide_third, container, false);
        view.findViewById(R.id.bt_start).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The flag is saved before leaving, and finish() removes the guide's activity from the
        // stack, so pressing back from the login screen does not return to it.
        AccountPreferences.getInstance().saveGuideShown();
        startActivity(new Intent(getActivity(), AccountActivity.class));
        getActivity().finish();
    }
}
