package com.synezo.timemanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synezo.timemanager.object.GetColor;
import com.synezo.timemanager.object.UseSQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsNoDataThenSavedEventsInTimeOrder() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
        assertEquals("Time Manager", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Add", ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_add).getTitle());

        UseSQLite.insertEvent("9:30", "[2]", 1, 0, "0:10", 0, 0, "[\"Random\"]", "", 0, 0, 0);
        UseSQLite.insertEvent("08:05", "[3]", 0, 0, "0:10", 0, 1, "[]", "hi", 0, 0, 0);
        activity = Robolectric.setupActivity(MainActivity.class);
        ListView listView = activity.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, listView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvNoData).getVisibility());
        assertEquals(2, listView.getAdapter().getCount());
        View first = listView.getAdapter().getView(0, null, listView);
        assertEquals("08:05", ((TextView) first.findViewById(R.id.tvTime)).getText().toString());
        View second = listView.getAdapter().getView(1, null, listView);
        assertEquals("9:30", ((TextView) second.findViewById(R.id.tvTime)).getText().toString());
        // day colours, repeat icon, function icon
        assertEquals(GetColor.getTuesdayColor(), ((ColorDrawable) first.findViewById(R.id.tvTuesday).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) first.findViewById(R.id.tvMonday).getBackground()).getColor());
        assertEquals(View.GONE, first.findViewById(R.id.ivRepeat).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.ivRepeat).getVisibility());
        assertEquals(R.mipmap.ic_remind_white_48dp, shadowOf(((ImageView) first.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
    }
}
