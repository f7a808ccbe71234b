/*
 * Downloads one image, described by an ImageInfo's name and imageUrl, on a background thread to
 * "<name>.7k" under AppConfig.rootPath, the same path form FocusImageAdapter decodes. setHandler
 * must be called before execute. On success, onPostExecute sends empty message 5 to the handler;
 * on failure only a debug line is logged, and this class does not retry.
 */
package com.k7k7.androider;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.k7k7.model.ImageInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IconLoadTask extends AsyncTask<ImageInfo, String, Boolean> {
    private static final String LOG_TAG = "SwfGameBox%"
            + IconLoadTask.class.getSimpleName();
    private String imageUrl;
    private String imageName;
    private Handler handler;
    private ImageInfo request;

    // 下载图片并保存到本地
    private boolean downloadImage(ImageInfo... urls) {
        // Only the first ImageInfo is used. It is kept in request so the failure log can print it.
        this.request = urls[0];
        this.imageName = urls[0].name;
        this.imageUrl = urls[0].imageUrl;
        boolean downloadSuccess = true;
        try {
            URL mUrl = new URL(this.imageUrl);
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(20000);
            // Any status other than 200 counts as a failure and leaves the existing file
            // untouched.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 下载文件
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                String fileName = this.imageName;
                File file = new File(AppConfig.rootPath, fileName + ".7k");
                // The old copy is removed before writing, so the file holds only this download.
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream out = new FileOutputStream(file);
                byte[] cache = new byte[1024];
                int nRead = 0;
                // Copies the body in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                while ((nRead = bis.read(cache)) != -1) {
                    out.write(cache, 0, nRead);
                }
                out.flush();
                out.close();
                bis.close();
            } else {
                downloadSuccess = false;
                String logMsg = "load image failed:" + this.imageName;
                Log.i(LOG_TAG, logMsg);
            }
        } catch (Exception e) {
            // Any exception, including a malformed URL or an I/O error, makes the result false.
            downloadSuccess = false;
            String logMsg = "Eload image failed:" + this.imageName;
            Log.e(LOG_TAG, logMsg);
        }
        return downloadSuccess;
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(ImageInfo... urls) {
        return this.downloadImage(urls);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            handler.sendEmptyMessage(5);
        } else {
            String logMsg = "need reLoadImg " + request.toString();
            Log.d(LOG_TAG, logMsg);
        }
    }
}
