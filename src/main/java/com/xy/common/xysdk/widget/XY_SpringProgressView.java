/*
 * Wraps the platform horizontal progress bar for download progress, with setMaxCount and
 * setCurrentCount passing straight to setMax and setProgress.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 下载进度条
 */
public class XY_SpringProgressView extends ProgressBar {

    public XY_SpringProgressView(Context context) {
        this(context, null);
    }

    public XY_SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setMaxCount(int maxCount) {
        setMax(maxCount);
    }

    public void setCurrentCount(int currentCount) {
        setProgress(currentCount);
    }
}
