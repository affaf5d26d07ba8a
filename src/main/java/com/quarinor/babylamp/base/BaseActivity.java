/*
 * Base activity whose onCreate registers with ActivityStack, sets the subclass layout, styles an
 * optional title bar, then calls onInitView, onInitData with the launching intent and, later,
 * onDelayLoad. RxJava subscriptions handed to addDisposable are held in one list and disposed by
 * disposableAll, which onDestroy also calls. Each dialog type is created on first use and then
 * reused, so every show call reconfigures the same instance. onDestroy closes any dialogs, hides
 * the keyboard and unregisters the activity, and pause and resume are reported to the Umeng
 * analytics agent.
 */
package com.quarinor.babylamp.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quarinor.babylamp.R;
import com.quarinor.account.store.ActivityStack;
import com.quarinor.babylamp.common.views.ConfirmDialog;
import com.quarinor.babylamp.common.views.EditDialog;
import com.quarinor.babylamp.common.views.LoadingDialog;
import com.quarinor.babylamp.common.views.TipDialog;
import com.quarinor.library.util.ImmersiveHelper;
import com.quarinor.library.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstraction for an {@link Activity} that does much utility.
 * <p>
 * The main skeleton for header view, data init
 * </P>
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Each dialog is null until its first show call creates it with this activity, and then it is
     * kept for the life of the activity.
     */
    protected LoadingDialog mLoadingDialog;
    protected TipDialog mTipDialog;
    protected EditDialog mEditDialog;
    protected ConfirmDialog mConfirmDialog;
    protected TitleBar mTitleBar;
    /**
     * Subscriptions still owned by this screen; removeDisposable takes one out without disposing
     * it.
     */
    private List<Disposable> mCompositeDisposable = new ArrayList<>();

    /**
     * Follows getBaseContext through the wrapper chain until it reaches an Activity, and returns
     * null if the chain ends without one; for example, a theme wrapper around this activity
     * resolves after one step.
     */
    private Activity getActivity(Context context) {
        Context mContext = context;
        while (!(mContext instanceof Activity) && mContext instanceof ContextWrapper) {
            mContext = ((ContextWrapper) mContext).getBaseContext();
        }
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    public void addDisposable(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

    /**
     * Clearing after disposing empties the list, so a later call does not dispose the same
     * subscriptions twice and new ones can be added afterwards.
     */
    public void disposableAll() {
        for (Disposable disposable : mCompositeDisposable) {
            disposable.dispose();
        }
        mCompositeDisposable.clear();
    }

    /**
     * Returning 0 skips setContentView in onCreate, leaving the content view to the subclass.
     */
    protected abstract int getLayoutViewId();

    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Does nothing when no view has focus or the focused view has no window token, so it can run
     * even while the activity is being torn down.
     */
    public void hintKeyBoard() {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            // 拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                // 表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the stack holds this activity only while it
        // is alive.
        ActivityStack.addActivity(this);
        if (getLayoutViewId() != 0) {
            setContentView(getLayoutViewId());
        }
        // Looked up after setContentView; a layout without lay_title_bar yields null and the
        // styling block is skipped.
        mTitleBar = (TitleBar) findViewById(R.id.lay_title_bar);
        if (mTitleBar != null) {
            mTitleBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mTitleBar.setLeftText(getResources().getString(R.string.update_title_back));
            mTitleBar.setLeftTextSize(17);
            mTitleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the back text goes through onTitleBack, which subclasses can
                    // override instead of the default finish.
                    onTitleBack();
                }
            });
        }
        // Views are set up before the intent data is applied, so onInitData can fill views that
        // onInitView has prepared.
        onInitView();
        onInitData(getIntent());
        // Posting to the decor view defers onDelayLoad until the main thread handles this queued
        // task, which happens after onCreate has returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayLoad();
            }
        });
        // Uses the same primary colour as the title bar background, so the status bar and the
        // title bar match.
        ImmersiveHelper.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
    }

    /**
     * 延迟加载
     */
    protected void onDelayLoad() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subscriptions are disposed here so that their callbacks do not reach this activity once
        // it has been destroyed.
        disposableAll();
        // Dialogs still showing are closed with the activity, so their windows do not leak.
        for (Dialog dialog : new Dialog[]{mLoadingDialog, mTipDialog, mEditDialog, mConfirmDialog}) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        hintKeyBoard();
        ActivityStack.removeActivity(this);
    }

    /**
     * 初始化数据
     */
    protected void onInitData(Intent intent) {

    }

    /**
     * 初始化views
     */
    protected void onInitView() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the analytics agent; it is paired with the onResume call below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * The default action for the title bar back button is to close this activity.
     */
    protected void onTitleBack() {
        finish();
    }

    public void removeDisposable(Disposable disposable) {
        mCompositeDisposable.remove(disposable);
    }

    /**
     * Message shown by the no-argument showLoadingDialog; setTipId changes it for later calls.
     */
    private int tipId = R.string.loading_data;

    public void setTipId(int tipId) {
        this.tipId = tipId;
    }

    /**
     * All confirm overloads share one dialog, so a setting that an overload does not touch keeps
     * its value from the previous call; for example, the overload taking only a title, a message
     * and a listener leaves the button texts from whichever call set them last.
     */
    protected void showConfirmDialog(@StringRes int tittleId, @StringRes int messageId,
                                     @StringRes int hintId, @StringRes int positiveRes, @StringRes int negativeRes,
                                     ConfirmDialog.ConfirmDialogListener listener) {
        if (this != null) {
            if (mConfirmDialog == null) {
                mConfirmDialog = new ConfirmDialog(this);
            }
            mConfirmDialog.setTitle(tittleId);
            mConfirmDialog.setContentRes(messageId);
            mConfirmDialog.setHintRes(hintId);
            mConfirmDialog.setButtonTexts(positiveRes, negativeRes);
            mConfirmDialog.setListener(listener);
            mConfirmDialog.show();
        }
    }

    protected void showConfirmDialog(@StringRes int tittleId, @StringRes int messageId,
                                     @StringRes int positiveRes, @StringRes int negativeRes,
                                     ConfirmDialog.ConfirmDialogListener listener) {
        if (getApplicationContext() != null) {
            if (mConfirmDialog == null) {
                mConfirmDialog = new ConfirmDialog(this);
            }
            mConfirmDialog.setButtonTexts(positiveRes, negativeRes);
            mConfirmDialog.setTitle(tittleId);
            mConfirmDialog.setContentRes(messageId);
            mConfirmDialog.setListener(listener);
            mConfirmDialog.show();
        }
    }

    protected void showConfirmDialog(@StringRes int messageId,
                                     @StringRes int positiveRes, @StringRes int negativeRes,
                                     ConfirmDialog.ConfirmDialogListener listener) {
        if (getApplicationContext() != null) {
            if (mConfirmDialog == null) {
                mConfirmDialog = new ConfirmDialog(this);
            }
            mConfirmDialog.setButtonTexts(positiveRes, negativeRes);
            mConfirmDialog.setTitle(R.string.dialog_title);
            mConfirmDialog.setContentRes(messageId);
            mConfirmDialog.setListener(listener);
            mConfirmDialog.show();
        }
    }

    /**
     * When hasTitle is false, the title is hidden after being set, and the dialog is only shown if
     * the activity that owns its context is not finishing.
     */
    protected void showConfirmDialog(@StringRes int messageId,
                                     @StringRes int positiveRes, @StringRes int negativeRes, boolean hasTitle,
                                     ConfirmDialog.ConfirmDialogListener listener) {
        if (getApplicationContext() != null) {
            if (mConfirmDialog == null) {
                mConfirmDialog = new ConfirmDialog(this);
            }
            mConfirmDialog.setButtonTexts(positiveRes, negativeRes);
            mConfirmDialog.setTitle(R.string.dialog_title);
            if (!hasTitle) {
                mConfirmDialog.hideTitle();
            }
            mConfirmDialog.setContentRes(messageId);
            mConfirmDialog.setListener(listener);
            if (!getActivity(mConfirmDialog.getContext()).isFinishing()) {
                mConfirmDialog.show();
            }
        }
    }


    protected void showConfirmDialog(@StringRes int tittleId, @StringRes int messageId,
                                     ConfirmDialog.ConfirmDialogListener listener) {
        if (getApplicationContext() != null) {
            if (mConfirmDialog == null) {
                mConfirmDialog = new ConfirmDialog(this);
            }
            mConfirmDialog.setTitle(tittleId);
            mConfirmDialog.setContentRes(messageId);
            mConfirmDialog.setListener(listener);
            mConfirmDialog.show();
        }
    }

    /**
     * Only the first flag in cancelAbles is used, and only on the call that creates the dialog;
     * later calls cannot change whether it can be cancelled.
     */
    protected void showConfirmDialog(@StringRes int messageId, ConfirmDialog.ConfirmDialogListener listener, boolean... cancelAbles) {
        if (getApplicationContext() != null) {
            if (mConfirmDialog == null) {
                mConfirmDialog = new ConfirmDialog(this);
                if (cancelAbles != null && cancelAbles.length > 0) {
                    mConfirmDialog.setCancelable(cancelAbles[0]);
                }
            }
            mConfirmDialog.setTitle(R.string.dialog_title);
            mConfirmDialog.setContentRes(messageId);
            mConfirmDialog.setListener(listener);
            mConfirmDialog.show();
        }
    }


    protected void showConfirmDialog(@StringRes int tittleId, String message,
                                     @StringRes int positiveRes, @StringRes int negativeRes,
                                     ConfirmDialog.ConfirmDialogListener listener) {
        if (getApplicationContext() != null) {
            if (mConfirmDialog == null) {
                mConfirmDialog = new ConfirmDialog(this);
            }
            mConfirmDialog.setButtonTexts(positiveRes, negativeRes);
            mConfirmDialog.setTitle(tittleId);
            mConfirmDialog.setContentText(message);
            mConfirmDialog.setListener(listener);
            mConfirmDialog.show();
        }
    }

    /**
     * The save text is passed to setButtonTexts before the cancel text, which is the reverse of
     * this method's parameter order.
     */
    protected void showEditDialog(@StringRes int titleId, String editText,
                                  @StringRes int cancelResId, @StringRes int saveResId,
                                  EditDialog.EditDialogListener listener) {
        if (this != null) {
            if (mEditDialog == null) {
                mEditDialog = new EditDialog(this);
            }
            mEditDialog.setTitle(titleId);
            mEditDialog.setEditText(editText);
            mEditDialog.setButtonTexts(saveResId, cancelResId);
            mEditDialog.setListener(listener);
            mEditDialog.show();
        }
    }

    /**
     * This method is used to show LoadingDialog
     */
    public void showLoadingDialog() {
        // Shows the message currently held in tipId, which is the loading-data text unless
        // setTipId has changed it.
        if (getApplicationContext() != null) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(this);
            }
            mLoadingDialog.setMessage(tipId);
            mLoadingDialog.show();
        }
    }

    public void showLoadingDialog(int messageId) {
        if (getApplicationContext() != null) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(this);
            }
            // A messageId of zero or less leaves the message from the previous show call
            // unchanged.
            if (messageId > 0) {
                mLoadingDialog.setMessage(messageId);
            }
            // The dialog is not shown if the activity behind its context is already finishing.
            if (!getActivity(mLoadingDialog.getContext()).isFinishing()) {
                mLoadingDialog.show();
            }
        }
    }

    protected void showTipDialog(@StringRes int titleId, int contentId, int leftResId, TipDialog.TipDialogListener listener) {
        if (this != null) {
            if (mTipDialog == null) {
                mTipDialog = new TipDialog(this);
            }
            mTipDialog.setTitleText(titleId);
            mTipDialog.setContentText(contentId);
            mTipDialog.setSureText(leftResId);
            mTipDialog.setListener(listener);
            if (!getActivity(mTipDialog.getContext()).isFinishing()) {
                mTipDialog.show();
            }
        }
    }

    /**
     * isCenter false makes the content left-aligned; the overload without isCenter never sets the
     * alignment, so it keeps whatever the last call here chose.
     */
    protected void showTipDialog(@StringRes int titleId, int contentId, int leftResId, TipDialog.TipDialogListener listener, boolean isCenter) {
        if (this != null) {
            if (mTipDialog == null) {
                mTipDialog = new TipDialog(this);
            }
            mTipDialog.setTitleText(titleId);
            mTipDialog.setLeftAligned(!isCenter);
            mTipDialog.setContentText(contentId);
            mTipDialog.setSureText(leftResId);
            mTipDialog.setListener(listener);
            mTipDialog.show();
        }
    }
}
