package com.elvinex.attendance.ucheckplusprof_sirip.View.ExpandingListView;

/**
 * ExpandingLayout 의 높이가 바뀌었을 때 알려받는 리스너
 */
public interface OnSizeChangedListener {
    /**
     * Called with the height in pixels after each size change; the old height is not passed.
     */
    void onSizeChanged(int newHeight);
}
