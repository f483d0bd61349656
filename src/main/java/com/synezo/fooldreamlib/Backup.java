/*
 * Copies one file between a path under the device data directory and a path under external
 * storage, in either direction, on an AsyncTask worker thread. backupDatabase and restroeDatabase
 * wrap their paths and a command string in a BackupData, start the task and return at once. The
 * task's switch then picks the copy direction from that command. The outcome is only written to
 * the log, and nothing is reported back to the caller.
 */
package com.synezo.fooldreamlib;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
 * <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE" />
 */
public class Backup {

    /**
     * These strings serve only as switch keys that tie each public method to its copy direction.
     */
    private final static String COMMAND_RESTORE = "restroeDatabase";
    private final static String COMMAND_BACKUP = "backupDatabase";

    public static void restroeDatabase(String dbFilePath, String exportFilePath) {
        new backupTask().execute(new BackupData(COMMAND_RESTORE, dbFilePath, exportFilePath));
    }

    public static void backupDatabase(String dbFilePath, String exportFilePath) {
        new backupTask().execute(new BackupData(COMMAND_BACKUP, dbFilePath, exportFilePath));
    }

    private static class backupTask extends AsyncTask<BackupData, Void, Integer> {
        @Override
        protected Integer doInBackground(BackupData... params) {
            Integer result = null;
            BackupData backupData = params[0];
            // dbFilePath is resolved against Environment.getDataDirectory(), and exportFilePath
            // against the external storage root.
            File dbFile = new File(Environment.getDataDirectory(), backupData.dbFilePath);
            File exportFile = new File(Environment.getExternalStorageDirectory(), backupData.exportFilePath);
            // A command that matches no case leaves result null.
            switch (backupData.command) {
                case COMMAND_RESTORE:
                    try {
                        // Restore copies the external file over the data-side file; backup copies
                        // in the other direction.
                        fileCopy(exportFile, dbFile);
                        result = Log.d("restore", "success");
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = Log.d("restore", "fail");
                    }
                    break;
                case COMMAND_BACKUP:
                    try {
                        fileCopy(dbFile, exportFile);
                        result = Log.d("backup", "success");
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = Log.d("backup", "fail");
                    }
                    break;
            }
            return result;
        }

        // A copy error reaches the caller, which logs the failure. Both files are closed either way.
        private void fileCopy(File dbFile, File backup) throws IOException {
            try (FileChannel src = new FileInputStream(dbFile).getChannel();
                 FileChannel dst = new FileOutputStream(backup).getChannel()) {
                // Copies from position 0 for the source's full size; FileOutputStream truncates an
                // existing target first, so the destination becomes a copy of the source.
                src.transferTo(0, src.size(), dst);
            }
        }
    }

    private static class BackupData {
        private String command;
        private String dbFilePath;
        private String exportFilePath;

        private BackupData(String command, String dbFilePath, String exportFilePath) {
            this.command = command;
            this.dbFilePath = dbFilePath;
            this.exportFilePath = exportFilePath;
        }
    }
}
