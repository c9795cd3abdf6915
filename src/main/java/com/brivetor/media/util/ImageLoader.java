/*
 * Loads a network image into an ImageView on a new thread for each call, prefixing relative paths
 * with the server base address. The view's tag holds the URL most recently requested for it. The
 * decoded bitmap is applied on the view's thread only if the tag still matches, so an older
 * request cannot overwrite a newer one.
 */
package com.brivetor.media.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brivetor.media.net.service.HttpMethod;

import java.io.InputStream;
import java.net.URL;

/**
 * 在工作线程加载网络图片；不以 http 开头的地址取自服务器地址之下
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void loadNormalImg(Context context, String url, final ImageView imageView) {
        // For a null or empty URL nothing is loaded and the view keeps its current image.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Any URL starting with http, including https, is used as is.
        final String imageUrl = url.startsWith("http") ? url : HttpMethod.getInstance().getBaseUrl() + url;
        imageView.setTag(imageUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream is = new URL(imageUrl).openStream()) {
                    // decodeStream returns null for data it cannot decode, and setting that null
                    // bitmap clears the view.
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (imageUrl.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures are only printed, and the view is left unchanged.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
