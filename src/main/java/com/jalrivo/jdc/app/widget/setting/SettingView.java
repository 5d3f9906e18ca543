/*
 * Builds a vertical settings list from SettingViewItemData entries, binding each entry's data to
 * its own item view. Switch rows flip on any tap and report position and new state to the switch
 * listener. Other rows report their position to the click listener. Listeners are read when an
 * event fires, so they may be set before or after setAdapter.
 */
package com.jalrivo.jdc.app.widget.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jalrivo.jdc.app.widget.setting.entity.SettingViewItemData;
import com.jalrivo.jdc.app.widget.setting.item.BasicItemViewH;
import com.jalrivo.jdc.app.widget.setting.item.SwitchItemView;

import java.util.List;

/**
 * 设置列表：每个条目一行，竖直排列。点击行报告位置，开关变化报告位置和状态
 */
public class SettingView extends LinearLayout {
    private onSettingViewItemClickListener mItemClickListener;
    private onSettingViewItemSwitchListener mItemSwitchListener;

    public interface onSettingViewItemClickListener {
        void onItemClick(int position);
    }

    public interface onSettingViewItemSwitchListener {
        void onSwitchChanged(int position, boolean isSwitchOpen);
    }

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnSettingViewItemClickListener(onSettingViewItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnSettingViewItemSwitchListener(onSettingViewItemSwitchListener listener) {
        mItemSwitchListener = listener;
    }

    public void setAdapter(List<SettingViewItemData> list) {
        // Old rows are removed first, so calling setAdapter again with the same list re-adds the
        // same views without a second-parent error.
        removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // Copied to a final local so each listener reports its own row index, starting at 0.
            final int position = i;
            View itemView = list.get(i).getItemView();
            if (itemView instanceof SwitchItemView) {
                final SwitchItemView switchItem = (SwitchItemView) itemView;
                switchItem.setData(list.get(i).getData());
                switchItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (mItemSwitchListener != null) {
                            mItemSwitchListener.onSwitchChanged(position, isChecked);
                        }
                    }
                });
                // 点击开关行即切换开关
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap anywhere on a switch row flips the switch instead of reporting a
                        // click.
                        switchItem.toggle();
                    }
                });
            } else {
                ((BasicItemViewH) itemView).setData(list.get(i).getData());
                // Any item view that is not a SwitchItemView must be a BasicItemViewH, or the cast
                // above throws ClassCastException.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(position);
                        }
                    }
                });
            }
            addView(itemView);
        }
    }
}
