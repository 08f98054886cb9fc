/*
 * Builds a horizontal bar in code, a back arrow image followed by a title text, centred
 * vertically. Callers set the title text and the arrow's click action only through the two
 * setters, since both views are private.
 */
package com.normezo.watch.companion.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;

/**
 * A screen's title bar: a back arrow and the title beside it.
 */
public class ActionbarLayout extends LinearLayout {

    private final ImageView backArrow;
    private final TextView title;

    public ActionbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backArrow = new ImageView(context);
        backArrow.setImageResource(R.drawable.ic_back_arrow);
        // Added first, the arrow sits at the start of the bar, before the title.
        addView(backArrow);
        title = new TextView(context);
        addView(title);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setBackArrowClickListener(OnClickListener listener) {
        backArrow.setOnClickListener(listener);
    }
}
