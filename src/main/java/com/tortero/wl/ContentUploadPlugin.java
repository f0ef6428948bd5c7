/*
 * Uploads the bytes behind a content URI to a presigned URL with an HTTP PUT on a background
 * thread, reporting percent progress to JavaScript listeners and allowing cancellation by id.
 * uploadFile checks its three string parameters, registers a worker thread in a shared map keyed
 * by uploadId, and starts it. cancelUpload and cancelAllUploads find tasks in that map, then flag
 * and interrupt them. Each worker reads the size and MIME type from the content resolver, streams
 * the data in 8192-byte chunks, and settles its own plugin call with the resulting URL or an
 * error.
 */
package com.tortero.wl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@CapacitorPlugin(name = "ContentUpload")
public class ContentUploadPlugin extends Plugin {
  private static final String TAG = "ContentUploadPlugin";
  /**
   * Shared by the plugin's call thread and every worker thread, hence a concurrent map; a second
   * upload under an existing uploadId replaces the earlier entry, so the map then holds only the
   * newer task.
   */
  private Map<String, UploadTask> uploadTasks = new ConcurrentHashMap<>();

  @PluginMethod
  public void uploadFile(PluginCall call) {
    String filePath = call.getString("filePath");
    String signedUrl = call.getString("signedUrl");
    String uploadId = call.getString("uploadId");

    if (filePath == null || signedUrl == null || uploadId == null) {
      call.reject("Missing required parameters");
      return;
    }

    UploadTask task = new UploadTask(call, filePath, signedUrl, uploadId);
    uploadTasks.put(uploadId, task);
    // The call is left pending here; the worker thread resolves or rejects it when the transfer
    // ends.
    task.start();
  }

  @PluginMethod
  public void cancelUpload(PluginCall call) {
    String uploadId = call.getString("uploadId");
    if (uploadId == null) {
      call.reject("Missing uploadId parameter");
      return;
    }

    UploadTask task = uploadTasks.get(uploadId);
    if (task != null) {
      // cancel only sets a flag and interrupts; the worker sees the flag after its next read and
      // then rejects the original upload call itself.
      task.cancel();
      uploadTasks.remove(uploadId);
      call.resolve();
    } else {
      call.reject("Upload task not found");
    }
  }

  @PluginMethod
  public void cancelAllUploads(PluginCall call) {
    for (UploadTask task : uploadTasks.values()) {
      task.cancel();
    }
    // Clearing after the loop means every listed task has been flagged first; tasks that finish
    // meanwhile drop themselves through the two-argument remove.
    uploadTasks.clear();
    call.resolve();
  }

  private class UploadTask extends Thread {
    private final PluginCall call;
    private final String contentUri;
    private final String signedUrl;
    private final String uploadId;
    /**
     * volatile so a write from the cancelling thread is seen by the loop in run without locking.
     */
    private volatile boolean isCancelled = false;

    UploadTask(PluginCall call, String contentUri, String signedUrl, String uploadId) {
      this.call = call;
      this.contentUri = contentUri;
      this.signedUrl = signedUrl;
      this.uploadId = uploadId;
    }

    void cancel() {
      isCancelled = true;
      interrupt();
    }

    @Override
    public void run() {
      try {
        Context context = getContext();
        Uri uri = Uri.parse(contentUri);

        // Get file size
        long fileSize = getFileSizeFromUri(context, uri);

        // Get MIME type
        String mimeType = getMimeType(context, uri);

        URL url = new URL(signedUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("Content-Type", mimeType);
        // Fixed-length mode streams the body with a Content-Length instead of buffering it all,
        // using the size taken from the resolver.
        connection.setFixedLengthStreamingMode(fileSize);

        try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
             OutputStream outputStream = connection.getOutputStream()) {

          byte[] buffer = new byte[8192];
          int bytesRead;
          long totalBytesRead = 0;
          int lastProgress = 0;

          while ((bytesRead = inputStream.read(buffer)) != -1) {
            // Checked once per chunk, after a successful read and before writing it.
            if (isCancelled) {
              connection.disconnect();
              call.reject("Upload cancelled");
              return;
            }

            outputStream.write(buffer, 0, bytesRead);
            // For a 20000-byte file, the chunks give 8192*100/20000 = 40, then 81, then 100;
            // integer division truncates, and an event is sent only when the percent rises, so 0%
            // is never reported.
            totalBytesRead += bytesRead;

            // Calculate progress percentage
            int progress = (int) ((totalBytesRead * 100) / fileSize);

            // Only notify when progress increases
            if (progress > lastProgress) {
              lastProgress = progress;
              notifyProgress(uploadId, progress);
            }
          }
        }

        // Blocks until the server answers, after try-with-resources has closed the request body.
        int responseCode = connection.getResponseCode();
        connection.disconnect();
        if (responseCode >= 200 && responseCode < 300) {
          // split keeps the text before the first '?', and a URL without one is returned whole.
          JSObject ret = new JSObject();
          ret.put("success", true);
          // Extract the URL without query parameters
          ret.put("url", signedUrl.split("\\?")[0]);
          call.resolve(ret);
        } else {
          call.reject("Upload failed with response code: " + responseCode);
        }
      } catch (IOException | RuntimeException e) {
        // Both I/O errors and runtime exceptions end in a rejection of the call rather than
        // escaping the thread.
        Log.e(TAG, "Error uploading file", e);
        call.reject("Error uploading file: " + e.getMessage());
      } finally {
        // Runs on every path, so finished, failed and cancelled uploads all leave the map; a newer
        // task under the same uploadId keeps its entry.
        uploadTasks.remove(uploadId, this);
      }
    }
  }

  /**
   * Reads the SIZE column from the first row the resolver returns; -1 comes back only when the
   * query yields no cursor, and the finally closes the cursor even if reading throws.
   */
  private long getFileSizeFromUri(Context context, Uri uri) {
    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
    if (cursor != null) {
      try {
        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
        cursor.moveToFirst();
        return cursor.getLong(sizeIndex);
      } finally {
        cursor.close();
      }
    }
    return -1;
  }

  /**
   * Falls back to the generic binary type when the resolver reports no type for the URI.
   */
  private String getMimeType(Context context, Uri uri) {
    String mimeType = context.getContentResolver().getType(uri);
    return mimeType != null ? mimeType : "application/octet-stream";
  }

  /**
   * Called from the worker thread; each event carries the uploadId so JavaScript can tell
   * concurrent uploads apart.
   */
  private void notifyProgress(String uploadId, int progress) {
    JSObject data = new JSObject();
    data.put("uploadId", uploadId);
    data.put("progress", progress);
    notifyListeners("uploadProgress", data);
  }
}
