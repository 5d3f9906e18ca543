/*
 * ListView that, on each ACTION_DOWN, remembers the SlideView row under the finger and offers that
 * row every event of the gesture first. While the row reports that it is sliding, the list itself
 * gets a copied ACTION_CANCEL instead, which stops its own press, click and scroll handling.
 * Otherwise the event goes to normal ListView handling.
 */
package com.jalrivo.jdc.app.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 把触摸事件交给手指下的 SlideView，使列表行可以左滑
 */
public class ListViewCompat extends ListView {
    private SlideView mFocusedItemView;

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            // pointToPosition gives an adapter position, and subtracting the first visible
            // position turns it into a child index: position 7 with first visible 5 is child 2. A
            // miss, or a row that is not a SlideView, leaves no focused row.
            View child = position == INVALID_POSITION ? null
                    : getChildAt(position - getFirstVisiblePosition());
            mFocusedItemView = child instanceof SlideView ? (SlideView) child : null;
        }
        if (mFocusedItemView != null && mFocusedItemView.onTouchEvent(event)) {
            // 行在滑动：取消列表自己的点击和滚动
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
