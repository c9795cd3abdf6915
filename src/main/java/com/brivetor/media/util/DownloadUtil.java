/*
 * Downloads a URL to a file on a new thread. Data is written to a sibling .part file, which is
 * renamed to the target after the stream ends without falling short of the announced length. The
 * listener is called on that download thread, not the main thread. It receives percentages while
 * bytes arrive, then 100 and success. On failure it is told only after the partial file is
 * deleted.
 */
package com.brivetor.media.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在自己的线程里下载文件，报告 0-100 的进度
 */
public class DownloadUtil {

    public void download(final String url, final String path, long n, final OnDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                File part = new File(path + ".part");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    // getContentLength gives -1 when the server sends no length. Progress reports
                    // and the completeness check both need total > 0, so both are skipped then.
                    long total = conn.getContentLength();
                    try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        long sum = 0;
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                            sum += len;
                            // Reports only values below 100, e.g. 3,000 of 12,000 bytes reports
                            // 25. Reaching the total reports nothing here, so 100 is sent only
                            // after the rename.
                            if (total > 0 && sum < total) {
                                listener.onDownloading((int) (sum * 100 / total));
                            }
                        }
                        // A stream that ends before the announced length counts as a failure. It
                        // goes to the catch, which deletes the partial file.
                        if (total > 0 && sum < total) {
                            throw new IOException("下载中断");
                        }
                    }
                    part.renameTo(file);
                    listener.onDownloading(100);
                    listener.onDownloadSuccess();
                } catch (Exception e) {
                    part.delete();
                    listener.onDownloadFailed();
                }
            }
        }).start();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
