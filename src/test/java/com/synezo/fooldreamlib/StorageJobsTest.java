/*
 * Robolectric tests of the library's file, backup, database and audio helpers. They run on
 * emulated external storage, with the data directory redirected into a JUnit temporary folder by
 * the DataDirectory shadow. Before each test, mount marks storage as mounted, records its
 * directory and points the shadow at a fresh folder. Backup work completes asynchronously, so
 * those steps poll file lengths or log counts through LocalServer.await. Media store inserts and
 * music queries go to a MediaStoreProvider taken from another test class.
 */
package com.synezo.fooldreamlib;

import static com.synezo.fooldreamlib.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.synezo.fooldreamlib.classdef.AudioData;
import com.synezo.timemanager.AddEditEventActivityTest.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageJobsTest.DataDirectory.class)
public class StorageJobsTest {
    /**
     * Each test gets a new folder, which is deleted afterwards, so database files never carry over
     * from one test to the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File external;

    /** Environment with the data directory in a test folder instead of the machine's /data. */
    @Implements(Environment.class)
    public static class DataDirectory extends ShadowEnvironment {
        /**
         * A static field, because the shadowed method is static; mount sets it again before each
         * test.
         */
        static File data;

        @Implementation
        protected static File getDataDirectory() {
            return data;
        }
    }

