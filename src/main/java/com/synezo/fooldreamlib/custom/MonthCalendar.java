/*
 * Builds a grid of 42 day cells, six rows of seven, for a given month and shows it in a GridView
 * inside an inflated layout. setMonth clears the shared list, then getMonthCalendar fills it with
 * the month's days, trailing days of the next month and leading days of the previous one. The
 * inner adapter draws each entry and dims days outside the month. Cells and weekday headers are
 * CommonValue.width divided by seven wide. A tap on a cell passes that cell's data to the
 * registered listener.
 */
package com.synezo.fooldreamlib.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.synezo.fooldreamlib.CommonValue;
import com.synezo.fooldreamlib.GetResource;
import com.synezo.fooldreamlib.classdef.BaseMonthCalendarData;

import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint({ "DefaultLocale", "InflateParams" })
public class MonthCalendar {

	private Context context;

	public View thisView;
	private GridView gridView;

	private GridAdapter gridAdapter;

	private ArrayList<BaseMonthCalendarData> monthCalendarDatas;
	private OnClickDayBackListener onClickDayBackListener;

	// Holder kept as each cell's tag; its data field is rebound on every getView, so a recycled
	// cell reports the day it now shows.
	private class ViewTag {
		private TextView tvDay;
		private BaseMonthCalendarData monthCalendarData;

