/*
 * Builds the row in code: the constructor creates icon, arrow and title and places them with
 * RelativeLayout rules. The title's RIGHT_OF and LEFT_OF rules refer to the icon's and arrow's
 * ids, so those ids must be set before the title's rules are built. The setters pass resources or
 * visibility to the matching child or to the row itself. getArrow exposes the arrow view so
 * callers can handle it on their own.
 */
package com.mm.android.direct.commonmodule.widget.tableItem;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.qseeplus.R;

/**
 * One row of a settings table: an icon on the left, the title beside it and an arrow (or a switch
 * drawable) on the right. The whole row is clickable.
 */
public class TableItem extends RelativeLayout {
    private final ImageView icon;
    private final TextView title;
    private final ImageView arrow;

    public TableItem(Context context) {
        this(context, null);
    }

    public TableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same 12 dp serves as the row's padding on all sides and as the gap between icon and
        // title.
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);
        setClickable(true);

        icon = new ImageView(context);
        // A generated id gives the title's RIGHT_OF rule something to anchor to, without reusing a
        // resource id.
        icon.setId(View.generateViewId());
        LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
        iconParams.addRule(CENTER_VERTICAL);
        iconParams.addRule(ALIGN_PARENT_LEFT);
        iconParams.rightMargin = padding;
        addView(icon, iconParams);

        arrow = new ImageView(context);
        // Screens that use the arrow as a switch tell its clicks by this id.
        arrow.setId(R.id.device_arrow);
        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(CENTER_VERTICAL);
        arrowParams.addRule(ALIGN_PARENT_RIGHT);
        addView(arrow, arrowParams);

        title = new TextView(context);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // MATCH_PARENT width together with the two side rules makes the title fill the space
        // between icon and arrow.
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_VERTICAL);
        titleParams.addRule(RIGHT_OF, icon.getId());
        titleParams.addRule(LEFT_OF, arrow.getId());
        addView(title, titleParams);
    }

    private int dp(float value) {
        // Converts dp to pixels using the screen density and truncates; at density 2, dp(12) is
        // 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setIconBackgroundRes(int resId) {
        icon.setBackgroundResource(resId);
    }

    public void setIconVisibility(int visibility) {
        icon.setVisibility(visibility);
    }

    public void setTitleText(int resId) {
        title.setText(resId);
    }

    public void setContentBackgroundRes(int resId) {
        // Sets the background of the whole row, not of the icon.
        setBackgroundResource(resId);
    }

    public void setArrowBackgroundRes(int resId) {
        // The arrow's look is its background rather than its image, so a switch drawable is
        // swapped in through this same call.
        arrow.setBackgroundResource(resId);
    }

    /**
     * Callers can give the arrow its own click listener, apart from the row's click.
     */
    public ImageView getArrow() {
        return arrow;
    }
}
