/*
 * Tests BellevioNativeVideoCache against a local AdServer: the file name, reuse of a cached file,
 * error codes, and deletion. cache() starts a download, then pumps the main looper until the
 * listener has written one answer, so a success and a failure both come back as a string: the file
 * path or the ErrorCode name.
 */
package com.jalreza.nativead.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;
import com.jalreza.common.Sha1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BellevioNativeVideoCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Caches urlString and waits for the one answer: a path, or the ErrorCode's name. */
    private String cache(String urlString) throws InterruptedException {
        // A one-element array lets the anonymous listener hand back its answer. null means no
        // answer yet, and it is also returned if none comes within about 5 s.
        final String[] result = new String[1];
        BellevioNativeVideoCache.cache(context, urlString, new BellevioNativeVideoCacheListener() {
            public void cacheCompleted(String path) { result[0] = path; }
            public void cacheFailed(ErrorCode errorCode) { result[0] = errorCode.name(); }
        });
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void downloadsOnceUnderSha1NameThenAnswersFromCache() throws Exception {
        String url = server.url() + "/media/video.mp4";
        String path = cache(url);
        // The file lies in the cache directory under the SHA-1 of the full URL.
        assertEquals(new File(BellevioNativeVideoCache.getCachePath(context), Sha1.generate(url)).getAbsolutePath(), path);
        // The size matches the file that the server serves for "/media/video.mp4", so the whole
        // body was saved.
        assertEquals(new File("stubs/server/media/video.mp4").length(), new File(path).length());
        assertTrue(BellevioNativeVideoCache.isCached(context, url));

        assertEquals(path, cache(url));
        // The second call is answered from disk; the server saw a single request.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void badUrlsReportTheirErrors() throws Exception {
        // A string with no scheme is reported as INCORRECT_URL.
        assertEquals("INCORRECT_URL", cache("no scheme/video.mp4"));
        // A URL that the server has no file for gives OPEN_STREAM_ERROR, and nothing is left
        // cached under it.
        assertEquals("OPEN_STREAM_ERROR", cache(server.url() + "/media/missing.mp4"));
        assertFalse(BellevioNativeVideoCache.isCached(context, server.url() + "/media/missing.mp4"));
    }

    @Test
    public void deleteFileAndDeleteAllAgreeWithDisk() throws Exception {
        String url = server.url() + "/media/video.mp4";
        cache(url);
        // deleteFile returns true when it removed the file and false once nothing is left to
        // remove.
        assertTrue(BellevioNativeVideoCache.deleteFile(context, url));
        assertFalse(BellevioNativeVideoCache.isCached(context, url));
        assertFalse(BellevioNativeVideoCache.deleteFile(context, url));

        cache(url);
        assertTrue(BellevioNativeVideoCache.deleteAll(context));
        assertFalse(BellevioNativeVideoCache.isCached(context, url));
        // deleteAll empties the cache directory and leaves the directory itself, since listFiles
        // is read here.
        assertEquals(0, BellevioNativeVideoCache.getCachePath(context).listFiles().length);
    }
}
