package com.fenvalio.maps.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.fenvalio.android.tiles.MercatorProjection;
import com.fenvalio.android.tiles.TileMath;
import com.fenvalio.maps.TaskState;
import com.fenvalio.maps.util.UrlToFileTask;
import com.fenvalio.maps.mapCallbackNDK;
import com.fenvalio.maps.mapfile.MapFileInfo;
import com.fenvalio.maps.mapfile.MapFileManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The offline map library (com.fenvalio): projection and tile maths, scanned map files, download info files and
 * downloads from a local server run plainly; the renderer's label callbacks need Android's drawing.
 */
@RunWith(Enclosed.class)
public class MapLibraryTest {

    /**
     * Enclosed runs each nested class as its own test class, so only Labels needs the Robolectric
     * runner.
     */
    public static class Tiles {

        @Test
        public void projectionWorksAtZoom19AsAtTheLevelBelow() {
            MercatorProjection mp = new MercatorProjection();
            PointF p = new PointF(103.583908f, 30.916365f);
            Point at18 = mp.toPixel(p, 18);
            Point at19 = mp.toPixel(p, 19);
            // Pixels are whole numbers, so twice the zoom-18 pixel can miss the zoom-19 one by a
            // unit; a tolerance of 2 allows for that.
            assertEquals(2.0 * at18.x, at19.x, 2);
            assertEquals(2.0 * at18.y, at19.y, 2);
            PointF back = mp.toLonLat(at19, 19);
            // At zoom 19 one pixel spans 360 / (256 << 19) ≈ 2.7e-6 degrees, so 1e-5 allows about
            // four pixels of drift over the round trip.
            assertEquals(p.x, back.x, 1e-5);
            assertEquals(p.y, back.y, 1e-5);
        }

        @Test
        public void latToMercatorYTakesDegreesAsTheProjectionDoes() throws Exception {
            // The method is not public, so it is reached by reflection. Invoking it with a null
            // receiver requires it to stay static.
            Method latToMercatorY = TileMath.class.getDeclaredMethod("latToMercatorY", double.class, int.class);
            latToMercatorY.setAccessible(true);
            MercatorProjection mp = new MercatorProjection();
            int zoom = 18;
            // At zoom 18 the world is 256 << 18 = 67,108,864 pixels wide, about 10,680,707 pixels
            // per radian. The int shift overflows beyond zoom 22.
            double pixelsPerRadian = (256 << zoom) / (2 * Math.PI);
            int equator = mp.toPixel(new PointF(0, 0), zoom).y;
            for (double lat : new double[]{-60, 0, 30.916365, 60}) {
                // Pixel y grows southward, so equator minus y is positive in the north. Dividing
                // turns it into Mercator y in radians, which the method must return for a latitude
                // given in degrees.
                double y = (equator - mp.toPixel(new PointF(0, (float) lat), zoom).y) / pixelsPerRadian;
                assertEquals(y, (Double) latToMercatorY.invoke(null, lat, zoom), 1e-5);
            }
        }
    }

    public static class MapFiles {
        @Rule
        public TemporaryFolder tmp = new TemporaryFolder();

        /**
         * Pads with zero bytes, or cuts, to the fixed field width the headers below use.
         */
        private static byte[] text(String s, String charset, int size) throws IOException {
            return Arrays.copyOf(s.getBytes(charset), size);
        }

