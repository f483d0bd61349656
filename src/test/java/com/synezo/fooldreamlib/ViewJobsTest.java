/*
 * Robolectric tests of the library's custom views and dialogs, built on a plain Activity.
 * Attribute sets made in code take the place of XML attributes. Each test finds child views by id,
 * fires clicks or touches, and records listener callbacks in the shared events list, whose order
 * the assertions read by index. Dialog steps press the newest alert dialog's positive button
 * through done and idle the main looper, so the callback has run before the checks.
 */
package com.synezo.fooldreamlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synezo.fooldreamlib.classdef.BaseMonthCalendarData;
import com.synezo.fooldreamlib.custom.ColorPickerDialog;
import com.synezo.fooldreamlib.custom.ColorPickerView;
import com.synezo.fooldreamlib.custom.CustomImageButton;
import com.synezo.fooldreamlib.custom.FootViewHolder;
import com.synezo.fooldreamlib.custom.GroupBar;
import com.synezo.fooldreamlib.custom.LineView;
import com.synezo.fooldreamlib.custom.LoadTextView;
import com.synezo.fooldreamlib.custom.MonthCalendar;
import com.synezo.fooldreamlib.custom.MultipleSlideView;
import com.synezo.fooldreamlib.custom.NewListView;
import com.synezo.fooldreamlib.custom.PaletteDialog;
import com.synezo.fooldreamlib.custom.PaletteView;
import com.synezo.fooldreamlib.custom.TitleBar;
import com.synezo.timemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewJobsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and an empty
     * events list.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final List<Object> events = new ArrayList<>();

    private static int background(View view) {
        // This assumes a ColorDrawable background; any other drawable throws ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void done() {
        // Presses the positive button of the most recently shown dialog, then runs the main looper
        // so the listener has been called.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void titleAndGroupBarsTakeTheirAttributesAndReportClicks() {
        // Colours are ARGB hex values, and the height is given in px so that it reaches the layout
        // unscaled.
        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.title, "Events").addAttribute(R.attr.title_color, "#FFFF0000")
                .addAttribute(R.attr.height, "60px").addAttribute(R.attr.bar_background, "#FF00FF00")
                .addAttribute(R.attr.left_button_icon, "@mipmap/ic_clock_white_48dp").addAttribute(R.attr.right_button_text, "Save").build();
        TitleBar titleBar = new TitleBar(activity, attributes);
        assertEquals("Events", titleBar.getTitle());
        assertEquals(Color.RED, ((TextView) titleBar.findViewById(R.id.tvTitleBarTitle)).getCurrentTextColor());
        View bar = titleBar.findViewById(R.id.rltTitleBar);
        // "60px" becomes a layout height of exactly 60.
        assertEquals(60, bar.getLayoutParams().height);
        assertEquals(Color.GREEN, background(bar));
        assertEquals(View.VISIBLE, titleBar.findViewById(R.id.cibTitleBarLeftButton).getVisibility());
        CustomImageButton right = titleBar.findViewById(R.id.cibTitleBarRightButton);
        Button save = right.findViewById(R.id.btnCustomImageButton);
        assertEquals("Save", save.getText().toString());
        // The listener receives a button constant. Clicking the Button inside the right
        // CustomImageButton reports TitleBar.RightButton.
        titleBar.setOnButtonClickListener((v, which) -> events.add(which));
        save.performClick();
        assertEquals(Arrays.<Object>asList(TitleBar.RightButton), events);
        // made in code, it keeps the layout's height
        assertTrue(new TitleBar(activity).findViewById(R.id.rltTitleBar).getLayoutParams().height > 0);

        // events.get(1) below refers to this bar, because index 0 already holds the title bar's
        // click.
        GroupBar groupBar = new GroupBar(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.title, "Today")
                .addAttribute(R.attr.right_button_icon, "@mipmap/ic_remind_white_48dp").build());
        assertEquals("Today", groupBar.getTitle());
        assertEquals(View.VISIBLE, groupBar.findViewById(R.id.ivGroupBarIcon).getVisibility());
        groupBar.setRightText("3 events");
        assertEquals(View.VISIBLE, groupBar.findViewById(R.id.tvGroupBarRightText).getVisibility());
        // The group bar's listener receives the clicked view itself, so the clicked row view is
        // what is recorded.
        groupBar.setOnButtonClickListener(events::add);
        groupBar.findViewById(R.id.rltGroupBar).performClick();
        assertEquals(groupBar.findViewById(R.id.rltGroupBar), events.get(1));
    }

    @Test
    public void lineViewDrawsAlongItsOrientation() {
        LineView vertical = new LineView(activity);
        // Without attributes the line is 1 px high.
        assertEquals(1, vertical.getChildAt(0).getLayoutParams().height);
        LineView horizontal = new LineView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.orientation, "horizontal").addAttribute(R.attr.lineColor, "#FF0000FF").build());
        // The value sets the line's thickness, which is its width when the orientation is
        // horizontal, while its height fills the parent.
        horizontal.setLineValue(3);
        assertEquals(3, horizontal.getChildAt(0).getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, horizontal.getChildAt(0).getLayoutParams().height);
        assertEquals(Color.BLUE, background(horizontal.getChildAt(0)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadTextViewCutsToItsLinesWithAClickableMore() {
        LoadTextView textView = new LoadTextView(activity);
        FrameLayout column = new FrameLayout(activity);
        // At 150 px wide, the 80 numbered words wrap to far more than five lines.
        column.addView(textView, new FrameLayout.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(column);
        textView.setMaxLine(5);
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < 80; i++) words.append("word ").append(i).append(' ');
        textView.setText(words.toString());
        // The looper is idled so that any cut the view posts has run before its text is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, textView.getMaxLines());
        assertTrue(textView.getText().toString().endsWith("…more"));
        assertTrue(textView.getLayout().getLineCount() <= 5);
        textView.setOnShowMoreListener(events::add);
        Spanned text = (Spanned) textView.getText();
        // Clicking the "more" span passes the view itself to the show-more listener.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(textView);
        assertEquals(textView, events.get(0));
    }

    @Test
    public void monthCalendarFillsSixWeeks() {
        MonthCalendar monthCalendar = new MonthCalendar(activity);
        Calendar february = Calendar.getInstance();
        february.set(2024, Calendar.FEBRUARY, 10);
        monthCalendar.setMonth(february, true);
        ArrayList<BaseMonthCalendarData> days = monthCalendar.getMonthCalendarData();
        // The grid always has 6 rows of 7 cells, 42 in all. isInMonth is -1, 0 or 1 for the
        // previous, current and next month, and month is 1-based.
        assertEquals(42, days.size());
        assertEquals(Arrays.asList(28, 1, -1), Arrays.asList(days.get(0).day, days.get(0).month, days.get(0).isInMonth));
        // Day 1 sits at index 4, so indexes 0 to 3 are days 28 to 31 of the previous month. Day 29
        // then falls at 4 + 28 = 32, and the next month's days 1 to 9 fill indexes 33 to 41.
        assertEquals(Arrays.asList(1, 2, 0), Arrays.asList(days.get(4).day, days.get(4).month, days.get(4).isInMonth));
        assertEquals(Arrays.asList(29, 2, 0), Arrays.asList(days.get(32).day, days.get(32).month, days.get(32).isInMonth));
        assertEquals(Arrays.asList(9, 3, 1), Arrays.asList(days.get(41).day, days.get(41).month, days.get(41).isInMonth));

        Calendar december = Calendar.getInstance();
        december.set(2024, Calendar.DECEMBER, 1);
        monthCalendar.setMonth(december, true);
        BaseMonthCalendarData last = monthCalendar.getMonthCalendarData().get(41);
        // The trailing cells belong to month 1 of the next year, so the year rolls over with the
        // month.
        assertEquals(Arrays.asList(2025, 1), Arrays.asList(last.year, last.month));

        GridView grid = monthCalendar.thisView.findViewById(R.id.gridView);
        // Cell views come from the grid's adapter. Clicking a cell hands that position's data
        // object to the listener.
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals("3", ((TextView) cell.findViewById(R.id.tvDay)).getText().toString());
        monthCalendar.setOnClickDayBackListener(events::add);
        cell.performClick();
        assertEquals(monthCalendar.getMonthCalendarData().get(2), events.get(0));
        monthCalendar.goneWeek();
        // goneWeek hides the weekday header row.
        assertEquals(View.GONE, monthCalendar.thisView.findViewById(R.id.llWeek).getVisibility());
    }

    @Test
    public void multipleSlideViewAddsTabsAndPagesAndFollowsTheSelection() {
        // Black is the default tab colour and red the selected one; the test expects the first tab
        // to start selected.
        MultipleSlideView slideView = new MultipleSlideView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text_default_color, "#FF000000").addAttribute(R.attr.text_select_color, "#FFFF0000").build());
        slideView.addView(new TextView(activity), "One");
        slideView.addView(new TextView(activity), "Two");
        slideView.setOnTextClickListener(() -> events.add("tab"));
        LinearLayout tabs = slideView.findViewById(R.id.llMultipleSlideTab);
        ViewPager pager = slideView.findViewById(R.id.viewPager);
        assertEquals(2, tabs.getChildCount());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(Color.RED, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        // Clicking a tab moves the pager to that page, swaps the two tab colours, updates getIndex
        // and calls the text-click listener once.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.BLACK, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        assertEquals(1, slideView.getIndex());
        assertEquals(Arrays.<Object>asList("tab"), events);
    }

    public static class Row extends RecyclerView.ViewHolder {
        public Row(View view) {
            super(view);
        }
    }

    @Test
    public void newListViewBindsRowsAndItsFooter() {
        NewListView listView = new NewListView(activity);
        final List<RecyclerView.ViewHolder> bound = new ArrayList<>();
        listView.setOnNewListViewListener(new NewListView.OnNewListViewListener() {
            public void onRefresh() {
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bound.add(holder);
            }

            public void onLoadMore() {
                events.add("more");
            }

            public void onViewAttached(View view) {
            }

            public void onViewDetached(View view) {
            }
        });
        activity.setContentView(listView, new ViewGroup.LayoutParams(300, 600));
        // Rows are handed over by class name. The bound holders are checked to be Row, except the
        // footer.
        listView.setData(android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b")), Row.class.getName());
        shadowOf(Looper.getMainLooper()).idle();

        // Two rows plus the footer give three bound holders, with the footer last. By this point
        // onLoadMore has also been called.
        assertEquals(3, bound.size());
        assertTrue(bound.get(0) instanceof Row);
        FootViewHolder footer = (FootViewHolder) bound.get(2);
        // setError shows the error text and hides the progress bar; clear hides the error again.
        footer.setError("Failed", null);
        assertEquals(View.VISIBLE, footer.itemView.findViewById(R.id.tvError).getVisibility());
        assertEquals(View.GONE, footer.itemView.findViewById(R.id.progressBar).getVisibility());
        footer.clear();
        assertEquals(View.GONE, footer.itemView.findViewById(R.id.tvError).getVisibility());
        assertTrue(events.contains("more"));

        listView.startRefresh();
        // A short idle lets the refresh state that startRefresh posted take effect.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        assertTrue(((SwipeRefreshLayout) listView.getChildAt(0)).isRefreshing());
        // scrolling to the end while refreshing lays out every row, the footer too
        listView.setData(android.R.layout.simple_list_item_1, new ArrayList<>(Collections.nCopies(30, "row")), Row.class.getName());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recyclerView = listView.findViewById(R.id.recyclerView);
        recyclerView.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // Position 30 lies just past the 30 rows, which is the footer, so the scroll reached the
        // end of the list while it was refreshing.
        assertEquals(30, recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1)));
        listView.stopRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        assertFalse(((SwipeRefreshLayout) listView.getChildAt(0)).isRefreshing());
    }

    @Test
    public void paletteAndColorPickerReportTheChosenColour() {
        PaletteView paletteView = new PaletteView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.alpha_progress, "128").addAttribute(R.attr.red_progress, "255")
                .addAttribute(R.attr.green_progress, "10").addAttribute(R.attr.blue_progress, "20").build());
        // The colour is built from the four progress attributes, and the alpha bar starts at 128.
        assertEquals(Color.argb(128, 255, 10, 20), paletteView.getColor());
        assertEquals(128, ((SeekBar) paletteView.findViewById(R.id.alphaSeekBar)).getProgress());
        paletteView.setOnColorChangeListener(events::add);
        // Changing one channel reports the whole colour: green goes from 10 to 0 while alpha, red
        // and blue stay the same.
        paletteView.setGreenProgress(0);
        assertEquals(Color.argb(128, 255, 0, 20), events.get(0));

        PaletteDialog paletteDialog = new PaletteDialog();
        paletteDialog.setOnCallBackListener(events::add);
        paletteDialog.showDialog(activity, 0x80FF0000);
        done();
        paletteDialog.showDialog(activity, 0, 0, 255);
        done();
        // The palette view's change sits at index 0, so these are indexes 1 and 2. A colour passed
        // as one int comes back unchanged, and the three channels (0, 0, 255) come back as opaque
        // 0xFF0000FF.
        assertEquals(Arrays.<Object>asList(0x80FF0000, 0xFF0000FF), events.subList(1, 3));

        // The picker starts on green at a size of 400 by 400.
        ColorPickerView picker = new ColorPickerView(activity, Color.GREEN, 400, 400);
        long now = SystemClock.uptimeMillis();
        // the ring's right edge is red; the bar's right end is white
        picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 490, 132, 0));
        assertEquals(Color.RED, picker.getColor());
        picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 490, 132, 0));
        // A new press at the bar's right end selects white.
        picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 515, 302, 0));
        assertEquals(Color.WHITE, picker.getColor());

        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        colorPickerDialog.setOnCallBackListener(events::add);
        colorPickerDialog.showDialog(activity, Color.GREEN, 400, 400);
        done();
        // Pressing OK without touching the picker reports the starting colour at index 3.
        assertEquals(Color.GREEN, events.get(3));
    }
}
