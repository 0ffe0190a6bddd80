package com.elvinex.attendance.ucheckplusprof_sirip.View.ExpandingListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.elvinex.attendance.ucheckplusprof_sirip.R;

/**
 * 행을 누르면 그 행의 펼침 영역(R.id.expanding_layout)을 펼치거나 접는 ListView
 * 펼침 상태는 행 데이터(ExpandableListItem)에 기록되고, 어댑터는 그 값으로 행을 다시 그린다.
 * 행 안의 버튼이 클릭을 소비하면 그 버튼 영역의 탭은 펼침/접힘 대상이 아니다.
 */
public class ExpandingListView extends ListView {

    public ExpandingListView(Context context) {
        super(context);
    }

    public ExpandingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // The toggle runs before super, so an item click listener already sees the flipped state
        // in the row data.
        toggleItem(view, position);
        return super.performItemClick(view, position, id);
    }

    /**
     * 눌린 행의 펼침 상태를 뒤집는다
     * @param view 눌린 행 view
     * @param position 행 위치
     */
    private void toggleItem(View view, int position) {
        Object obj = getItemAtPosition(position);
        // Rows whose data is not an ExpandableListItem, or that have no expanding area, are left
        // as they are. The normal item click still proceeds.
        if (view == null || !(obj instanceof ExpandableListItem)) {
            return;
        }

        View expandingLayout = view.findViewById(R.id.expanding_layout);
        if (expandingLayout == null) {
            return;
        }

        ExpandableListItem item = (ExpandableListItem) obj;
        boolean isExpanded = !item.isExpanded();
        item.setExpanded(isExpanded);
        // This shows the tapped row at once. invalidateViews then redraws every visible row from
        // the stored flags, so reused rows follow their own item's state.
        expandingLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

        // 어댑터가 행 데이터의 펼침 상태로 배경 등을 다시 그리도록 한다
        invalidateViews();
    }
}
