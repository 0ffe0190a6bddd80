/*
 * Draws a drawable divider line under each visible RecyclerView child, spanning the list's width
 * minus its horizontal padding.
 */
package com.elvinex.attendance.ucheckplusprof_sirip.Etc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvinex.attendance.ucheckplusprof_sirip.R;

public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public SimpleDividerItemDecoration(Context context) {
        // The divider's height comes from the drawable's intrinsic height, so a drawable without
        // one (intrinsic height -1) would draw nothing useful.
        mDivider = context.getResources().getDrawable(R.drawable.recyclerview_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        // Draw a divider below every child, including the last one
        for (int i = 0; i < childCount ; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each divider starts just below the child's bottom margin. For example, a bottom edge
            // of 200 with margin 8 and a divider height of 2 draws from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
