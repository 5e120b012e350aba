/*
 * Fetches pictures over HTTP on AsyncTask background threads and shows them in image views on the
 * main thread. Each task's doInBackground calls download, which turns failures into null, and
 * onPostExecute then leaves the view untouched. The blurred task also runs createBlurredImage in
 * the background, where two blur passes average each pixel with its neighbours.
 */
package br.com.talrolor.foodtrack.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.velvadex.server.connection.apache.ApacheHttpClient;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads of the profile, truck and tag pictures into their image views.
 */
public class ImageDownloadUtils {

    public static final int VERSION = Build.VERSION.SDK_INT;

    /**
     * The picture at the url, or null when it can't be had.
     */
    private static Bitmap download(String url) {
        try {
            // A null stream means the server answered with a status other than 200.
            InputStream is = ApacheHttpClient.requestGetForRESTContent(url);
            // decodeStream returns null when the bytes are not an image.
            return is == null ? null : BitmapFactory.decodeStream(is);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blurs the bitmap with a box of the given radius, first across, then down.
     */
    public static Bitmap createBlurredImage(Bitmap original, int radius, Context context) {
        int width = original.getWidth();
        int height = original.getHeight();
        int[] pixels = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);
        // The inner call blurs each row (step 1, rows width apart) and the outer one each column
        // (step width, columns 1 apart). Together they average over a square box of side
        // 2·radius+1.
        pixels = blur(blur(pixels, width, height, radius, 1, width), width, height, radius, width, 1);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * One pass of the box blur: step is the distance between neighbours of a line, next the
     * distance between lines.
     */
    private static int[] blur(int[] pixels, int width, int height, int radius, int step, int next) {
        int[] out = new int[pixels.length];
        // length is the number of pixels in a line and lines the number of lines: a row pass has
        // width pixels per row and height rows.
        int length = step == 1 ? width : height;
        int lines = step == 1 ? height : width;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the edges and n counts only the pixels inside it, so
                // edge pixels average fewer neighbours. Example: with radius 25, i 0 averages
                // pixels 0 to 25 (n is 26), while a middle pixel averages 51.
                for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++) {
                    int pixel = pixels[line * next + j * step];
                    // The unsigned shift keeps alpha in 0 to 255; for the other channels the
                    // signed shift plus the mask does the same.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                    n++;
                }
                // Integer division truncates each average, and the four channels are then packed
                // back as ARGB.
                out[line * next + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }

    /**
     * Shows the downloaded picture as it comes.
     */
    public static class TaskProfileImageDownload extends AsyncTask<String, Void, Bitmap> {

        protected final ImageView imageView;

        public TaskProfileImageDownload(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return download(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Shows the downloaded picture at the screen's density.
     */
    public static class TaskSimpleImageDownload extends TaskProfileImageDownload {

        private final Context context;

        public TaskSimpleImageDownload(ImageView imageView, Context context) {
            super(imageView);
            this.context = context;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
        }
    }

    /**
     * Shows the downloaded picture blurred.
     */
    public static class TaskBlurredImageDownload extends TaskProfileImageDownload {

        private final Context context;

        public TaskBlurredImageDownload(ImageView imageView, Context context) {
            super(imageView);
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = super.doInBackground(params);
            return bitmap == null ? null : createBlurredImage(bitmap, 25, context);
        }
    }
}
