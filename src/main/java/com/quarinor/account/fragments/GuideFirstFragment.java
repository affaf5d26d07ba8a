/*
 * Shows the first guide page: onCreateView inflates its layout without attaching it, so the
 * container adds it, and the page sets no listeners.
 */
package com.quarinor.account.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.account.R;

/**
 * first guide page.
 */
public class GuideFirstFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.quarinor_account_fragment_guide_first, container, false);
    }
}
