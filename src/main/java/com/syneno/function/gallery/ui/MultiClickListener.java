/*
 * Click listener that calls onMultiClick after a run of quick clicks, each less than 500 ms after
 * the previous one; the run count and last timestamp live per instance.
 */
package com.syneno.function.gallery.ui;

import android.view.View;

/**
 * 重写 View.OnClickListener 类来实现多次点击监听
 */

public abstract class MultiClickListener implements View.OnClickListener {

    /**
     * 连续点击的时间间隔
     */
    private static final long CLICK_DELAY_TIME = 500L;

    /**
     * 实现多次点击事件需要使用到两个点击的时间差
     */
    private long lastClickTime = 0;

    /**
     * 连续点击的次数
     */
    private int clickTimes = 0;

    /**
     * 需要响应的连续点击次数
     */
    private int clickCount = 2;

    public abstract void onMultiClick(View view);

    /*多次点击事件*/
    @Override
    public synchronized void onClick(final View view) {
        long currentTime = System.currentTimeMillis();

        // The first click of a run only resets the count, so with clickCount 2 the callback fires
        // on the third quick click.
        if (clickTimes >= clickCount || currentTime - lastClickTime >= CLICK_DELAY_TIME) {
            clickTimes = 0;
        } else {
            clickTimes++;
            if (clickTimes == clickCount) {
                onMultiClick(view);
                clickTimes = 0;
            }
        }
        lastClickTime = currentTime;
    }
}
