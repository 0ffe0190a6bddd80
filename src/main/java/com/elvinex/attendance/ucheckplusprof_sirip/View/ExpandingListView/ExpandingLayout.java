/*
 * A RelativeLayout that can hold its measured height to a recorded cap and reports each new height
 * to a listener. setExpandedHeight stores the cap, onMeasure turns it into an AT_MOST spec, and
 * onSizeChanged passes the resulting height to the listener.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.View.ExpandingListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 행 안에서 펼쳐지는 영역 (R.id.expanding_layout)
 * 높이가 바뀌면 리스너(행 데이터)에 알리고, 기록된 높이가 있으면 그 이상 커지지 않는다.
 */
public class ExpandingLayout extends RelativeLayout {

    private OnSizeChangedListener mSizeChangedListener;
    /**
     * -1, or any value at or below zero, means no cap, and onMeasure then keeps the parent's spec
     * unchanged.
     */
    private int mExpandedHeight = -1;

    public ExpandingLayout(Context context) {
        super(context);
    }

    public ExpandingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpandedHeight(int expandedHeight) {
        mExpandedHeight = expandedHeight;
    }

    public void setSizeChangedListener(OnSizeChangedListener listener) {
        mSizeChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 기록된 높이가 있으면 측정 높이를 그 값으로 제한한다
        if (mExpandedHeight > 0) {
            // AT_MOST lets the content be shorter than the cap. With a 300 px cap, 200 px of
            // content measures 200 px, while taller content is held to at most 300 px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mExpandedHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSizeChangedListener != null) {
            // Only the new height is passed on. A width-only change also reaches here, with h the
            // same as oldh.
            mSizeChangedListener.onSizeChanged(h);
        }
    }
}