    @Before
    public void mount() throws Exception {
        // Every test starts with writable storage; the file test switches to read-only at its end
        // to check refusal.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        external = Environment.getExternalStorageDirectory();
        DataDirectory.data = folder.newFolder("data");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void filesAndFoldersAreMadeFoundWrittenAndRemoved() throws Exception {
        assertEquals("file:///a.jpg", UseFile.getFilePath("/a.jpg"));
        assertEquals(external.getPath() + File.separator, UseFile.getFolderPath());
        assertEquals(external.getPath() + "/Pictures/Demo/", UseFile.getPicturesFolderPath("Demo"));

        String movies = new File(external, "movies").getPath();
        assertEquals(movies, UseFile.createFolder(movies));
        // createFile returns true here although the trip folder does not exist yet.
        assertTrue(UseFile.createFile(movies + "/trip/a.MP4"));
        assertTrue(UseFile.createFile(movies + "/b.avi"));
        assertTrue(UseFile.createFile(movies + "/c.jpg"));
        // The listing must find the .MP4 inside trip and the .avi, but not the .jpg. It is sorted
        // because the order of the results is not fixed.
        ArrayList<String> videos = UseFile.getAllVideoFile();
        Collections.sort(videos);
        assertEquals(Arrays.asList(movies + "/b.avi", movies + "/trip/a.MP4"), videos);

        File bytes = UseFile.byteToFile("abc".getBytes(StandardCharsets.UTF_8), movies + "/c.jpg");
        assertEquals("abc", read(bytes));
        assertTrue(UseFile.deleteFile(bytes));
        // The second delete returns false because the file is already gone.
        assertFalse(UseFile.deleteFile(bytes));
        UseFile.deleteFolder(movies);
        assertFalse(new File(movies).exists());

        UseFile.writeTextToFile("notes", "one");
        UseFile.writeTextToFile("notes", "two");
        // Each call appends its text and a newline to notes.txt in external storage.
        assertEquals("one\ntwo\n", read(new File(external, "notes.txt")));

        MediaStoreProvider mediaStore = new MediaStoreProvider(null);
        // The provider records every insert's URI and values in the order they arrive, which the
        // indexes 0 and 1 below rely on.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        UseFile.imageInsertMedia(RuntimeEnvironment.getApplication(), "/sdcard/a.PNG");
        UseFile.videoInsertMedia(RuntimeEnvironment.getApplication(), "/sdcard/v.mkv");
        // The MIME type follows the extension without regard to case: .PNG gives image/png. The
        // .mkv file is recorded as video/mp4.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaStore.insertedUris.get(0));
        assertEquals("image/png", mediaStore.insertedValues.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("/sdcard/a.PNG", mediaStore.insertedValues.get(0).getAsString(MediaStore.Images.Media.DATA));
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaStore.insertedUris.get(1));
        assertEquals("video/mp4", mediaStore.insertedValues.get(1).getAsString(MediaStore.Video.Media.MIME_TYPE));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(UseFile.canReadWriteSD());
        assertFalse(UseFile.createFile(new File(external, "x.txt")));
    }

    @Test
    public void databaseIsBackedUpAndRestoredAndOpenedFromStorage() throws Exception {
        // Backup takes the database path relative to the data directory and the export path
        // relative to external storage.
        final File db = new File(DataDirectory.data, "data/app/databases/t.db");
        db.getParentFile().mkdirs();
        Files.write(db.toPath(), "saved".getBytes(StandardCharsets.UTF_8));
        final File export = new File(external, "backup/t.db");
        export.getParentFile().mkdirs();
        Backup.backupDatabase("data/app/databases/t.db", "backup/t.db");
        // "saved" is 5 bytes long, so the wait ends once the copy has completed.
        await(() -> export.length() == 5);

        // "changed!" is 8 bytes long, so the length returning to 5 shows that the restore has
        // finished.
        Files.write(db.toPath(), "changed!".getBytes(StandardCharsets.UTF_8));
        Backup.restroeDatabase("data/app/databases/t.db", "backup/t.db");
        await(() -> db.length() == 5);
        assertEquals("saved", read(db));
        // a restore without an export file logs its failure
        Backup.restroeDatabase("data/app/databases/t.db", "backup/none.db");
        // The successful restore above logged one "restore" entry, so the second entry is this
        // failure. The database must still hold "saved".
        await(() -> ShadowLog.getLogsForTag("restore").size() == 2);
        assertEquals("fail", ShadowLog.getLogsForTag("restore").get(1).msg);
        assertEquals("saved", read(db));

        ConnectionDB connection = new ConnectionDB();
        // openDB gives null while events.db is missing from external storage.
        assertNull(connection.openDB("events.db"));
        SQLiteDatabase created = SQLiteDatabase.openOrCreateDatabase(new File(external, "events.db"), null);
        created.execSQL("CREATE TABLE event(name TEXT)");
        created.execSQL("INSERT INTO event VALUES('boot')");
        created.close();
        SQLiteDatabase opened = connection.openDB("events.db");
        assertEquals(1, opened.rawQuery("SELECT name FROM event", null).getCount());
        connection.closeDB();
        // closeDB closes the same database object that openDB handed out.
        assertFalse(opened.isOpen());
    }

    @Test
    public void musicIsListedPickedAndPlayed() {
        String song = "/sdcard/Music/song.mp3";
        // withMusic is called again before getRandomPath, so the random pick runs against a
        // provider with this one track.
        MediaStoreProvider.withMusic(song);

        PlayAudio playAudio = new PlayAudio();
        ArrayList<AudioData> audioData = playAudio.getAudioData();
        assertEquals(1, audioData.size());
        // The id and the title without its extension both come from the provider's row.
        assertEquals(4, audioData.get(0).id);
        assertEquals("song", audioData.get(0).title);
        MediaStoreProvider.withMusic(song);
        assertEquals(song, playAudio.getRandomPath());

        PlayAudio player = new PlayAudio(song);
        player.play(true);
        // The looper is idled before the checks, so any work that play posted to it has run.
        shadowOf(Looper.getMainLooper()).idle();
        // The player is read by reflection. After stop it must be released, in state END, and the
        // field must be null.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(mediaPlayer.isPlaying());
        assertTrue(mediaPlayer.isLooping());
        player.stop();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        assertNull(ReflectionHelpers.getField(player, "mediaPlayer"));

        player.play(false);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer first = ReflectionHelpers.getField(player, "mediaPlayer");
        assertFalse(first.isLooping());
        // playing again releases the player that was playing
        player.play(false);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // a sound that cannot be read plays nothing
        String gone = "/sdcard/Music/gone.mp3";
        // The shadow throws this IOException when the path is set as a data source, so play must
        // leave no player behind.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("not found"));
        PlayAudio missing = new PlayAudio(gone);
        missing.play(true);
        assertNull(ReflectionHelpers.getField(missing, "mediaPlayer"));
    }
}
