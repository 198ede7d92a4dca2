// Stand-in for com.irfaan008:irbottomnavigation (not served by Maven Central): a small bottom
// navigation bar with equal-width items and a round centre button in the middle.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Bottom navigation bar. Each item is a TextView (icon on top, label below) whose content
 * description is its name; the centre button's content description is "centre". The selected
 * item is selected (View.isSelected) and shows its label in the accent colour.
 */
public class SpaceNavigationView extends LinearLayout {

    private static final String CURRENT_ITEM_KEY = "currentItem";
    private static final int SELECTED_COLOR = 0xFFE91E63;
    private static final int NORMAL_COLOR = 0xFF757575;

    private final ArrayList<SpaceItem> items = new ArrayList<>();
    private final ArrayList<TextView> itemViews = new ArrayList<>();
    private Button centreButton;
    private SpaceOnClickListener listener;
    private int selectedIndex = 0;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        centreButton = new Button(context);
        centreButton.setText("Library");
        centreButton.setAllCaps(false);
        centreButton.setTextColor(Color.WHITE);
        centreButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        centreButton.setMinWidth(0);
        centreButton.setMinimumWidth(0);
        centreButton.setMinHeight(0);
        centreButton.setMinimumHeight(0);
        centreButton.setPadding(0, 0, 0, 0);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(SELECTED_COLOR);
        centreButton.setBackground(circle);
        centreButton.setContentDescription("centre");
        centreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCentreButtonClick();
                }
            }
        });
    }

    /** Restores the selected index when the bundle holds one. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_ITEM_KEY)) {
            selectedIndex = savedInstanceState.getInt(CURRENT_ITEM_KEY);
        }
    }

    public void addSpaceItem(SpaceItem item) {
        final int index = items.size();
        items.add(item);
        TextView view = new TextView(getContext());
        view.setText(item.name);
        view.setContentDescription(item.name);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int pad = dp(4);
        view.setPadding(pad, pad, pad, pad);
        Drawable icon = ContextCompat.getDrawable(getContext(), item.iconRes);
        icon.setBounds(0, 0, dp(24), dp(24));
        view.setCompoundDrawables(null, icon, null, null);
        view.setClickable(true);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(index);
            }
        });
        itemViews.add(view);
        layoutItems();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    private void onItemClick(int index) {
        String name = items.get(index).name;
        if (index == selectedIndex) {
            if (listener != null) {
                listener.onItemReselected(index, name);
            }
        } else {
            selectedIndex = index;
            updateColors();
            if (listener != null) {
                listener.onItemClick(index, name);
            }
        }
    }

    /** Lays out the items with the centre button in the middle (after item 1 of four). */
    private void layoutItems() {
        removeAllViews();
        int middle = itemViews.size() / 2;
        for (int i = 0; i < itemViews.size(); i++) {
            if (i == middle) {
                LayoutParams centreParams = new LayoutParams(dp(56), dp(56));
                centreParams.setMargins(dp(4), dp(4), dp(4), dp(4));
                addView(centreButton, centreParams);
            }
            addView(itemViews.get(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateColors();
    }

    private void updateColors() {
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setSelected(i == selectedIndex);
            itemViews.get(i).setTextColor(i == selectedIndex ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
