package com.quarinor.babylamp.common.refresh;

/**
 * 下拉刷新接口
 */
public interface RefreshListener {

  /**
   * 刷新
   */
  void onRefresh();

  /**
   * 刷新完成
   */
  void onRefreshComplete();

}
