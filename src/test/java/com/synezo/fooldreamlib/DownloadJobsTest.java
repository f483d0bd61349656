/*
 * Tests DownloadFile, UseDownloadManager and UseImageloader against a local HTTP server that is
 * started before each test. Its routes send a fixed body, a body that pauses after 1024 bytes
 * until the release latch opens, a body with no declared length, and a generated PNG. DownloadFile
 * reports both from background threads and through the main looper, so the tests poll with await
 * and idle the looper before reading the event list. The latch is also opened after each test so
 * no server handler stays blocked while the server stops.
 */
package com.synezo.fooldreamlib;

import static com.synezo.fooldreamlib.LocalServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * A one-shot gate for held responses: once it is counted down, every later held response
     * streams straight through.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private LocalServer server;

    @Before
    public void serve() throws IOException {
        // External storage is reported as mounted so downloads may write there; one test unmounts
        // it to check the failure.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // /file declares and sends 5000 bytes at once, /slow declares 10024 but sends 1024 and
        // then waits, and /chunked declares no length and sends 3000 bytes.
        server = new LocalServer()
                .serve("/file", exchange -> send(exchange, 5000, 5000, false))
                .serve("/slow", exchange -> send(exchange, 10024, 1024, true))
                .serve("/chunked", exchange -> send(exchange, 0, 3000, false))
                .serve("/image.png", exchange -> {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    // A blank 80 by 80 RGB image, encoded as PNG so its length is known before the
                    // headers go out.
                    ImageIO.write(new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB), "png", png);
                    exchange.sendResponseHeaders(200, png.size());
                    exchange.getResponseBody().write(png.toByteArray());
                    exchange.close();
                });
    }

    @After
    public void stop() {
        // Frees any held handler before the server stops, so shutdown does not wait on it.
        release.countDown();
        server.stop();
    }

    /** Sends a body of `length` bytes (0: no length given), holding after `first` until released. */
    private void send(HttpExchange exchange, int length, int first, boolean hold) throws IOException {
        // In the JDK server a length of 0 means chunked encoding with no Content-Length header.
        exchange.sendResponseHeaders(200, length);
        exchange.getResponseBody().write(new byte[first]);
        // Flushing pushes the first part to the client before the hold, so the downloader sees the
        // size and some progress.
        exchange.getResponseBody().flush();
        try {
            // The wait lasts at most 10 seconds, and the rest of the body follows even if it times
            // out.
            if (hold) release.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        // Sends the remainder; for the chunked route, length minus first is negative and is
        // clamped to zero.
        exchange.getResponseBody().write(new byte[length - first > 0 ? length - first : 0]);
        exchange.close();
    }

    private DownloadFile downloader() {
        // Each call builds a fresh downloader that records every callback as text in events.
        DownloadFile downloadFile = new DownloadFile();
        downloadFile.setOnCallbackListener(new DownloadFile.OnCallbackListener() {
            public void onSetFileSize(int fileSize) {
                events.add("size " + fileSize);
            }

            public void onSetDownloadFileSize(int downLoadFileSize) {
                events.add("progress " + downLoadFileSize);
            }

            public void onSuccess() {
                events.add("success");
            }

            public void onFailure(String errorMessage) {
                events.add("failure " + errorMessage);
            }
        });
        return downloadFile;
    }

    private String path(String name) {
        // Targets the downloads folder under the external storage directory.
        return new File(Environment.getExternalStorageDirectory(), "downloads/" + name).getPath();
    }

    /** Whether this process still holds the file open. */
    private static boolean isOpen(String path) throws IOException {
        String file = new File(path).getCanonicalPath();
        // Lists this process's open descriptors and compares their link targets, which works only
        // where /proc exists.
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.anyMatch(fd -> {
                try {
                    // A descriptor that closes during the scan, or cannot be read as a link,
                    // counts as no match.
                    return Files.readSymbolicLink(fd).toString().equals(file);
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }

    @Test
    public void downloadReportsSizeProgressAndSuccess() throws IOException {
        downloader().download(server.url("/file"), path("a.bin"), false);
        await(() -> events.contains("success"));
        // The size is reported first, before any progress.
        assertEquals("size 5000", events.get(0));
        assertTrue(events.contains("progress 5000"));
        assertEquals(5000, new File(path("a.bin")).length());
        // The file handle is released once the download succeeds.
        assertFalse(isOpen(path("a.bin")));
    }

    @Test
    public void downloadPausesResumesAndCancels() throws Exception {
        DownloadFile downloadFile = downloader();
        downloadFile.download(server.url("/slow"), path("b.bin"), true);
        await(() -> events.contains("size 10024"));
        // Pausing while the server holds the response makes the cut-off land mid-body.
        downloadFile.pause();
        release.countDown();
        // Gives the paused download thread time to act on the released data, then flushes any
        // posted callbacks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("success"));
        // The partial file stays on disk while paused.
        assertTrue(new File(path("b.bin")).length() < 10024);
        // start resumes the download and carries it through to the full 10024 bytes.
        downloadFile.start();
        await(() -> events.contains("success"));
        assertEquals(10024, new File(path("b.bin")).length());

        events.clear();
        DownloadFile cancelled = downloader();
        cancelled.download(server.url("/file"), path("c.bin"), true);
        // Paused before the size arrives, yet the size is still reported.
        cancelled.pause();
        await(() -> events.contains("size 5000"));
        // cancel deletes the partial file at once.
        cancelled.cancel();
        assertFalse(new File(path("c.bin")).exists());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(events.contains("success"));
        // The file is still absent after the thread has had time to run, so the cancelled thread
        // does not write it back.
        assertFalse(new File(path("c.bin")).exists());

        // the same downloader can download again after a cancel
        cancelled.start();
        cancelled.download(server.url("/file"), path("c.bin"), true);
        await(() -> events.contains("success"));
        assertEquals(5000, new File(path("c.bin")).length());
    }

    @Test
    public void downloadFailuresAreReportedOnceEach() throws Exception {
        downloader().download(server.url("/chunked"), path("d.bin"), true);
        await(() -> !events.isEmpty());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // There is exactly one event: a response without a length gives no size report, only a
        // single failure.
        assertEquals("[failure Download failed]", events.toString());

        events.clear();
        // Unmounted storage makes the download fail before any data is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        downloader().download(server.url("/file"), path("e.bin"), true);
        await(() -> !events.isEmpty());
        assertEquals("[failure Check that the storage can be written]", events.toString());

        events.clear();
        new File(path("d.bin")).getParentFile().mkdirs();
        // A file already at the target path, with the flag false, is reported as already
        // downloaded.
        assertTrue(new File(path("d.bin")).createNewFile());
        downloader().download(server.url("/file"), path("d.bin"), false);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        downloader().download(server.url("/file"), path("f.bin"), false);
        // Both failures are checked without await, so they are reported during the download call
        // itself, in call order.
        assertEquals("[failure The file is already downloaded, failure No network connection]", events.toString());
    }

    @Test
    public void downloadManagerReportsTheCompletedDownload() {
        final boolean[] successful = new boolean[1];
        UseDownloadManager useDownloadManager = new UseDownloadManager(app);
        useDownloadManager.setOnDownloadStatusListener(() -> successful[0] = true);
        // Queues the request with the system DownloadManager and listens for its completion
        // broadcast.
        useDownloadManager.download(server.url("/file"));

        DownloadManager downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Reads the private downloadId by reflection to find the queued request.
        long id = ReflectionHelpers.getField(useDownloadManager, "downloadId");
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloadManager).getRequest(id));
        assertEquals(server.url("/file"), request.getUri().toString());
        // A completion broadcast while the status is still running must not count as success.
        request.setStatus(DownloadManager.STATUS_RUNNING);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(successful[0]);

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(successful[0]);
        // the finished download no longer holds its receiver
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
    }

    @Test
    public void imageLoaderShowsLoadsAndForgetsImages() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final String url = server.url("/image.png");
        // The loader must be set up before any setAvatar call.
        UseImageloader.initImageLoader();
        final ImageView square = new ImageView(activity), rounded = new ImageView(activity);
        UseImageloader.setAvatar(square, url, true, true);
        // The extra argument 8 gives a rounded drawable instead of a plain bitmap.
        UseImageloader.setAvatar(rounded, url, true, true, 8);
        await(() -> square.getDrawable() != null && rounded.getDrawable() != null);
        assertTrue(square.getDrawable() instanceof BitmapDrawable);
        assertTrue(rounded.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        final Bitmap[] loaded = new Bitmap[1];
        UseImageloader.setAvatar(url, 20, 20, false, false, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loaded[0] = loadedImage;
            }
        });
        await(() -> loaded[0] != null);
        // The requested 20 by 20 is a target, not a hard limit; the check allows up to twice that,
        // 40.
        assertTrue(loaded[0].getWidth() <= 40);

        // The loaded image is kept in the memory cache under its URL.
        assertFalse(MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        UseImageloader.clearCache(url);
        assertTrue(MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty());
        // clearCache also removes the disk copy, not just the memory entry.
        assertNull(DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()));
        UseImageloader.clearAllCache();
        // clearAllCache leaves no key at all in the memory cache.
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
    }
}
