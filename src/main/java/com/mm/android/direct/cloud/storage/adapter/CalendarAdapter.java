/*
 * Backs a month calendar grid of seven weekday header cells followed by day cells, so adapter
 * position p ≥ 7 maps to dayItems index p - 7. setMonth (from the constructor) and setDate each
 * build 42 CalendarDay entries that start on the Sunday on or before the anchor day, and getCount
 * exposes only as many day rows as the month spans. setSelectedDays switches days of the current
 * month between state 1 and state 2. That state is also the item view type, which getView uses to
 * pick the layout, text colour and record icon. Taps on enabled day cells reach OnDayClickListener
 * as adapter positions.
 */
package com.mm.android.direct.cloud.storage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.cloud.storage.model.CalendarDay;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.android.mobilecommon.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Item view types: 0 = week title, 1 = day with record, 2 = day without record.
 */
public class CalendarAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Receives day taps from onClick; while null, taps are ignored.
	 */
	private OnDayClickListener listener;
	/**
	 * Header labels indexed by column 0..6; the grid columns run Sunday first, so the array needs
	 * at least seven entries in that order.
	 */
	private String[] weekNames;
	private LayoutInflater inflater;
	private List<CalendarDay> dayItems = new ArrayList<CalendarDay>();
	private Context context;
	/**
	 * Set only in setMonth; setDate leaves it alone, so the highlighted day stays the one current
	 * when the adapter was built.
	 */
	private Calendar today;
	/**
	 * setDate mutates this object in place, so a Calendar obtained from getCurrentMonth changes
	 * with it.
	 */
	private Calendar currentMonth;
	/**
	 * One slot per grid cell, indexed like dayItems: 1 for a selected day of the current month, 0
	 * otherwise.
	 */
	private int[] selectedStates = new int[42];
	private int firstDayOffset;// 在月初需要填充上个月几天
	private int maxWeeks;// 当月最大周数

	public CalendarAdapter(Context context, Calendar month) {
		this.weekNames = context.getResources().getStringArray(R.array.play_module_week_short);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// A null month means the current month.
		setMonth(month);
	}

	/**
	 * Appends to dayItems without clearing it, so it relies on the list being empty, as it is when
	 * the constructor calls it.
	 */
	private void setMonth(Calendar month) {
		Calendar cal;
		if (month == null) {
			cal = Calendar.getInstance();
		} else {
			cal = (Calendar) month.clone();
		}
		this.today = (Calendar) Calendar.getInstance().clone();
		this.currentMonth = (Calendar) cal.clone();
		Calendar temp = (Calendar) cal.clone();
		temp.setFirstDayOfWeek(Calendar.SUNDAY);
		// Example with a one-day minimal first week: a 31-day month starting on a Saturday spans 6
		// Sunday-started weeks, so getCount returns 49.
		maxWeeks = temp.getActualMaximum(Calendar.WEEK_OF_MONTH);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
		// DAY_OF_WEEK is 1 for Sunday, so the offset is 0..6; a month whose 1st is a Wednesday (4)
		// gets 3 leading days from the previous month.
		firstDayOffset = cal.get(Calendar.DAY_OF_WEEK) - 1;
		for (int i = 0; i < 42; i++) {
			CalendarDay day = new CalendarDay();
			day.setState(2);
			Calendar calendar = (Calendar) cal.clone();
			// Cell i holds the 1st plus i - firstDayOffset days; with offset 3, cell 0 is three
			// days before the 1st. 42 cells cover six full weeks.
			calendar.add(Calendar.DATE, i - firstDayOffset);
			day.setDate(calendar);
			dayItems.add(day);
		}
	}

	public Calendar getCurrentMonth() {
		return currentMonth;
	}

	/**
	 * Anchors the grid on the given day, not on the 1st: that day's weekday becomes
	 * firstDayOffset. month is zero-based as in Calendar.MONTH. All cells return to state 2 and
	 * all selections are cleared, so selected days must be applied again through setSelectedDays.
	 */
	public void setDate(int year, int month, int day) {
		dayItems.clear();
		Arrays.fill(selectedStates, 0);
		currentMonth.set(year, month, day);
		firstDayOffset = currentMonth.get(Calendar.DAY_OF_WEEK) - 1;
		for (int i = 0; i < 42; i++) {
			CalendarDay dayItem = new CalendarDay();
			dayItem.setState(2);
			Calendar calendar = (Calendar) currentMonth.clone();
			calendar.add(Calendar.DATE, i - firstDayOffset);
			dayItem.setDate(calendar);
			dayItems.add(dayItem);
		}
		// 重新计算当月最大周数
		Calendar temp = (Calendar) currentMonth.clone();
		temp.setFirstDayOfWeek(Calendar.SUNDAY);
		maxWeeks = temp.getActualMaximum(Calendar.WEEK_OF_MONTH);
		// Runs after maxWeeks is recomputed, so the refresh sees the new row count.
		notifyDataSetChanged();
	}

	public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
		this.listener = onDayClickListener;
	}

	/**
	 * newSelectedDays[d] describes day d+1 of currentMonth and lands in cell firstDayOffset + d;
	 * with offset 3, index 0 fills cell 3. Cells outside the month, and days past the end of a
	 * short array, become 0. A null array changes nothing.
	 */
	public void setSelectedDays(boolean[] newSelectedDays) {
		if (newSelectedDays == null)
			return;
		int isChangeCount = 0;
		final int daysInMonth = currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < selectedStates.length; i++) {
			int newState = i >= firstDayOffset && i < firstDayOffset + daysInMonth
					&& newSelectedDays.length - 1 >= i - firstDayOffset && i - firstDayOffset >= 0 ? newSelectedDays[i
					- firstDayOffset] ? 1 : 0 : 0;
			if (selectedStates[i] != newState) {
				isChangeCount += 1;
				selectedStates[i] = newState;
				if (dayItems != null && i >= 0 && i <= dayItems.size() - 1) {
					CalendarDay day = dayItems.get(i);
					// Selected days take view type 1 and unselected ones view type 2, so this
					// switches the cell's layout styling.
					day.setState(selectedStates[i] == 0 ? 2 : 1);
				}
			}
		}
		// The refresh is skipped when no cell changed.
		if (isChangeCount > 0)
			notifyDataSetChanged();
	}

	/**
	 * Only the month field is compared, so the same month of another year also matches.
	 */
	public boolean isSameMonth(Calendar calendar) {
		return calendar.get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH);
	}

	public boolean hasSelectedDay() {
		if (selectedStates != null)
			for (int i = 0; i < selectedStates.length; i++)
				if (selectedStates[i] == 1)
					return true;
		return false;
	}

	@Override
	public int getCount() {
		// One header row plus maxWeeks day rows; with 5 weeks this is 42 positions, so the last
		// week of the 42-entry list is not shown.
		return (maxWeeks + 1) * 7;
	}

	@Override
	public Object getItem(int position) {
		if ((dayItems != null) && (dayItems.size() > 0)) {
			// Positions 0..6 are header cells and yield null.
			int index = position - 7;
			if ((index >= 0) && (index <= dayItems.size() - 1)) {
				return (Object) dayItems.get(index);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}

	@Override
	public int getItemViewType(int position) {
		// Header cells are type 0. Day cells return their state, 1 or 2, which must stay below
		// getViewTypeCount.
		int index = position - 7;
		if ((index < 0) && (position >= 0)) {
			return 0;
		} else if ((dayItems != null) && (dayItems.size() > 0) && (index >= 0) && (index <= dayItems.size() - 1)) {
			return dayItems.get(index).getState();
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int day;
		int state = getItemViewType(position);
		// The list recycles views per view type, so a recycled header view always carries the
		// header layout and holder.
		if (convertView == null) {
			if (state == 0) {
				CalendarViewHolder holder = new CalendarViewHolder();
				convertView = inflater.inflate(R.layout.play_module_calendar_item_type_1, null);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						DensityUtils.dp2px(context, 55.0F));
				convertView.setLayoutParams(lp);
				holder.dayText = (TextView) convertView.findViewById(R.id.txt_weekName);
				convertView.setTag(holder);
			} else {
				CalendarViewHolder holder = new CalendarViewHolder();
				convertView = inflater.inflate(R.layout.play_module_calendar_item_type_with_record, null);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						DensityUtils.dp2px(context, 55.0F));
				convertView.setLayoutParams(lp);
				holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
				holder.dayText = (TextView) convertView.findViewById(R.id.txt_dateName);
				holder.picture = (ImageView) convertView.findViewById(R.id.img_pic);
				convertView.setTag(holder);
			}
		}
		CalendarViewHolder holder = (CalendarViewHolder) convertView.getTag();
		if (state == 0) {
			// position is 0..6 here, so it indexes the weekday labels directly.
			holder.dayText.setText(weekNames[position]);
		} else if (state == 1 || state == 2) {
			// onClick reads this adapter position back from the tag.
			holder.rootLayout.setTag(R.id.play_module_calendar_item_position, position);
			holder.rootLayout.setOnClickListener(this);
			day = dayItems.get(position - 7).getDate().get(Calendar.DATE);
			Calendar calendar = dayItems.get(position - 7).getDate();
			boolean isDateAvailable = DateFormatter.isAvailable(calendar);
			if (isDateAvailable) {
				holder.rootLayout.setEnabled(true);
			} else {
				holder.rootLayout.setEnabled(false);
			}
			if (calendar.get(Calendar.MONTH) != currentMonth.get(Calendar.MONTH)) {
				// 非本月
				holder.dayText.setVisibility(View.INVISIBLE);
				// Positions 7..13 form the first day row, which gets the top-edge background.
				if (position < 14) {
					convertView.setBackgroundResource(R.drawable.play_module_calendar_bg_top);
				} else {
					convertView.setBackgroundResource(R.color.play_module_white);
				}
			} else {
				holder.dayText.setVisibility(View.VISIBLE);
				// 本月
				if (position < 14 || dayItems.get(position - 14).getDate().get(Calendar.MONTH) == currentMonth.get(Calendar.MONTH)) {
					convertView.setBackgroundResource(R.drawable.play_module_calendar_bg_top);
				} else {
					convertView.setBackgroundResource(R.color.play_module_white);
				}
				// Clears any text background left on a recycled view.
				holder.dayText.setBackgroundResource(0);
				if (state == 1) {
					holder.dayText.setTextColor(context.getResources().getColor(R.color.play_module_bg_color_black));
					holder.picture.setImageResource(R.drawable.calendar_body_video_n);
				} else {
					holder.dayText.setTextColor(context.getResources().getColor(R.color.play_module_lc_calendar_darkgray));
					holder.picture.setImageResource(0);
				}
				// Today's date turns blue only after the record colour has been set, so the blue
				// wins.
				if ((day == today.get(Calendar.DATE)) && (calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH))
						&& (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR))) {
					if (state != 1) {
						holder.picture.setImageResource(0);
					}
					holder.dayText.setTextColor(context.getResources().getColor(R.color.play_module_add_step_line_blue));
				}
			}
			// Applied last, so unavailable dates are dark gray even when they are today or have a
			// record; their root is disabled, so onClick ignores them.
			if (!isDateAvailable) {
				holder.dayText.setTextColor(context.getResources().getColor(R.color.play_module_lc_calendar_darkgray));
			}
			holder.dayText.setText("" + day);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The subtract-then-add of 7 limits reports to day cells, and the listener receives the
		// adapter position, which getItem accepts.
		if ((listener != null) && (v.isEnabled())) {
			int position = (int) v.getTag(R.id.play_module_calendar_item_position);
			position = position - 7;
			if (position >= 0) {
				listener.onDaySelected(position + 7);
			}
		}
	}

	/**
	 * position includes the seven header cells; pass it to getItem to get the CalendarDay.
	 */
	public interface OnDayClickListener {
		public void onDaySelected(int position);
	}

	/**
	 * Header views set only dayText; their rootLayout and picture stay null.
	 */
	private static class CalendarViewHolder {
		private RelativeLayout rootLayout;
		private TextView dayText;
		private ImageView picture;
	}
}