        @Test
        public void scannedFilesCarryTheirFileSizeAndCity() throws IOException {
            File dir = tmp.getRoot();
            // a map file: tag, time stamp, revision, name (UTF-16), columns, rows, origin x and y, data version
            ByteBuffer map = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
            map.put(text("TDTM", "US-ASCII", 4)).putInt(1500000000).putInt(1)
                    .put(text("chengdu_vec_w.map", "UTF-16LE", 256)).putShort((short) 16).putShort((short) 1)
                    .put(text("103.58", "US-ASCII", 32)).put(text("30.91", "US-ASCII", 32)).put(text("1.0", "US-ASCII", 8));
            Files.write(new File(dir, "chengdu_vec_w.map").toPath(), map.array());
            // a data file: tag, city, version, description, origin, bounds
            ByteBuffer data = ByteBuffer.allocate(300).order(ByteOrder.LITTLE_ENDIAN);
            data.put(text("TDTVMap", "US-ASCII", 8)).put(text("chengdu", "US-ASCII", 16)).put(text("2.1", "US-ASCII", 16))
                    .put(text("都江堰景区", "GB2312", 32)).putFloat(103.58f).putFloat(30.91f)
                    .putFloat(103.5f).putFloat(30.8f).putFloat(103.7f).putFloat(31.0f);
            Files.write(new File(dir, "chengdu.data").toPath(), data.array());

            MapFileManager manager = new MapFileManager();
            manager.setDirectory(dir.getPath() + "/");
            // Both files count, though they are of different kinds.
            assertEquals(2, manager.scanFiles());
            for (MapFileInfo info : manager.getFiles()) {
                // The size must be the length on disk: 1024 and 300.
                assertEquals(info.name, new File(dir, info.name).length(), info.size);
                assertEquals(info.name, "chengdu", info.city);
            }
            assertEquals(2, manager.filterByCity("chengdu").size());
        }
    }

    public static class InfoFiles {
        @Rule
        public TemporaryFolder tmp = new TemporaryFolder();

        @Test
        public void infoOfAMapOverTwoGigabytesLoadsBack() {
            DownloadInfo info = new DownloadInfo();
            info.url = "http://127.0.0.1/maps/chengdu_vec_w.map";
            info.type = 2;
            info.cityName = "chengdu";
            info.dataVersion = "1.0";
            // 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so both sizes must be kept
            // as 64-bit values to survive saving and loading.
            info.totalSize = 3000000000L;
            info.progress = 2500000000L;
            String path = new File(tmp.getRoot(), info.getInfoFileName()).getPath();
            assertTrue(info.saveInfo(path));

            DownloadInfo loaded = new DownloadInfo();
            assertTrue(loaded.loadInfo(path));
            assertEquals(3000000000L, loaded.totalSize);
            assertEquals(2500000000L, loaded.progress);
            assertEquals(info.url, loaded.url);
            // A download loaded with progress short of its total reads back as paused.
            assertEquals(DownloadInfo.DownloadStatus.STATUS_PAUSE, loaded.getStatus());
        }
    }

    public static class Downloads {
        @Rule
        public TemporaryFolder tmp = new TemporaryFolder();

        private final byte[] body = new byte[16 * 1024];
        // a ranged request is answered 206 from the asked offset; else 200 with the whole body
        private volatile boolean honourRange;
        // when set, the next ranged reply stops halfway until it is counted down
        private final AtomicReference<CountDownLatch> held = new AtomicReference<CountDownLatch>();
        /**
         * A cached pool gives each exchange its own thread, so a reply held on the latch does not
         * block the resume request.
         */
        private final ExecutorService executor = Executors.newCachedThreadPool();
        private HttpServer server;
        private String url;

