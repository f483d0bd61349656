/*
 * Starts a download through the system DownloadManager and reports its successful end to a
 * listener. download() enqueues the request, keeps the manager and the returned id in fields, and
 * registers the receiver for completion broadcasts. The receiver looks up that id and unregisters
 * itself once the download has succeeded or failed. Only the id of the latest download is kept.
 */
package com.synezo.fooldreamlib;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

public class UseDownloadManager {

    private Context context;
    private DownloadManager downloadManager;
    /**
     * Set by each download() and read by the receiver.
     */
    private long downloadId;

    public UseDownloadManager(Context aContext) {
        context = aContext;
    }

    public void download(String aFileUrl) {
        // Empty folder and file names skip setDestinationInExternalPublicDir, so the
        // DownloadManager chooses where the file goes.
        download(aFileUrl, "", "");
    }

    private void download(String aFileUrl, String aFolderName, String aFileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(aFileUrl));
        if (!aFolderName.equals("") && !aFileName.equals("")) {
            request.setDestinationInExternalPublicDir(aFolderName, aFileName);
        }
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id is stored before the receiver is registered, so any broadcast handled afterwards
        // queries this download.
        downloadId = downloadManager.enqueue(request);

        context.registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            String action = aIntent.getAction();
            // Completion broadcasts of other downloads also arrive here. The query still looks up
            // only downloadId, so if this download is still running neither status matches and the
            // receiver stays registered.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                //check the download status
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = downloadManager.query(query);
                // moveToFirst is false when the id is no longer known; only a successful status
                // notifies, failures call nothing. Once the download has ended, the receiver is
                // unregistered.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        if (onDownloadStatusListener != null)
                            onDownloadStatusListener.onSuccessful();
                    }
                    if (DownloadManager.STATUS_SUCCESSFUL == status || DownloadManager.STATUS_FAILED == status)
                        context.unregisterReceiver(this);
                }
                cursor.close();
            }
        }
    };

    private OnDownloadStatusListener onDownloadStatusListener;

    public void setOnDownloadStatusListener(OnDownloadStatusListener aOnDownloadStatusListener) {
        onDownloadStatusListener = aOnDownloadStatusListener;
    }

    public interface OnDownloadStatusListener {

        void onSuccessful();

    }

}
