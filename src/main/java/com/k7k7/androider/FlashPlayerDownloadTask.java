/*
 * Downloads a file over HTTP on a background thread into AppConfig.rootPath, shows progress in a
 * horizontal ProgressDialog, and on success opens the package installer for it. execute takes two
 * strings: the URL first and the local file name second. setContext must be called before execute,
 * because onPreExecute builds the dialog from that context. doInBackground runs downloadApk, which
 * recreates the target file and hands the URL to downloadFile, whose per-chunk progress reaches
 * onProgressUpdate through publishProgress. Calling cancel clears the running flag, which stops
 * the read loop and makes onPostExecute treat the download as failed.
 */
package com.k7k7.androider;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FlashPlayerDownloadTask extends AsyncTask<String, Integer, File> {
    private static final String LOG_TAG = "SwfGameBox%"
            + FlashPlayerDownloadTask.class.getSimpleName();
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Volatile so that a write from another thread, such as cancel during a download, is seen by
     * the background read loop.
     */
    private volatile boolean running = true;
    /**
     * Holds the Content-Length of the response, or -1 when none is sent; currentLength counts only
     * the bytes actually written, and together they drive the percentage and the loop exit.
     */
    private int totalLength = 0;
    private int currentLength = 0;
    private File apkFile = null;
    private int progress = 0;

    // 下载到本地文件
    private File downloadFile(String url) throws IOException {
        File file = null;
        URL connectURL = new URL(url);
        URLConnection urlConn = connectURL.openConnection();
        // 非HTTP连接抛出异常
        if (!(urlConn instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP connection");
        }
        HttpURLConnection httpConn = (HttpURLConnection) urlConn;
        // 允许用户交互
        httpConn.setAllowUserInteraction(true);
        // 设置是否查询位置转移
        httpConn.setInstanceFollowRedirects(true);
        // 设置请求使用方法
        httpConn.setRequestMethod("GET");
        // 连接http
        httpConn.connect();
        // 获取相应代码
        int response = httpConn.getResponseCode();
        // Only 200 and 206 are handled; any other status returns null without writing. The stream
        // opens in append mode, but downloadApk has just recreated the file empty, so it holds
        // only this download.
        if (response == HttpURLConnection.HTTP_OK || response == HttpURLConnection.HTTP_PARTIAL) {
            FileOutputStream os = new FileOutputStream(this.apkFile, true);
            // 用来设定整型变量返回值来判定返回流的结束和读写指针
            int length = -1;
            byte[] bytes = null;
            this.totalLength = httpConn.getContentLength();
            InputStream is = httpConn.getInputStream();
            // A length of -1 (none sent) reads on until the stream ends.
            if (totalLength > 1 || totalLength == -1) {
                do {
                    // With a known length the last buffer is sized to exactly what remains. For
                    // example, with 2500 bytes total, two 1024-byte reads reach 2048, the third
                    // buffer is 452 bytes, and the loop ends when currentLength equals 2500.
                    if (this.totalLength == -1 || (this.totalLength - this.currentLength) > 1024) {
                        bytes = new byte[1024];
                    } else {
                        bytes = new byte[this.totalLength - this.currentLength];
                    }
                    length = is.read(bytes);
                    if (length == -1 || !running) {
                        break;
                    }
                    boolean vertifyOK = true;
                    // Only the first written chunk is checked against the zip local-file-header
                    // bytes, and it needs more than four bytes. A rejected chunk is dropped and
                    // currentLength stays 0, so the next chunk is checked again.
                    if (this.currentLength == 0) {
                        // 检测是否是zip文件
                        if (!(length > 4 && bytes[0] == 0x50 && bytes[1] == 0x4b && bytes[2] == 0x03 && bytes[3] == 0x04)) {
                            vertifyOK = false;
                        }
                    }
                    if (currentLength == 0 && !vertifyOK) {
                        // 开头不是zip数据，不写入
                    } else {
                        os.write(bytes, 0, length);
                        this.currentLength = this.currentLength + length;
                    }
                    // A percentage is computed only when the length is known; for example, 512 of
                    // 2048 bytes gives 25. With an unknown length it is always published as 0.
                    int p = 0;
                    if (totalLength > 1) {
                        p = (int) (((float) currentLength) / ((float) totalLength) * 100);
                    }
                    this.publishProgress(p);
                } while (this.currentLength != this.totalLength);
            }
            os.close();
            is.close();
            // Without zip data nothing was written, so there is nothing to install.
            if (this.currentLength == 0 && running) {
                throw new IOException("No zip data");
            }
            // The file is returned even when cancel stopped the loop part way; onPostExecute then
            // sees running as false and deletes it.
            file = this.apkFile;
        }
        return file;
    }

    /**
     * 下载文件
     */
    private File downloadApk(String[] urls) {
        File file = null;
        // urls[1] names the file under AppConfig.rootPath. Any existing copy is deleted first so
        // the append-mode stream starts from an empty file.
        this.apkFile = new File(AppConfig.rootPath, urls[1]);
        if (apkFile.exists()) {
            apkFile.delete();
        }
        try {
            apkFile.createNewFile();
            file = this.downloadFile(urls[0]);
        } catch (IOException e) {
            // Any IOException leaves file null, which onPostExecute reports as a failure; only the
            // URL is logged.
            Log.e(LOG_TAG, "" + urls[0]);
        }
        return file;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setMessage("当前下载进度为:");
        progressDialog.setButton("取消", new CancelFlashDownloadListener(this));
        this.progressDialog.show();
    }

    @Override
    protected File doInBackground(String... params) {
        return this.downloadApk(params);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // 更新进度
        this.progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(File result) {
        // A non-null result while still running opens the installer through ACTION_VIEW with the
        // package-archive MIME type. Otherwise a failure toast is shown and any partial file is
        // deleted.
        this.progressDialog.dismiss();
        if (result != null && running) {
            // 安装文件
            Toast.makeText(context, "安装FlashPlayer", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            // 失败
            Toast.makeText(context, "FlashPlayer下载失败", Toast.LENGTH_SHORT).show();
            if (result != null) {
                result.delete();
            }
        }
        super.onPostExecute(result);
    }


    public final void cancel() {
        this.running = false;
    }

    public final void setContext(Context context) {
        this.context = context;
    }
}
