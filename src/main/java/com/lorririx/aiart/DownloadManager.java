/*
 * Downloads image URLs into a DigiArt folder under the public Pictures directory and saves every
 * file with a .png extension. Both save methods work out the destination files on the calling
 * thread. A folder that cannot be created therefore throws to the caller before any thread starts.
 * Each URL is then streamed to its file through download on a new thread. A single save reports
 * completion through a volatile flag that callers poll, a batch reports it with a toast on the
 * main thread, and download errors are printed, not rethrown.
 */
package com.lorririx.aiart;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves generated images to Pictures/DigiArt, named after the last path segment of their URL
 * (".../img_42.png" is saved as img_42.png). Downloads run on a background thread.
 */
public class DownloadManager {
    private final Context context;
    /**
     * Volatile because the download thread writes it while another thread reads it through
     * isDownloadComplete().
     */
    private volatile boolean isDownloadComplete = false;

    public DownloadManager(Context context) {
        this.context = context;
    }

    /**
     * Throws only when the folder cannot be created; isDownloadComplete turns true once the
     * download has finished, whether or not it succeeded.
     */
    public void saveImageToExternal(String url) throws IOException {
        File imgFile = getDestinationFile(url);
        // Reset before the thread starts, so a poll right after this call cannot see the true left
        // by an earlier download.
        isDownloadComplete = false;
        new Thread(() -> {
            try {
                download(url, imgFile);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                isDownloadComplete = true;
            }
        }).start();
    }

    public boolean isDownloadComplete() {
        return isDownloadComplete;
    }

    /**
     * Saves the images one after the other, then toasts "Saved".
     */
    public void saveAllImageToExternal(List<String> urls) throws IOException {
        // Copied, since the shared list may grow while the thread runs
        List<String> toSave = new ArrayList<>(urls);
        File[] files = new File[toSave.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = getDestinationFile(toSave.get(i));
        }
        new Thread(() -> {
            for (int i = 0; i < files.length; i++) {
                try {
                    download(toSave.get(i), files[i]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A toast must be shown on the main thread, so it is posted to the main looper; it
            // appears even when some downloads failed.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show());
        }).start();
    }

    private File getDestinationFile(String url) throws IOException {
        // Keeps what follows the last '/' and drops the extension: .../img_42.jpg gives img_42,
        // which is saved as img_42.png. The segment must contain a '.', or substring(0, -1)
        // throws.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        String onlyFileName = fileName.substring(0, fileName.lastIndexOf('.'));

        File externalStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File destinationFolder = new File(externalStorageDir + "/DigiArt");
        // exists is checked first because mkdirs returns false for a folder that is already there.
        if (!destinationFolder.exists() && !destinationFolder.mkdirs()) {
            throw new IOException("Cannot create " + destinationFolder);
        }
        return new File(destinationFolder, onlyFileName + ".png");
    }

    private void download(String url, File imgFile) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(imgFile)) {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of stream; only the bytes read are written, since the
            // last chunk can be shorter than the buffer.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            connection.disconnect();
        }
    }
}