		private ViewTag(TextView tvDay, BaseMonthCalendarData monthCalendarData) {
			this.tvDay = tvDay;
			this.monthCalendarData = monthCalendarData;
		}
	}

	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return monthCalendarDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return monthCalendarDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			BaseMonthCalendarData monthCalendarData = (BaseMonthCalendarData) getItem(position);
			ViewTag viewTag;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(GetResource.getLayoutResId("synezo_month_calendar_cell"), null);
				viewTag = new ViewTag((TextView) view.findViewById(GetResource.getIdResId("tvDay")), null);
				view.setTag(viewTag);
				// Cells are square, value by value; value is set in the constructor while the list
				// is still empty, so it is known before any cell is built.
				viewTag.tvDay.getLayoutParams().width = value;
				viewTag.tvDay.getLayoutParams().height = value;
			} else {
				viewTag = (ViewTag) view.getTag();
			}
			viewTag.monthCalendarData = monthCalendarData;

			// isInMonth is 0 for days of the shown month, 1 for next-month days and -1 for
			// previous-month days; only the first kind is fully opaque.
			if (monthCalendarData.isInMonth == 0) {
				viewTag.tvDay.setAlpha(1f);
			} else {
				viewTag.tvDay.setAlpha(0.2f);
			}
			viewTag.tvDay.setText(String.valueOf(monthCalendarData.day));

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The data is read from the tag at click time, not captured, so it matches the
					// cell's current binding.
					ViewTag viewTag = (ViewTag) v.getTag();
					if (onClickDayBackListener != null) {
						onClickDayBackListener.onClickDay(viewTag.monthCalendarData);
					}
				}
			});

			return view;
		}
	}

	private int value;

	public MonthCalendar(Context context) {
		this.context = context;

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		thisView = layoutInflater.inflate(GetResource.getLayoutResId("synezo_month_calendar"), null);

		monthCalendarDatas = new ArrayList<BaseMonthCalendarData>();

		TextView tvSunday = (TextView) thisView.findViewById(GetResource.getIdResId("tvSunday"));
		TextView tvMonday = (TextView) thisView.findViewById(GetResource.getIdResId("tvMonday"));
		TextView tvTuesday = (TextView) thisView.findViewById(GetResource.getIdResId("tvTuesday"));
		TextView tvWednesday = (TextView) thisView.findViewById(GetResource.getIdResId("tvWednesday"));
		TextView tvThursday = (TextView) thisView.findViewById(GetResource.getIdResId("tvThursday"));
		TextView tvFriday = (TextView) thisView.findViewById(GetResource.getIdResId("tvFriday"));
		TextView tvSaturday = (TextView) thisView.findViewById(GetResource.getIdResId("tvSaturday"));

		gridView = (GridView) thisView.findViewById(GetResource.getIdResId("gridView"));
		gridAdapter = new GridAdapter();
		gridView.setAdapter(gridAdapter);

		value = CommonValue.width / 7;
		tvSunday.getLayoutParams().width = value;
		tvMonday.getLayoutParams().width = value;
		tvTuesday.getLayoutParams().width = value;
		tvWednesday.getLayoutParams().width = value;
		tvThursday.getLayoutParams().width = value;
		tvFriday.getLayoutParams().width = value;
		tvSaturday.getLayoutParams().width = value;
	}

	public void goneWeek() {
		thisView.findViewById(GetResource.getIdResId("llWeek")).setVisibility(View.GONE);
		thisView.findViewById(GetResource.getIdResId("lineView")).setVisibility(View.GONE);
	}

	// value is a month offset from today, so 0 shows the current month and -1 the one before.
	public void setMonth(int value, boolean isSetDefaultGridAdapter) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, value);

		setMonth(calendar, isSetDefaultGridAdapter);
	}

	// The passed calendar is changed and is left on day 1 of its month.
	public void setMonth(Calendar calendar, boolean isSetDefaultGridAdapter) {

		monthCalendarDatas.clear();
		getMonthCalendar(calendar);

		if (isSetDefaultGridAdapter) {
			setDefaultGridAdapter();
		}
	}

	// Creates gridAdapter only if none exists; otherwise it refreshes gridAdapter, which is not
	// the one shown if setAdapter was called with another adapter.
	private void setDefaultGridAdapter() {
		if (gridAdapter == null) {
			gridAdapter = new GridAdapter();
			setAdapter(gridAdapter);
		} else {
			notifyDataSetChanged();
		}
	}

	public void setAdapter(ListAdapter adapter) {
		gridView.setAdapter(adapter);
	}

	private void getMonthCalendar(Calendar calendar) {

		int year = calendar.get(calendar.YEAR);
		int month = calendar.get(calendar.MONTH) + 1;
		// count is the number of days in the month, 28 to 31.
		int count = calendar.getActualMaximum(calendar.DATE);
		for (int i = 1; i <= count; i++) {
			BaseMonthCalendarData monthCalendarData = new BaseMonthCalendarData();
			monthCalendarData.year = year;
			monthCalendarData.month = month;
			monthCalendarData.day = i;
			monthCalendarData.isInMonth = 0;
			monthCalendarDatas.add(monthCalendarData);
		}
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so firstDay - 1 previous-month
		// cells come before day 1 in a Sunday-first row.
		int firstDay = calendar.get(calendar.DAY_OF_WEEK);
		calendar.set(Calendar.DAY_OF_MONTH, count);
		calendar.get(calendar.DAY_OF_WEEK);

		// Fill the 6-week grid with days of the next month, then of the previous month
		count = 6 * 7 - monthCalendarDatas.size() - firstDay;
		int day = 1;
		// Example: a 30-day month starting on Wednesday has firstDay 4, so count is 42 - 30 - 4 =
		// 8 and this inclusive loop adds 9 days; with 3 leading days below, the total is 42.
		for (int i = 0; i <= count; i++) {
			BaseMonthCalendarData monthCalendarData = new BaseMonthCalendarData();
			setMonthCalendarDataYearAndMonth(monthCalendarData, year, month, 0);
			monthCalendarData.day = day;
			monthCalendarData.isInMonth = 1;
			monthCalendarDatas.add(monthCalendarData);
			day++;
		}

		if (firstDay != 1) {
			calendar.add(Calendar.MONTH, -1);
			int exDay = calendar.getActualMaximum(calendar.DATE);
			day = 0;
			// Each earlier day is inserted at index 0, so counting down from the last day leaves
			// them in order, such as 29, 30, 31 for a 31-day previous month.
			for (int i = 1; i < firstDay; i++) {
				BaseMonthCalendarData monthCalendarData = new BaseMonthCalendarData();
				setMonthCalendarDataYearAndMonth(monthCalendarData, year, month, 1);
				monthCalendarData.day = exDay - day;
				monthCalendarData.isInMonth = -1;
				monthCalendarDatas.add(0, monthCalendarData);
				day++;
			}
			// Moves the calendar forward again so it is back on the shown month.
			calendar.add(Calendar.MONTH, 1);
		}

		calendar.set(Calendar.DAY_OF_MONTH, 1);
	}

	// Returns the live list, so changes to it show in the grid after notifyDataSetChanged.
	public ArrayList<BaseMonthCalendarData> getMonthCalendarData() {
		return monthCalendarDatas;
	}

	private final int Type_Add = 0;
	private final int Type_Subtract = 1;

	// type 0 moves to the next month and type 1 to the previous one, wrapping December to January
	// of the next year and January to December of the year before; any other type leaves year and
	// month unset.
	private void setMonthCalendarDataYearAndMonth(BaseMonthCalendarData monthCalendarData, int year, int month, int type) {
		if (type == Type_Add) {
			month += 1;
			if (month == 13) {
				monthCalendarData.year = year + 1;
				monthCalendarData.month = 1;
			} else {
				monthCalendarData.year = year;
				monthCalendarData.month = month;
			}
		} else if (type == Type_Subtract) {
			month -= 1;
			if (month == 0) {
				monthCalendarData.year = year - 1;
				monthCalendarData.month = 12;
			} else {
				monthCalendarData.year = year;
				monthCalendarData.month = month;
			}
		}
	}

	public void notifyDataSetChanged() {
		gridAdapter.notifyDataSetChanged();
	}

	public void setOnClickDayBackListener(OnClickDayBackListener onClickDayBackListener) {
		this.onClickDayBackListener = onClickDayBackListener;
	}

	public interface OnClickDayBackListener {
		public void onClickDay(BaseMonthCalendarData baseMonthCalendarData);
	}
}
