/*
 * Downloads one URL to a file on a background thread and reports its size, progress, success or
 * failure through a Handler to an optional listener. download() stores the URL and path, then
 * starts a LoadThread that streams 1024-byte chunks into the file. The worker and the caller share
 * the volatile isCancel and isDownload flags, which cancel(), pause() and start() set to stop or
 * suspend the loop. The Handler reads the size fields when it handles each message, so a callback
 * sees the count current at that moment, not when the message was sent.
 */
package com.synezo.fooldreamlib;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint("HandlerLeak")
public class DownloadFile {

    private String download_url; // 網址
    private String savePath; // 檔案存放路徑
    private int fileSize; // 總下載檔案大小
    private int downLoadFileSize; // 當前下載檔案大小
    private volatile boolean isCancel = false; // 是否停止下載
    private volatile boolean isDownload = true; // 是否可以下載

    /**
     * 傳輸狀況Message
     */
    private final int TAG_FileSize = 0, TAG_DownloadFileSize = 1, TAG_Success = 2, TAG_SDError = 3, TAG_Error = 4;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so it
     * must be constructed on a Looper thread, and every callback runs on that thread. Messages
     * carry only a tag; the sizes come from the fields.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                if (onCallbackListener != null) {
                    switch (msg.what) {
                        case TAG_FileSize:
                            onCallbackListener.onSetFileSize(fileSize);
                            break;
                        case TAG_DownloadFileSize:
                            onCallbackListener.onSetDownloadFileSize(downLoadFileSize);
                            break;
                        case TAG_Success:
                            onCallbackListener.onSuccess();
                            break;
                        case TAG_SDError:
                            onCallbackListener.onFailure(GetResource.getString("synezo_check_can_use_sdcard"));
                            break;
                        case TAG_Error:
                            onCallbackListener.onFailure(GetResource.getString("synezo_download_failure"));
                            break;
                    }
                }
            }
            super.handleMessage(msg);
        }
    };
    private OnCallbackListener onCallbackListener;

    /**
     * 下載檔案
     */
    public void download(String download_url, String savePath, boolean reDownload) {
        this.download_url = download_url;
        this.savePath = savePath;
        // A new download is not stopped by an earlier cancel.
        isCancel = false;
        File dirFile = new File(savePath);
        // Starts a download when the file is absent, or when it exists and reDownload is true;
        // otherwise the listener gets an already-downloaded failure. isDownload is not reset here,
        // so after pause() a new download waits until start().
        if (!dirFile.exists() || dirFile.exists() && reDownload) {
            if (AlwaysUse.hasNetwork()) {
                new LoadThread().start(); // 开始下载
            } else {
                if (onCallbackListener != null) {
                    onCallbackListener.onFailure(GetResource.getString("synezo_no_network"));
                }
            }
        } else {
            if (onCallbackListener != null) {
                onCallbackListener.onFailure(GetResource.getString("synezo_downloaded"));
            }
        }
    }

    public void cancel() {
        isCancel = true;
        // The worker sees isCancel on its next loop check, then also deletes whatever it has
        // written.
        UseFile.deleteFile(savePath);
    }

    public void pause() {
        isDownload = false;
    }

    public void start() {
        isDownload = true;
    }

    public boolean isDownload() {
        return isDownload;
    }

    private class LoadThread extends Thread {
        @Override
        public void run() {
            try {
                // 给下面变量赋值.
                URL myURL = new URL(download_url);
                URLConnection conn = myURL.openConnection();
                InputStream is = conn.getInputStream();
                // The length comes from the response header, which gives -1 when the server sends
                // none.
                fileSize = conn.getContentLength();
                // A missing length (-1) or stream counts as an error. The throw lands in the catch
                // below, which reports it once.
                if (fileSize <= 0) {
                    throw new RuntimeException("無法獲知文件大小 ");
                }
                if (is == null) {
                    throw new RuntimeException("stream is null");
                }
                // When UseFile.createFile returns false, the listener gets the SD card failure and
                // nothing is read.
                if (UseFile.createFile(savePath)) {
                    /** 把數據存入路徑+文件名 **/
                    byte buf[] = new byte[1024];
                    int numread;
                    FileOutputStream fos = new FileOutputStream(savePath);
                    downLoadFileSize = 0;
                    handler.sendEmptyMessage(TAG_FileSize);
                    // 暫停時持續等待，直到恢復下載或取消
                    // The file is closed however the loop ends, before any result is reported.
                    try {
                        do {
                            // While paused, the loop skips reading and spins, checking isCancel on
                            // each pass, until start() or cancel() is called.
                            if (isDownload) {
                                numread = is.read(buf);
                                if (numread == -1) {
                                    break;
                                }
                                fos.write(buf, 0, numread);
                                downLoadFileSize += numread;
                                handler.sendEmptyMessage(TAG_DownloadFileSize);
                            }
                        } while (!isCancel);
                    } finally {
                        fos.close();
                    }

                    // Success is reported only when the stream ended without a cancel; after a
                    // cancel, the partial file is deleted and no success is sent.
                    if (!isCancel && isDownload) {
                        handler.sendEmptyMessage(TAG_Success);
                    } else if (isCancel) {
                        UseFile.deleteFile(savePath);
                    }

                    try {
                        is.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // A last progress message follows every transfer that leaves the loop.
                    handler.sendEmptyMessage(TAG_DownloadFileSize);
                } else {
                    handler.sendEmptyMessage(TAG_SDError);
                }
            } catch (Exception e) {
                // Any failure, including the size and stream checks above, reaches the listener as
                // the same generic download failure.
                handler.sendEmptyMessage(TAG_Error);
                e.printStackTrace();
            }
        }
    }

    public void setOnCallbackListener(OnCallbackListener onCallbackListener) {
        this.onCallbackListener = onCallbackListener;
    }

    /**
     * All four callbacks run on the Handler's thread.
     */
    public interface OnCallbackListener {
        void onSetFileSize(int fileSize);

        void onSetDownloadFileSize(int downLoadFileSize);

        void onSuccess();

        void onFailure(String errorMessage);
    }
}