        @Before
        public void startServer() throws IOException {
            new Random(7).nextBytes(body);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/maps/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    String range = exchange.getRequestHeaders().getFirst("Range");
                    boolean ranged = honourRange && range != null;
                    // Only an open-ended "bytes=N-" header yields N, because every digit in the
                    // header is joined into one number.
                    int from = ranged ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
                    // Any request with a Range header takes the hold, even while ranges are
                    // ignored. getAndSet makes only one reply stall.
                    CountDownLatch hold = range != null ? held.getAndSet(null) : null;
                    int part = hold != null ? body.length / 2 : body.length;
                    // The declared length covers the whole rest of the body, so a held reply is
                    // short rather than ended.
                    exchange.sendResponseHeaders(ranged ? 206 : 200, body.length - from);
                    OutputStream out = exchange.getResponseBody();
                    // This requires from ≤ part, so a held ranged reply must start at most halfway
                    // into the body.
                    out.write(body, from, part - from);
                    out.flush();
                    if (hold != null) {
                        try {
                            hold.await(10, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            // shutdownNow interrupts a handler that is still waiting. The flag is
                            // restored and the rest of the body is still sent.
                            Thread.currentThread().interrupt();
                        }
                        out.write(body, part, body.length - part);
                    }
                    out.close();
                }
            });
            server.setExecutor(executor);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/chengdu_vec_w.map";
        }

        @After
        public void stopServer() {
            server.stop(0);
            executor.shutdownNow();
        }

        private static void waitWhileDownloading(DownloadTask task) throws InterruptedException {
            // Waits at most 500 × 20 ms = 10 s, then returns silently and leaves the failure to
            // the assertions.
            for (int i = 0; i < 500 && task.getStatus() == DownloadTask.STATE_DOWNLOADING; i++) {
                Thread.sleep(20);
            }
        }

        @Test
        public void stoppedDownloadIsNotDoneAndResumesWhereItStopped() throws Exception {
            honourRange = true;
            CountDownLatch hold = new CountDownLatch(1);
            held.set(hold);
            File file = new File(tmp.getRoot(), "chengdu_vec_w.map");
            DownloadTask task = new DownloadTask(file.getPath(), url);
            assertTrue(task.start(DownloadTask.MODE_RESTART));
            // The server stalls at 8192 bytes, so this waits until the task holds the whole first
            // half.
            for (int i = 0; i < 500 && task.getDownloadedBytes() < body.length / 2; i++) {
                Thread.sleep(20);
            }
            task.stop();
            // The latch is released only after stop, so the bytes sent from now on must not reach
            // the file.
            hold.countDown();
            waitWhileDownloading(task);
            // Gives the task thread time to write anything it would write before the length is
            // checked.
            Thread.sleep(200);
            assertEquals(DownloadTask.ERROR_UNKNOWN, task.getStatus());
            assertEquals(body.length / 2, file.length());

            // The resume asks for bytes from 8192 and gets a 206 with the second half. The hold is
            // already used up.
            assertTrue(task.start(DownloadTask.MODE_RESUME));
            waitWhileDownloading(task);
            assertEquals(DownloadTask.STATE_DONE, task.getStatus());
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        }

        @Test
        public void resumeFromAServerIgnoringRangeWritesTheFileFromItsStart() throws Exception {
            File file = new File(tmp.getRoot(), "chengdu_vec_w.map");
            // The server answers 200 with the whole body. Keeping this half and appending to it
            // would leave 24,576 bytes.
            Files.write(file.toPath(), Arrays.copyOf(body, body.length / 2));
            DownloadTask task = new DownloadTask(file.getPath(), url);
            assertTrue(task.start(DownloadTask.MODE_RESUME));
            waitWhileDownloading(task);
            assertEquals(DownloadTask.STATE_DONE, task.getStatus());
            assertEquals(body.length, task.getDownloadedBytes());
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        }

        @Test
        public void fetchThatCannotBeWrittenIsAFailure() throws IOException {
            // the download folder can't be made: a plain file stands in its place
            File notADir = tmp.newFile("maps");
            // outcome is read as soon as download returns, so the callback must already have run
            // by then.
            final TaskState[] outcome = new TaskState[1];
            new UrlToFileTask(new UrlToFileTask.DownloadCallback() {
                @Override
                public void onComplete(TaskState state, String path) {
                    outcome[0] = state;
                }
            }).download(url, new File(notADir, "chengdu_vec_w.map").getPath());
            assertEquals(TaskState.FAILED, outcome[0]);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = Application.class)
    public static class Labels {

        @Test
        public void poiLabelIsDrawnWithoutTheIconSheet() {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            mapCallbackNDK labels = new mapCallbackNDK(200, 200, new Handler(Looper.getMainLooper()), activity);
            // No assertion follows: the test passes as long as drawing a label without an icon
            // sheet throws nothing.
            assertNull(labels.poiIcon);
            labels.SetFont("宋体", 16, 2, 0, new int[]{0, 0, 0}, new int[]{255, 255, 255});
            labels.DrawPoiText("都江堰", new int[]{20, 20}, new int[]{10, 10}, 0, 5);
        }
    }
}
