/*
 * Shows a horizontal strip of recent days, oldest first and ending now, with a yyyy-MM label for
 * the selected day. Construction first fills dateList, then inflates the layout and attaches
 * DateAdapter. selectLatest or a tap on an item changes selectedPosition and calls
 * refreshSelection. That updates the label, notifies the listener and rebinds every item so that
 * the item at selectedPosition shows as selected. Each bind reuses the shared calendar field to
 * find the item's weekday.
 */
package com.mm.android.messagemodule.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.utils.ListViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageDateView extends RelativeLayout {

    private List<Date> dateList;//日期列表，默认为7天
    /**
     * Starts at 0, so items first bind with the oldest day marked selected. The month label stays
     * empty and the listener is not called until selectLatest or a tap runs refreshSelection.
     */
    private int selectedPosition = 0;//选中的天
    private TextView monthText;//yyyy-MM
    private RecyclerView dayList;//日列表
    private int itemMargin;//日项间的间距
    /**
     * Shared scratch Calendar: bindItemHolder overwrites its time for each item, so it keeps no
     * lasting state between binds.
     */
    private Calendar calendar;//日历
    private DateAdapter adapter;

    //回调监听接口
    private OnDayChangeListener dayChangeListener;

    private Context context;
    public MessageDateView(Context context) {
        this(context, null);
    }

    public MessageDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read before the views are inflated because the adapter created in initViews
     * counts and binds dateList, which must already exist.
     */
    public MessageDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initFromAttributes(attrs, defStyleAttr);
        initViews();
    }

    private void initFromAttributes(AttributeSet attrs, int defStyleAttr) {
        //从布局中读取日期个数，默认7天，前6天加当天
        calendar = Calendar.getInstance();
        // Margin applied on both the left and right of every day item; createItemHolder subtracts
        // it when sizing items.
        itemMargin = ListViewUtils.dpToPx(context, 5.0f);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MessageDateView, defStyleAttr, 0);
        // The integer read here, defaulting to 7, sets how many days dateList holds.
        int dayNum = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvInterval, 7);
        typedArray.recycle();

        dateList = new ArrayList<>();
        // Counts i down from dayNum-1 to 0, so the list runs oldest to newest: with 7, index 0 is
        // six days ago and index 6 is now. A fresh Calendar per step gives each entry its own
        // Date. A dayNum of 0 or less leaves the list empty.
        for (int i = dayNum - 1; i > -1; i--) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -i);
            dateList.add(calendar.getTime());
        }
    }

    private void initViews() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.message_module_date_view_layout, this, true);
        monthText = (TextView) contentView.findViewById(R.id.date_view_month);
        dayList = (RecyclerView) contentView.findViewById(R.id.date_view_day_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dayList.setLayoutManager(layoutManager);

        adapter = new DateAdapter();
        dayList.setAdapter(adapter);
    }

    //刷新选中的日期
    private void refreshSelection() {
        // Returns early if initViews has not yet set the views. An out-of-range position, as with
        // an empty list, also makes the call a no-op.
        if (monthText == null || adapter == null) {
            return;
        }
        if (selectedPosition < 0 || selectedPosition >= dateList.size()) {
            return;
        }
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        monthText.setText(monthFormat.format(dateList.get(selectedPosition)));
        //回调
        if (dayChangeListener != null) {
            dayChangeListener.onDayChanged(selectedPosition, dateList.get(selectedPosition));
        }
        // Rebinding the whole list moves the selected state from the old item to the new one.
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects the newest day, scrolls it into view and runs refreshSelection, so the listener
     * fires even if that day was already selected. Returns the new index, or the unchanged index
     * when the list is empty or the views are missing.
     */
    public int selectLatest() {
        if (dayList == null || dateList == null || dateList.isEmpty()) {
            return selectedPosition;
        }
        selectedPosition = dateList.size() - 1;
        dayList.scrollToPosition(selectedPosition);
        refreshSelection();
        return selectedPosition;
    }

    public List<Date> getDateList() {
        return dateList;
    }

    private class DateAdapter extends RecyclerView.Adapter {
        // 导入布局
        public DateViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.message_module_date_view_item, parent, false);
            final DateViewHolder holder = new DateViewHolder(itemView);
            //计算日期项宽度并设置间隔
            int itemWidth = (dayList.getWidth() - itemMargin * 14) / 7;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(itemMargin, 0, itemMargin, 0);
            holder.getItemLayout().setLayoutParams(params);

            // The selector background follows the setSelected calls made in bindItemHolder.
            holder.getItemLayout().setBackgroundResource(R.drawable.message_module_date_item_bg_selector);

            return holder;
        }

        // 赋值
        public void bindItemHolder(final DateViewHolder holder, int position) {
            // 设置日期
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
            holder.getDayText().setText(dayFormat.format(dateList.get(position)));

            // 设置星期
            calendar.setTime(dateList.get(position));
            String weekString = "";
            // Every DAY_OF_WEEK value from SUNDAY to SATURDAY has a case, so weekString ends up as
            // a localized name.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    weekString = context.getResources().getString(R.string.message_headdate_sunday);
                    break;
                case Calendar.MONDAY:
                    weekString = context.getResources().getString(R.string.message_headdate_monday);
                    break;
                case Calendar.TUESDAY:
                    weekString = context.getResources().getString(R.string.message_headdate_tuesday);
                    break;
                case Calendar.WEDNESDAY:
                    weekString = context.getResources().getString(R.string.message_headdate_wednesday);
                    break;
                case Calendar.THURSDAY:
                    weekString = context.getResources().getString(R.string.message_headdate_thursday);
                    break;
                case Calendar.FRIDAY:
                    weekString = context.getResources().getString(R.string.message_headdate_friday);
                    break;
                case Calendar.SATURDAY:
                    weekString = context.getResources().getString(R.string.message_headdate_saturday);
                    break;
            }
            holder.getWeekText().setText(weekString);

            //设置是否选中，以及点击事件
            boolean isSelected = position == selectedPosition;
            holder.getDayText().setSelected(isSelected);
            holder.getWeekText().setSelected(isSelected);
            holder.itemView.setSelected(isSelected);
            // A new listener is set on each bind. It reads getAdapterPosition at click time
            // instead of capturing position, so the index stays current after the holder is
            // reused.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are dropped. Tapping the already selected day changes
                    // nothing and does not call the listener.
                    if (ListViewUtils.isFastClick()) {
                        return;
                    }
                    if (selectedPosition == holder.getAdapterPosition()) {
                        return;
                    }
                    selectedPosition = holder.getAdapterPosition();
                    refreshSelection();
                }
            });
        }

        @Override
        public int getItemCount() {
            return dateList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((DateViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        private TextView dayText;
        private TextView weekText;
        private LinearLayout itemLayout;

        DateViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Each getter looks up its view once and caches it in the holder for later binds.
         */
        private TextView getDayText() {
            if (dayText == null) {
                dayText = (TextView) itemView.findViewById(R.id.date_view_item_day);
            }
            return dayText;
        }

        private TextView getWeekText() {
            if (weekText == null) {
                weekText = (TextView) itemView.findViewById(R.id.date_view_item_week);
            }
            return weekText;
        }

        private LinearLayout getItemLayout() {
            if (itemLayout == null) {
                itemLayout = (LinearLayout) itemView.findViewById(R.id.date_view_item_layout);
            }
            return itemLayout;
        }
    }

    public interface OnDayChangeListener {
        /**
         * Receives the index into getDateList and the Date at that index after each selection
         * change, including every selectLatest call.
         */
        void onDayChanged(int position, Date date);
    }

    public void setDayChangeListener(OnDayChangeListener dayChangeListener) {
        this.dayChangeListener = dayChangeListener;
    }
}
