/*
 * Lists the music entries of the device's external MediaStore and plays one file path at a time
 * with MediaPlayer. getAudioData reads the id, title and file path of each row whose IS_MUSIC is
 * nonzero, and getRandomPath picks one of them. The constructor or setPath sets what play() opens.
 * The mediaPlayer field holds at most one player; play() and stop() release it, and the error and
 * completion callbacks release their own player.
 */
package com.synezo.fooldreamlib;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import com.synezo.fooldreamlib.classdef.AudioData;

import java.util.ArrayList;
import java.util.Random;

public class PlayAudio {

    private MediaPlayer mediaPlayer;
    private String path;

    public PlayAudio() {

    }

    public PlayAudio(String aPath) {
        path = aPath;
    }

    public ArrayList<AudioData> getAudioData() {
        ArrayList<AudioData> result = new ArrayList<AudioData>();
        Cursor cursor = CommonValue.context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);

        if (cursor != null) {
            // The cursor starts before the first row, so one moveToNext per counted row visits
            // every row once.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();

                int isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));//是否為音樂
                if (isMusic != 0) {
                    AudioData audioData = new AudioData();
                    audioData.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    audioData.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    audioData.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    result.add(audioData);
                }
            }
            cursor.close();
        }
        return result;
    }

    public void setPath(String aPath) {
        path = aPath;
    }

    public String getRandomPath() {
        Random random = new Random();
        ArrayList<AudioData> audioDatas = getAudioData();
        // The list is queried anew on each call; with no music entries nextInt(0) throws
        // IllegalArgumentException.
        return audioDatas.get(random.nextInt(audioDatas.size())).path;
    }

    /**
     * Each call releases the player of the previous call and creates a new one. A path that cannot
     * be read plays nothing.
     */
    public void play(boolean aLooping) {
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(aLooping);
        try {
            mediaPlayer.setDataSource(path);
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setVolume(1f, 1f);
                mp.start();
            }
        });
        //監聽播放錯誤事件
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                // A later play() may already have replaced the field, so it is cleared only if it
                // still points to this player.
                if (mediaPlayer == mp) {
                    mediaPlayer = null;
                }
                // Returning true marks the error handled, so the completion listener, which would
                // release the same player again, is not called.
                return true;
            }
        });
        //監聽播放完成事件
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                if (mediaPlayer == mp) {
                    mediaPlayer = null;
                }
            }
        });
        // Preparation runs off the calling thread; playback begins in onPrepared at full volume.
        mediaPlayer.prepareAsync();
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
