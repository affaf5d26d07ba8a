/*
 * Base fragment that holds the host activity as context between onAttach and onDetach, a lazily
 * built loading dialog and an optional title bar. Subclasses pass their inflated root view to
 * initFragmentView, which styles the title bar before calling the initData hook. The keyboard is
 * hidden when the title bar's left button is clicked and when the loading dialog is cancelled.
 */
package com.quarinor.account.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quarinor.account.R;
import com.quarinor.babylamp.common.views.LoadingDialog;
import com.quarinor.library.util.KeyboardUtils;
import com.quarinor.library.widget.TitleBar;

/**
 * Fragment基类.
 */


public class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context context;
    protected LoadingDialog loadingDialog;
    protected TitleBar titleBar;

    /**
     * Returns the same view it was given, after title setup and data loading, so a caller can
     * return it directly.
     */
    protected View initFragmentView(View view) {
        initTitleBar(view);
        initData();
        return view;
    }


    protected void initData() {
    }

    /**
     * Does nothing while detached. The dialog is built on first use and reused afterwards; a
     * messageId of zero or less leaves the current message unchanged, and show is skipped while
     * the dialog is already visible.
     */
    protected void showLoading(int messageId) {

        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            //设置响应取消事件
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    if(getActivity()!=null){
                        KeyboardUtils.hideKeyboard(getActivity());
                    }

                }
            });
        }
        if (messageId > 0) {
            loadingDialog.setMessage(messageId);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Hides rather than dismisses, so the same dialog object is kept for the next showLoading
     * call; before any showLoading it does nothing.
     */
    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    /**
     * Layouts without the title bar id skip all styling and leave titleBar null. The left-click
     * listener set here only hides the keyboard, through both hideSoftInput and KeyboardUtils.
     */
    protected void initTitleBar(View view){
        titleBar = (TitleBar) view.findViewById(R.id.quarinor_account_title_bar);
        if (titleBar != null) {
            titleBar.setTitleColor(getResources().getColor(R.color.quarinor_account_title_text));
            titleBar.setLeftText(getResources().getString(R.string.back));
            titleBar.setLeftImageResource(R.mipmap.quarinor_account_title_back);
            titleBar.setLeftTextColor(getResources().getColor(R.color.quarinor_account_button_color_normal));
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftInput();
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept until onDetach clears it, so context is null outside the attached period.
        context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    public void hideSoftInput(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getActivity().getCurrentFocus()!=null){
            if (getActivity().getCurrentFocus().getWindowToken()!=null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


}
