package com.elvinex.attendance.ucheckplusprof_sirip.View.ExpandingListView;

import android.view.ViewGroup;

/**
 * ExpandingListView 의 행 데이터 기반 클래스
 * 펼침 여부와 펼쳐진 영역(ExpandingLayout)의 높이를 보관한다.
 */
public class ExpandableListItem implements OnSizeChangedListener {

    private boolean mIsExpanded = false;

    // 접힌 행의 높이, 어댑터가 행 레이아웃의 높이로 그대로 쓰므로 0 이 아닌 WRAP_CONTENT 로 둔다
    private int mCollapsedHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    // 펼쳐진 영역의 높이, 아직 측정되지 않았으면 -1
    private int mExpandedHeight = -1;

    public ExpandableListItem() {
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        mIsExpanded = isExpanded;
    }

    public int getCollapsedHeight() {
        return mCollapsedHeight;
    }

    public int getExpandedHeight() {
        return mExpandedHeight;
    }

    /**
     * ExpandingLayout 이 알려준 높이를 펼쳐진 높이로 기록한다
     * @param newHeight
     */
    @Override
    public void onSizeChanged(int newHeight) {
        mExpandedHeight = newHeight;
    }
}
