/*
 * Base fragment that holds the host activity as mContext from attach until detach, and disposes
 * every RxJava subscription added to it on each onPause. setupView runs initView and then initData
 * on a view, and the fragment keeps one reusable tip dialog.
 */
package com.quarinor.babylamp.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quarinor.babylamp.common.views.TipDialog;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment implements View.OnClickListener {

    public Context mContext;
    protected TipDialog mTipDialog;

    private List<Disposable> mDisposables = new ArrayList<>();

    public void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    /**
     * 初始化view
     */
    protected View setupView(View view) {
        // initView runs before initData so that data can be placed into views that are already set
        // up.
        initView(view);
        initData();

        return view;
    }

    protected void initData() {

    }

    protected void showTipDialog(int contentId, int leftResId, TipDialog.TipDialogListener listener) {
        // Nothing is shown while the fragment is not attached to an activity.
        if (getActivity() != null) {
            if (mTipDialog == null) {
                mTipDialog = new TipDialog(getActivity());
            }
            mTipDialog.setContentText(contentId);
            mTipDialog.setSureText(leftResId);
            mTipDialog.setListener(listener);
            mTipDialog.show();
        }
    }

    /**
     * 释放所有订阅
     */
    public void disposableAll() {
        for (Disposable disposable : mDisposables) {
            disposable.dispose();
        }
        mDisposables.clear();
    }

    protected void initView(View view) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Subscriptions do not outlive a pause; the list is empty afterwards, and any new work
        // must be added again after resume.
        disposableAll();
    }
}
