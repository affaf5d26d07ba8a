package com.quarinor.babylamp.common.refresh;

import android.view.View;

/**
 * Callbacks a pull-to-refresh header receives as the drag moves through its states.
 */
public interface RefreshHeader {

  /**
   * 开始刷新
   */
  void onStart();

  /**
   * 拖动中
   *
   * @param offsetRatio 拖动的距离与刷新所需要的距离的比例,可以大于1
   */
  void onMove(float offsetRatio);

  /**
   * 释放拖动，进入实际刷新的状态
   */
  void onRefreshing();

  /**
   * 恢复为初始状态
   */
  void onReset();

  /**
   * 返回View
   *
   * @return View
   */
  View getHeaderView();
}
