/*
 * Static helpers for files on external storage: checking that storage is mounted, building paths
 * under its root, creating and deleting files and folders, scanning for video files, writing bytes
 * or appended text, and registering images and videos with the media store. createFile,
 * createFolder and getAllVideoFile first check canReadWriteSD, so with storage unmounted they
 * return false, an empty string or an empty list. createFile uses createFolder for the parent
 * directory, deleteFolder uses the recursive deleteAllFile, and getAllVideoFile uses the recursive
 * getFile. Failures are printed as stack traces instead of being thrown.
 */
package com.synezo.fooldreamlib;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 檔案相關
 */
@SuppressLint("DefaultLocale")
public class UseFile {

    /**
     * 確認是否可讀取，寫入外部SD卡
     */
    public static boolean canReadWriteSD() {
        String status = Environment.getExternalStorageState();
        // Only the fully mounted state counts, so read-only media also gives false.
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 取得 File path
     * @param Path 傳入路徑
     */
    public static String getFilePath(String Path) {
        return "file://" + Path;
    }

    /**
     * 取得sd卡路徑
     */
    public static String getFolderPath() {
        File sdFile = Environment.getExternalStorageDirectory();
        // The trailing separator lets callers append a file name directly.
        return sdFile.getPath() + File.separator;
    }

    /**
     * 取得sd卡路徑(已含app 名稱)
     * @param appName app Name
     */
    public static String getPicturesFolderPath(String appName) {
        File sdFile = Environment.getExternalStorageDirectory();
        // For appName "demo" this yields <root>/Pictures/demo/ with a trailing separator; the
        // folder itself is not created here.
        return sdFile.getPath() + File.separator + "Pictures" + File.separator + appName + File.separator;
    }

    /**
     * 在根目錄下建立文件
     * @param filePath 使用者設定檔名
     */
    public static boolean createFile(String filePath) {
        // Delegates to the File overload, so the same delete-then-create rule applies.
        return createFile(new File(filePath));
    }

    /**
     * 在根目錄下建立資料夾以及檔案
     * @param file new File path
     */
    public static boolean createFile(File file) {
        if (canReadWriteSD()) {
            // Any existing file at this path is removed first, so on success the file is new and
            // empty rather than keeping old contents.
            deleteFile(file);
            try {
                // Still true only if the delete failed; then the method falls through and returns
                // false.
                if (!file.exists()) {
                    // Parent directories are made before createNewFile, which does not create
                    // missing parents itself.
                    createFolder(file.getParentFile()); // 建立資料夾
                    return file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 在根目錄下建立資料夾
     * @param folderPath 使用者設定路徑
     */
    public static String createFolder(String folderPath) {
        // An empty string signals failure, so callers compare against "" rather than null.
        if (!createFolder(new File(folderPath)))
            return "";

        return folderPath;
    }

    /**
     * 在根目錄下建立資料夾
     * @param dirFile 使用者設定路徑
     */
    public static boolean createFolder(File dirFile) {
        // Succeeds when the directory already exists or mkdirs creates it together with any
        // missing parents; fails at once when storage is not mounted.
        if (!canReadWriteSD() || (!dirFile.exists() && !dirFile.mkdirs()))
            return false;

        return true;
    }

    /**
     * 刪除檔案
     * @param filePath 檔案路徑
     */
    public static boolean deleteFile(String filePath) {
        return deleteFile(new File(filePath));
    }

    /**
     * 刪除檔案
     * @param file file path
     */
    public static boolean deleteFile(File file) {
        try {
            // A missing file gives false rather than an error; File.delete removes a directory
            // only when it is empty, which is why deleteFolder empties it first.
            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 刪除 Folder
     * @param folderPath folder path
     */
    public static void deleteFolder(String folderPath) {
        try {
            // Contents go first because File.delete cannot remove a non-empty directory; a missing
            // path makes both steps no-ops.
            deleteAllFile(folderPath);
            File myFilePath = new File(folderPath);
            deleteFile(myFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刪除指定資料夾下所有檔案
     * @param path 資料夾完整絕對路徑
     */
    private static void deleteAllFile(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory())
            return;

        String[] tempList = file.list();
        File temp;
        // Each entry's path is joined with exactly one separator, so both "/a/b" and "/a/b/" yield
        // "/a/b/x".
        for (String aTempList : tempList) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + aTempList);
            } else {
                temp = new File(path + File.separator + aTempList);
            }
            if (temp.isFile()) {
                deleteFile(temp);
            }
            // A subdirectory is emptied recursively, then removed through deleteFolder, which
            // empties it again (now a no-op) before deleting it, so each delete acts on an empty
            // directory.
            if (temp.isDirectory()) {
                deleteAllFile(path + "/" + aTempList);//先刪除資料夾裡面的資料
                deleteFolder(path + "/" + aTempList); //再刪除空資料夾
            }
        }
    }

    /**
     * 取得系統上所有影片檔案路徑
     */
    public static ArrayList<String> getAllVideoFile() {
        // The list is empty, not null, when storage is not mounted or nothing matches.
        ArrayList<String> array = new ArrayList<>();
        if (canReadWriteSD()) {
            File sdFile = Environment.getExternalStorageDirectory();
            // Passing false selects the video extensions in getFile.
            getFile(sdFile.getPath(), array, false);
        }
        return array;
    }

    /**
     * 取得目前路徑底下所有檔案
     * @param path path
     * @param array array
     * @param bOnlyPhoto bOnlyPhoto
     */
    private static void getFile(String path, ArrayList<String> array, boolean bOnlyPhoto) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory())
            return;

        File[] fileArray = file.listFiles();
        // listFiles() returns null for directories that cannot be read
        if (fileArray == null)
            return;

        // Subdirectories are searched depth-first as they are met, so results appear in traversal
        // order.
        for(File f : fileArray) {
            if (f.isDirectory()) {
                getFile(f.getPath(), array, bOnlyPhoto);
            } else {
                // Matching is by case-insensitive name suffix without a dot, so "clip.MP4"
                // matches, as does any name merely ending in "mp4".
                if (bOnlyPhoto) {
                    if (f.getName().toLowerCase().endsWith("jpg") ||
                            f.getName().toLowerCase().endsWith("jpeg") ||
                            f.getName().toLowerCase().endsWith("bmp") ||
                            f.getName().toLowerCase().endsWith("gif")) {
                        array.add(f.getAbsolutePath());
                    }
                } else {
                    if (f.getName().toLowerCase().endsWith("mp4") ||
                            f.getName().toLowerCase().endsWith("avi") ||
                            f.getName().toLowerCase().endsWith("wmv")) {
                        array.add(f.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * 將 byte write to file
     * @param WriteByte The byte data will that write to the file.
     * @param storePath out path
     */
    public static File byteToFile(byte[] WriteByte, String storePath) {
        File outputFilePath = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // If the stream cannot be opened or written, the exception is printed and this File is
            // still returned, so callers check the file on disk rather than the return value; null
            // comes back only when the File itself could not be built.
            outputFilePath = new File(storePath);
            // Closing the buffered wrapper in finally flushes its bytes and closes this underlying
            // stream as well.
            FileOutputStream out = new FileOutputStream(outputFilePath);
            bufferedOutputStream = new BufferedOutputStream(out);
            bufferedOutputStream.write(WriteByte);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedOutputStream != null){
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outputFilePath;
    }

    /**
     * 將字串寫入指定的檔名
     * @param fileName 輸出檔名
     * @param input input string
     */
    public static void writeTextToFile(String fileName, String input) {
        FileOutputStream out = null;
        try {
            // The root path of the SD card.
            File sdCard = Environment.getExternalStorageDirectory();
            // ".txt" is appended and the name is resolved against the storage root, so "log"
            // becomes <root>/log.txt.
            File myFile = new File(sdCard, fileName + ".txt");
            // The result is ignored; if creation fails, the FileReader below throws and nothing is
            // written.
            if (!myFile.exists()) UseFile.createFile(myFile);
            FileReader fileReader = new FileReader(myFile);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = "";
            String oldText = "";
            // Reading line by line and re-adding "\n" normalises line endings, so a file holding
            // "a\r\nb" is rewritten as "a\nb\n" before the new text.
            while((line = bufferedReader.readLine()) != null)
                oldText += line + "\n";
            bufferedReader.close();

            oldText += input;
            oldText += "\n";

            // The file is not opened for append: each call rereads and rewrites all of it,
            // encoding with the platform default charset.
            byte[] contentInBytes = oldText.getBytes();
            out = new FileOutputStream(myFile);
            out.write(contentInBytes);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 將新圖片插入圖庫
     * @param context use activity
     * @param filePath filePath
     */
    public static void imageInsertMedia(Context context, String filePath) {
        ContentResolver ctResolver = context.getContentResolver();
        ContentValues dataValue = new ContentValues(2);
        // Only a ".png" suffix, in any case, maps to image/png; every other path is registered as
        // image/jpeg.
        if (filePath.toLowerCase().endsWith(".png")) {
            dataValue.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        } else {
            dataValue.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        }

        // The media store row points at the existing file path; the file itself is not copied.
        dataValue.put(MediaStore.Images.Media.DATA, filePath);
        ctResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dataValue);
    }

    /**
     * 將影片插入圖庫
     * @param context use activity
     * @param filePath filePath
     */
    public static void videoInsertMedia(Context context, String filePath) {
        ContentResolver ctResolver = context.getContentResolver();
        ContentValues dataValue = new ContentValues(2);
        // The MIME type is fixed at video/mp4 whatever the file's extension.
        dataValue.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        dataValue.put(MediaStore.Video.Media.DATA, filePath);
        ctResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, dataValue);
    }
}
