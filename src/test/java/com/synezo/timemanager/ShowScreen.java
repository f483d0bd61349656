package com.synezo.timemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synezo.timemanager.object.GoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Not a test: the README's start command. Starts the app in Robolectric as Android does (the
 * application, then MainActivity) and, with -Dscreen=add|ring|remind, the screen that the app
 * starts through GoActivity; writes target/screen-NAME.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

    @Test
    public void show() throws Exception {
        String screen = System.getProperty("screen", "main");
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        if (screen.equals("add")) {
            GoActivity.goAddEditEventActivity(activity, MyApplication.Add, -1, false);
        } else if (screen.equals("ring")) {
            String path = "/sdcard/Music/alarm.mp3";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
            GoActivity.goClockRingActivity(activity, new ArrayList<>(Collections.singletonList(path)), "07:30");
        } else if (screen.equals("remind")) {
            GoActivity.goRemindActivity(activity, "Take the medicine", false, false);
        }
        if (!screen.equals("main")) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        }

        View view = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) view = dialog.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String file = "target/screen-" + screen + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen + " (" + activity.getClass().getSimpleName() + ") written to " + file + "; it shows:");
        printTexts(activity.getWindow().getDecorView());
        if (dialog != null && dialog.isShowing()) printTexts(dialog.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
