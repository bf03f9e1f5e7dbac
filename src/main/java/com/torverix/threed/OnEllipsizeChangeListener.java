package com.torverix.threed;

import android.widget.TextView;

/**
 * 省略样式改变的回调
 */
public interface OnEllipsizeChangeListener {
    /**
     * 省略状态改变的回调
     *
     * @param ellipsized 是否被收缩，即回到了初始状态
     */
    void onEllipsizeChange(TextView textview, boolean ellipsized);
}
