package com.zentafen.matchapp.ui.main;

/**
 * 实现此接口的View可被ViewPager通过生命周期管理
 */
public interface ManagableView {

    /**
     * 当前View被设置为Primary item的时候调用此方法
     */
    void onResume();

    /**
     * 当前View被滑动到非Primary item的时候调用此方法
     */
    void onStop();
}
