/*
 * Shows a fixed explanation page about user names. The view is inflated, the base fragment's view
 * setup runs, and then the info text is found and filled along with the title bar title. The info
 * string is parsed as HTML so its markup shows as formatting.
 */
package com.quarinor.account.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.account.R;
import com.quarinor.account.base.BaseFragment;

public class AboutUserNameFragment extends BaseFragment {
    private TextView infoText;

    @Override
    protected View initFragmentView(View fragmentView) {
        super.initFragmentView(fragmentView);

        infoText = (TextView) fragmentView.findViewById(R.id.tv_about_username_info);
        updateContent();

        return fragmentView;
    }

    protected void updateContent() {
        titleBar.setTitle(R.string.about_username);
        infoText.setText(Html.fromHtml(getString(R.string.about_user_info5)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quarinor_account_fragment_about_username, container, false);
        return initFragmentView(view);
    }
}
