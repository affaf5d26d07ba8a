/*
 * Classic pull-to-refresh header: a prompt text and an arrow that flips once the pull passes the
 * refresh distance. getHeaderView inflates the layout once and binds both views, so it must run
 * before any callback that touches them. onStart resets the header, onMove updates the prompt and
 * the flip, and onRefreshing shows the busy prompt.
 */
package com.quarinor.babylamp.common.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.babylamp.R;

public class ClassicsRefreshHeader implements RefreshHeader {

  private TextView tipText;
  private ImageView arrowImage;
  private View headerView;

  /**
   * Lets the flip play only once per pull; onReset sets it back to true.
   */
  private boolean needAnimate = true;
  private RotateAnimation rotateAnimation;

  private Context context;

  public ClassicsRefreshHeader(Context context) {
    this.context = context;
    initAnimation();
  }

  private void initAnimation() {
    rotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setFillAfter(true);
    rotateAnimation.setDuration(300);
  }

  @Override
  public void onStart() {
    onReset();
  }

  @Override
  public void onMove(float offsetRatio) {
    // A ratio of 1 or more means the pull reached the refresh distance: 1.3 shows the release
    // prompt and flips the arrow, while 0.6 shows the pull prompt.
    if (offsetRatio >= 1) {
      tipText.setText("松开刷新");
      if (needAnimate) {
        arrowImage.startAnimation(rotateAnimation);
        needAnimate = false;
      }
    } else {
      tipText.setText("下拉刷新");
    }
  }

  @Override
  public void onRefreshing() {
    tipText.setText("刷新中");
  }

  @Override
  public void onReset() {
    tipText.setText("下拉刷新");
    needAnimate = true;
    arrowImage.clearAnimation();
    initAnimation();
  }

  @Override
  public View getHeaderView() {
    if (headerView == null) {
      headerView = LayoutInflater.from(context).inflate(R.layout.layout_head_classics, null, false);
      tipText = (TextView) headerView.findViewById(R.id.text);
      arrowImage = (ImageView) headerView.findViewById(R.id.finish);
    }
    return headerView;
  }
}
