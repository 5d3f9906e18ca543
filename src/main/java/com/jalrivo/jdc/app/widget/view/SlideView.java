/*
 * Horizontal row that inflates a content area and a holder side by side and reveals the holder by
 * scrolling itself to the left. onTouchEvent is fed by a parent such as ListViewCompat. It turns a
 * mostly horizontal drag past the touch slop into a scroll clamped to the holder's width, then
 * snaps fully open or shut on release. shrink closes the row from code. Each change of state goes
 * to the optional OnSlideListener.
 */
package com.jalrivo.jdc.app.widget.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.jalrivo.jdc.app.R;

/**
 * 可左滑的列表行：向左拖动露出右侧的删除区 holder
 */
public class SlideView extends LinearLayout {
    private LinearLayout mViewContent;
    private View mHolder;
    private OnSlideListener mOnSlideListener;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownScrollX;
    private boolean mSliding;

    public interface OnSlideListener {
        int SLIDE_STATUS_OFF = 0;
        int SLIDE_STATUS_START_SCROLL = 1;
        int SLIDE_STATUS_ON = 2;

        void onSlide(View view, int status);
    }

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        View.inflate(context, R.layout.slide_view_merge, this);
        mViewContent = (LinearLayout) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        mViewContent.addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /**
     * 收起删除区
     */
    public void shrink() {
        // Notifies only when the row was open or partly open, so calling this again on a closed
        // row sends no further OFF.
        if (getScrollX() != 0) {
            scrollTo(0, 0);
            onSlide(OnSlideListener.SLIDE_STATUS_OFF);
        }
    }

    /**
     * 处理横向拖动；正在滑动时返回 true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The slide range comes from the holder's layout-params width rather than its measured
        // width, so the layout must give the holder a fixed pixel width.
        int holderWidth = mHolder.getLayoutParams().width;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // The scroll at the press is kept so that a drag on a row that is already open
                // continues from where it is instead of jumping back to closed.
                mDownScrollX = getScrollX();
                mSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - mDownX;
                // Sliding starts only when the horizontal move exceeds both the touch slop and the
                // vertical move, so vertical swipes stay with the list. Once started, it stays on
                // until release.
                if (!mSliding && Math.abs(deltaX) > mTouchSlop
                        && Math.abs(deltaX) > Math.abs(event.getY() - mDownY)) {
                    mSliding = true;
                    onSlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
                }
                if (mSliding) {
                    // The new scroll is the start scroll minus the drag, clamped to
                    // 0..holderWidth. With holderWidth 160, a start of 0 and a 200 px drag left
                    // (deltaX -200), 0 - (-200) = 200 is clamped to 160.
                    scrollTo(Math.max(0, Math.min(holderWidth, mDownScrollX - (int) deltaX)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    mSliding = false;
                    // 拖过一半则打开，否则收起
                    boolean open = getScrollX() > holderWidth / 2;
                    scrollTo(open ? holderWidth : 0, 0);
                    onSlide(open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
                    return true;
                }
                break;
        }
        // Returning false for the down event and for short moves lets the list go on handling taps
        // and vertical scrolling.
        return false;
    }

    private void onSlide(int status) {
        if (mOnSlideListener != null) {
            mOnSlideListener.onSlide(this, status);
        }
    }
}
