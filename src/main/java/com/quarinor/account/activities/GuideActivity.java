/*
 * Shows three guide pages in a ViewPager with a dot indicator and turns them forward every two
 * seconds. A java.util.Timer fires on its own thread and only sends a message; the handler,
 * created on the activity's thread, moves the pager there. Each page change cancels and restarts
 * the timer, so the two-second wait counts from the latest change, whether swiped or automatic.
 * onResume starts the timer, onPause and onDestroy cancel it, and onDestroy also drops messages
 * still queued.
 */
package com.quarinor.account.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.quarinor.account.R;
import com.quarinor.account.base.BaseActivity;
import com.quarinor.account.fragments.GuideFirstFragment;
import com.quarinor.account.fragments.GuideSecondFragment;
import com.quarinor.account.fragments.GuideThirdFragment;
import com.quarinor.account.widget.GuideDotsView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * guide activity.
 */
public class GuideActivity extends BaseActivity {
    /**
     * guide fragments' Views.
     */
    private ViewPager viewPager;
    private GuideDotsView dotsView;
    private Timer autoScrollTimer;

    /**
     * guide page list.
     */
    private List<Fragment> pages = new ArrayList<>();

    /**
     * auto scroll handler.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Advances only while the current item differs from the pager's child view count minus
            // one; with three child views it stops at index 2.
            if (GuideActivity.this.viewPager.getCurrentItem() != GuideActivity.this.viewPager
                    .getChildCount() - 1) {
                GuideActivity.this.viewPager
                        .setCurrentItem(GuideActivity.this.viewPager
                                .getCurrentItem() + 1);
            }
        }
    };

    /**
     * guide page auto scroll one page by one page.
     */
    private void startAutoScroll() {
        // A cancelled Timer cannot be scheduled again, so each start makes a new one.
        autoScrollTimer = new Timer();
        autoScrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 0;
                scrollHandler.sendMessage(message);
            }
        }, 2000, 2000);
    }

    @Override
    protected void initContent() {
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp);
        dotsView = (GuideDotsView) findViewById(R.id.gdv);
    }

    @Override
    protected void initData() {
        // Pages are created once and kept in the list; the adapter hands back these same instances
        // by position.
        pages.add(new GuideFirstFragment());
        pages.add(new GuideSecondFragment());
        pages.add(new GuideThirdFragment());
        viewPager.setAdapter(new FragmentPagerAdapter(
                getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return GuideActivity.this.pages.size();
            }

            @Override
            public Fragment getItem(int position) {
                return GuideActivity.this.pages.get(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Cancelling first keeps only one timer running after a page is selected.
                if (autoScrollTimer != null) {
                    autoScrollTimer.cancel();
                }
                startAutoScroll();

                dotsView.setCurrentIndex(position);

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Marks the result as OK for a caller that started this activity for a result.
        setResult(RESULT_OK);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initContent, since initViews looks up the pager and dots
        // in it.
        setContentView(R.layout.quarinor_account_avtivity_guide);
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
        // Removes any message the timer already queued so it cannot move the pager after destroy.
        scrollHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a fresh timer each time the screen returns, paired with the cancel in onPause.
        startAutoScroll();
    }
}
