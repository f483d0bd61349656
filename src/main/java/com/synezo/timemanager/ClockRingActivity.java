/*
 * Rings an alarm. On creation it unlocks the screen, picks one media path from the launching
 * intent's extras or falls back to a random path, raises the volume and starts playback. It then
 * shows a dialog whose button or cancel stops the alarm. The volume read before raising is kept in
 * defaultVolume, so both stopAlarmClock and onDestroy can put it back.
 */
package com.synezo.timemanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.synezo.fooldreamlib.PlayAudio;
import com.synezo.fooldreamlib.UseScreen;
import com.synezo.fooldreamlib.UseSystem;
import com.synezo.timemanager.object.ShowDialog;

import java.util.ArrayList;
import java.util.Random;

public class ClockRingActivity extends Activity {
    private PlayAudio playAudio;
    /**
     * Holds the volume read before setMaxVolumeByDegrees runs; restored when the alarm stops.
     */
    private int defaultVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UseScreen.unLockScreen(this);

        // The launching intent is expected to carry extras; with none, bundle is null and the next
        // reads throw NullPointerException.
        Bundle bundle = getIntent().getExtras();

        ArrayList<String> mediaPaths = bundle.getStringArrayList("mediaPaths");

        String time = bundle.getString("time");

        playAudio = new PlayAudio();

        // Read before the volume is raised below, so that it holds the user's level and not the
        // maximum.
        defaultVolume = UseSystem.getNowVolume();

        // No list means a random path. A list of one is used as is. A longer list yields a
        // uniformly random entry: size 3 picks index 0, 1 or 2. An empty list reaches nextInt(0),
        // which throws IllegalArgumentException.
        if (null == mediaPaths) {
            playAudio.setPath(playAudio.getRandomPath());
        } else {
            String mediaPath;

            if (mediaPaths.size() == 1) {
                mediaPath = mediaPaths.get(0);
            } else {
                Random random = new Random();

                mediaPath = mediaPaths.get(random.nextInt(mediaPaths.size()));
            }

            // An entry equal to the localized random string stands for a random path, not a file
            // path.
            if (mediaPath.equals(getString(R.string.random))) {
                playAudio.setPath(playAudio.getRandomPath());
            } else {
                playAudio.setPath(mediaPath);
            }
        }

        UseSystem.setMaxVolumeByDegrees();

        playAudio.play(true);

        // The message is the time extra followed by the is_time text; a button tap and a cancel
        // both end in stopAlarmClock.
        ShowDialog.showMessageDialog(this,
                time + getString(R.string.is_time),
                getString(R.string.synezo_done),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopAlarmClock();
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        stopAlarmClock();
                    }
                });
    }

    /**
     * Restores volume and stops audio before finish, which then leads to onDestroy running the
     * same restore and stop again.
     */
    private void stopAlarmClock() {
        UseSystem.setDefaultVolume(defaultVolume);

        playAudio.stop();

        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stop can run twice, once from stopAlarmClock and again here. Nulling the field keeps it
        // from running a third time. The volume is restored here too, for an alarm that closes
        // without its dialog.
        if (null != playAudio) {
            UseSystem.setDefaultVolume(defaultVolume);
            playAudio.stop();

            playAudio = null;
        }
    }
}
