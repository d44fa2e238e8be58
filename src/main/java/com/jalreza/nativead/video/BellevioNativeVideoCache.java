/*
 * Downloads a media URL into a cache folder file named by the SHA-1 of the URL and reports either
 * the file path or an ErrorCode to a listener. cache works on a new thread and posts each outcome
 * through a shared Handler, so listener callbacks do not run on the download thread. isCached and
 * deleteFile use the same folder and naming rule, so a URL downloaded earlier is found again on
 * disk and returned without going to the network.
 */
package com.jalreza.nativead.video;

import android.content.Context;
import android.os.Handler;

import com.jalreza.common.Log;
import com.jalreza.common.Sha1;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

/**
 * Media cache controller of native video ad.
 *
 */
class BellevioNativeVideoCache {
    private final static String cacheDirName = "bellevio_native_video_cache";
    /**
     * Created when the class loads, using that thread's Looper, so the class must first load on a
     * thread that has one; callbacks posted through it run on that thread.
     */
    private static Handler handler = new Handler();

    /**
     * Each call starts its own thread. It checks free space, derives the file name, and returns an
     * existing file at once; otherwise it streams into a temp file and renames it. A null context
     * ends the thread without any callback.
     */
    static void cache (final Context context, final String urlString, final BellevioNativeVideoCacheListener listener) {

        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    Log.d("NativeVideoView has already released ");
                    return;
                }

                // When space is short, the whole cache folder is cleared, finished videos
                // included, and the check is tried once more before giving up.
                if (!hasFreeSpace(context)) {
                    deleteAll (context);
                    if (!hasFreeSpace(context)) {
                        sendFailure(listener, ErrorCode.NO_FREE_SPACE);
                        return;
                    }
                }

                String filenameString;
                try {
                    filenameString = getFilename(urlString);
                } catch (UnsupportedEncodingException e) {
                    sendFailure(listener, ErrorCode.INCORRECT_FILE_NAME);
                    return;
                } catch (NoSuchAlgorithmException e) {
                    sendFailure(listener, ErrorCode.INCORRECT_FILE_NAME);
                    return;
                }

                // Data is written under a .tmp name of this download's own and renamed only after
                // a full copy. A file under the final name therefore counts as a complete download.
                String tmpFileNameString = filenameString + "." + Thread.currentThread().getId() + ".tmp";
                File cachePath = getCachePath(context);
                File tmpCacheFile = new File(cachePath, tmpFileNameString);

                // delete if there is a cache of incomplete files
                if (tmpCacheFile.exists()) tmpCacheFile.delete();

                File cacheFile = new File(cachePath, filenameString);

                //check if there are cache file.
                if (cacheFile.exists()) {
                    sendSuccess(cacheFile.toString(), listener);
                    return;
                }

                URL url = null;
                InputStream in = null;
                BufferedInputStream buf = null;
                FileOutputStream fos = null;
                BufferedOutputStream bos = null;

                try {
                    try {
                        url = new URL(urlString);
                    } catch (Exception e) {
                        Log.e(e);

                        sendFailure(listener, ErrorCode.INCORRECT_URL);
                        return;
                    }

                    try {
                        in = url.openStream();
                        buf = new BufferedInputStream(in);
                    } catch (IOException e) {
                        Log.e(e);
                        sendFailure(listener, ErrorCode.OPEN_STREAM_ERROR);
                        return;
                    }

                    // The temp file is opened only after the URL parses and the stream opens, so
                    // those early failures leave no file behind.
                    fos = new FileOutputStream(tmpCacheFile);
                    bos = new BufferedOutputStream(fos);

                    // Copies in 256-byte chunks; read may return fewer bytes than the buffer
                    // holds, so only ret bytes are written, and it returns -1 only at end of
                    // stream.
                    byte[] b = new byte[256];
                    int ret;

                    while ((ret = buf.read(b)) != -1) {
                        bos.write(b, 0, ret);
                    }

                    // Pushes buffered bytes into the temp file before the rename gives it the
                    // final name.
                    bos.flush();

                    //successfully download. changing temp file name to cache file name.
                    // A rename that fails, e.g. after deleteAll removed the temp file, fails the download.
                    cacheFile = new File(cachePath, filenameString);
                    if (!tmpCacheFile.renameTo(cacheFile)) throw new IOException("Can not rename " + tmpCacheFile);

                } catch (Exception e) {
                    Log.e(e);

                    try{
                        if (tmpCacheFile.exists()) tmpCacheFile.delete();
                    } catch(Exception ex){
                        Log.e(ex);
                    }

                    sendFailure(listener, ErrorCode.VIDEO_CACHE_ERROR);
                    return;
                } finally {
                    try{
                        if (in != null) in.close();
                        if (buf != null) buf.close();
                        if (fos != null) fos.close();
                        if (bos != null) bos.close();
                    } catch(Exception e){
                        Log.e(e);
                    }
                }

                // Reached only after a successful rename, when cacheFile points at the finished
                // file.
                sendSuccess(cacheFile.getAbsolutePath(), listener);
            }
        })).start();
    }

    private static void sendFailure(final BellevioNativeVideoCacheListener listener,
                                    final ErrorCode errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.cacheFailed(errorCode);
            }
        });
    }

    private static void sendSuccess(final String path,
                                    final BellevioNativeVideoCacheListener bellevioVideoCacheListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bellevioVideoCacheListener != null) bellevioVideoCacheListener.cacheCompleted(path);
            }
        });
    }

    /**
     * The same key always yields the same name, which is how isCached and deleteFile find a file
     * that cache wrote.
     */
    protected static String getFilename(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return Sha1.generate(key);
    }

    /**
     * Prefers the internal cache directory and falls back to the external one when it is null;
     * mkdir creates the subfolder on first use, and its result is ignored when the folder already
     * exists.
     */
    protected static File getCachePath(Context context) {
        File cachePath = context.getCacheDir();
        if (cachePath == null) {
            cachePath = context.getExternalCacheDir();
        }
        String fullPathName = cachePath.getAbsolutePath() + "/" + cacheDirName;

        File path = new File(fullPathName);
        path.mkdir();
        return path;
    }

    /**
     * Returns true only if every file in the folder was deleted, so an empty folder also returns
     * true.
     */
    public static boolean deleteAll(Context context) {
        File path = getCachePath(context);

        //delete all cached files
        File[] files = path.listFiles();
        int count = 0;

        for (File file : files) {
            if (file.delete()) {
                count++;
            }
        }

        return count == files.length;
    }

    protected static boolean deleteFile(Context context, String key){
        boolean result;

        try {
            File cachePath = getCachePath(context);
            String filenameStr = getFilename(key);
            File cacheFile = new File(cachePath, filenameStr);
            result = cacheFile.delete();
        }catch (Exception e){
            result = false;
        }

        return result;
    }

    /**
     * Any failure while building the path or name is reported as not cached.
     */
    public static boolean isCached(Context context, String key) {
        boolean result;

        try {
            File cachePath = getCachePath(context);
            String filenameStr = getFilename(key);
            File cacheFile = new File(cachePath, filenameStr);
            result = cacheFile.exists();
        } catch(Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Measures free space on the files directory rather than the cache folder and requires
     * strictly more than 1 MiB, which is 1,048,576 bytes.
     */
    public static boolean hasFreeSpace(Context context) {
        long freeSpace = context.getFilesDir().getFreeSpace();
        long requestSpace = 1024 * 1024; //request 1MB space.
        return freeSpace > requestSpace;
    }
}
