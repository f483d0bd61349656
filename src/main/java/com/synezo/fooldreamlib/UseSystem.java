/*
 * Static controls for device sound, radios and vibration. Every volume method acts on the music
 * stream through an AudioManager fetched afresh from CommonValue.context on each call. The Wi-Fi,
 * hotspot and Bluetooth toggles return whether a change was attempted or accepted.
 * setMaxVolumeByDegrees and setDefaultVolume share isAddByDegrees: the first starts a
 * once-per-second raise loop, and the second stops it by clearing the field before setting a fixed
 * volume.
 */
package com.synezo.fooldreamlib;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Vibrator;

import java.lang.reflect.Method;

public class UseSystem {

    /**
     * True while the gradual raise loop may continue; each scheduled step re-checks it, so setting
     * it false stops the loop at the next tick.
     */
    private static boolean isAddByDegrees = false;

    /**
     * Throws RuntimeException when CommonValue.context is unset, so the ringer and volume methods
     * fail before touching the system service.
     */
    private static AudioManager getAudioManager(){
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        AudioManager audioManager = (AudioManager)CommonValue.context.getSystemService(Context.AUDIO_SERVICE);//获取系统声音调节系统
        return audioManager;
    }

    //************************************************************public

    /**
     * @category 调成铃声模式
     */
    public static void ringMode() {
        getAudioManager().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }
    /**
     * @category 调成震动模式
     */
    public static void vibrateMode() {
        getAudioManager().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    }
    /**
     * @category 调成静音模式
     */
    public static void silentMode() {
        getAudioManager().setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }
    /** 打开或关闭手机wifi，返回操作是否被执行。 */
    public static boolean wifi(boolean isOpenWifi) {
        // True only when the current state differed from the request and setWifiEnabled was
        // called; its own return value is not consulted, and a request matching the current state
        // returns false.
        boolean isSet = false;
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        WifiManager mWifiManager = (WifiManager) CommonValue.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null) {
            if (isOpenWifi) {
                // 如果当前wifi没有打开，则打开wifi
                if (!mWifiManager.isWifiEnabled()) {
                    mWifiManager.setWifiEnabled(true);
                    isSet = true;
                }
            } else {
                // 如果当前wifi打开，则关闭wifi
                if (mWifiManager.isWifiEnabled()) {
                    mWifiManager.setWifiEnabled(false);
                    isSet = true;
                }
            }
        }
        return isSet;
    }
    /** 打开或关闭手机wifi热点，返回操作是否成功。 */
    public static boolean wifiAP(boolean isOpenWifiAP) {
        boolean isSet = false;
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        WifiManager mWifiManager = (WifiManager) CommonValue.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null) {
            if (isOpenWifiAP) {
                // When turning the hotspot on, Wi-Fi is switched off first; when turning it off,
                // Wi-Fi is left as is.
                mWifiManager.setWifiEnabled(false);
            }
            try {
                // The method is found by name through reflection and called with a null
                // configuration. If the lookup or the call throws, the exception is swallowed and
                // false is returned.
                Method method = mWifiManager.getClass().getMethod("setWifiApEnabled",WifiConfiguration.class, boolean.class);
                isSet = (Boolean) method.invoke(mWifiManager, null, isOpenWifiAP);
            } catch (Exception e) {
            }
        }
        return isSet;
    }
    /** 打开或关闭手机蓝牙，返回操作是否被执行。 */
    public static boolean bluetooth(boolean isOpenBluetooth) {
        boolean isSet = false;
        if(CommonValue.context==null){
            throw new RuntimeException("context is null，CommonValue需要Init");
        }
        // getDefaultAdapter() gives null on devices without Bluetooth, in which case nothing is
        // changed and false is returned.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (isOpenBluetooth) {
                if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                    isSet = true;
                }
            } else {
                if (bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.disable();
                    isSet = true;
                }
            }
        }
        return isSet;
    }
    /**
     * Gives a single 1000 ms pulse; CommonValue.context must already be set.
     */
    public static void vibrate(){
        //获得Vibrator
        Vibrator vibrator = (Vibrator) CommonValue.context.getSystemService(Context.VIBRATOR_SERVICE);
        //震动1000毫秒
        vibrator.vibrate(1000);
    }
    public static int getNowVolume(){
        return getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    public static int getMaxVolume(){
        return getMaxVolume(getAudioManager());
    }
    public static int getMaxVolume(AudioManager audioManager){
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
    public static void setMaxVolume(){
        AudioManager audioManager=getAudioManager();
        // Flags 0 changes the level without showing the system volume UI or playing a feedback
        // sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, getMaxVolume(audioManager), 0);
    }
    public static void setCustomVolume(int volume){
        // volume is an absolute step index on the music stream, meaningful from 0 up to
        // getMaxVolume().
        getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
    public static void setRaiseVolume(){
        getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
    }
    public static void setLowerVolume(){
        getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,	0);
    }
    public static void setDefaultVolume(int defaultVolume){
        // Clearing the flag first makes any pending step of setMaxVolumeByDegrees exit without
        // raising again.
        isAddByDegrees=false;
        setCustomVolume(defaultVolume);
    }
    public static void setMaxVolumeByDegrees() {
        isAddByDegrees=true;
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                if(isAddByDegrees){
                    UseSystem.setRaiseVolume();
                    int nowVolume=UseSystem.getNowVolume();
                    int maxVolume=UseSystem.getMaxVolume();
                    // Reschedules only while below the maximum. Starting at 5 with a maximum of
                    // 15, ten ticks run over about ten seconds; if the volume is already at the
                    // maximum, one tick runs and the loop stops.
                    if(nowVolume<maxVolume){
                        UseSystem.setMaxVolumeByDegrees();
                    }
                }
            }
        }, 1000L);
    }

}
