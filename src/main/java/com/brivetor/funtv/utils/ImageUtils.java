package com.brivetor.funtv.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Loads images through HttpUtils, decodes them on the OkHttp thread and sets them on the main
 * thread. A null or empty url, or any failure, leaves the view as it is.
 */
public class ImageUtils {
    private static final String TAG = ImageUtils.class.getSimpleName();

    /**
     * Shows the image at its full size.
     */
    public static void displayImage(ImageView imageView, String url) {
        displayImage(imageView, url, 0, 0);
    }

    /**
     * Shows the image decoded to at most width x height pixels, by a power-of-two inSampleSize. A
     * width or height of 0 or less means no limit.
     */
    public static void displayImage(final ImageView imageView, final String url, final int width, final int height) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A recycled view may be asked for another image before this one arrives; the tag tells
        // which url the view wants now.
        imageView.setTag(url);
        try {
            HttpUtils.asyncGet(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.d(TAG, ">> onFailure url " + url + ", e " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        response.close();
                        return;
                    }
                    byte[] data = response.body().bytes();
                    final Bitmap bitmap = decode(data, width, height);
                    if (bitmap == null) {
                        LogUtils.d(TAG, ">> decode failed url " + url);
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        } catch (IllegalArgumentException e) {
            // Not an http or https url.
            LogUtils.d(TAG, ">> displayImage bad url " + url);
        }
    }

    private static Bitmap decode(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            // Halves the size until it fits in width x height; a decoded side is the source side
            // divided by sampleSize, rounded up.
            while ((options.outWidth + sampleSize - 1) / sampleSize > width
                    || (options.outHeight + sampleSize - 1) / sampleSize > height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
