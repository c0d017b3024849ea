// Stand-in for the uCrop image-cropping library (not served by the registry): the crop screen, reduced to
// its work. With no gestures to make, it crops the source image centred to the selected aspect ratio
// (default: the image's own), scales it down to fit the maximum result size, writes a JPEG to the
// destination and finishes at once with the result that UCrop.getOutput* reads, or RESULT_ERROR.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    /** Gesture sets for UCrop.Options.setAllowedGestures (the stand-in crop takes no gestures). */
    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
            Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            if (source == null || destination == null) {
                throw new IllegalArgumentException("Both the source and the destination Uri are required");
            }
            Bitmap cropped = crop(source,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0f), intent.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0f),
                    intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0), intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0));
            int width = cropped.getWidth();
            int height = cropped.getHeight();
            try {
                write(cropped, destination);
            } finally {
                cropped.recycle();
            }
            // Only the Uri and the size are returned; the library's result also carries the crop's
            // aspect ratio and its x and y offsets.
            setResult(RESULT_OK, new Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, destination)
                    .putExtra(UCrop.EXTRA_OUTPUT_WIDTH, width)
                    .putExtra(UCrop.EXTRA_OUTPUT_HEIGHT, height));
        } catch (Exception | OutOfMemoryError e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    private Bitmap crop(Uri source, float aspectX, float aspectY, int maxWidth, int maxHeight) throws IOException {
        // Read the size first, so a large photo can be decoded subsampled when the result is bounded.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot read the image size of " + source);
        }
        int[] full = cropSize(bounds.outWidth, bounds.outHeight, aspectX, aspectY);
        int[] wanted = fit(full[0], full[1], maxWidth, maxHeight);
        int sample = 1;
        // Unlike the library, which sizes its decode from the screen, this doubles the
        // power-of-two sample while both halved sides still reach the wanted size: a 4000x3000
        // image with no ratio and a 1000x1000 maximum wants 1000x750, so the sample goes 1, 2, 4
        // and stops, since 4000/8 is below 1000, and the decode is 1000x750.
        while (full[0] / (sample * 2) >= wanted[0] && full[1] / (sample * 2) >= wanted[1]) {
            sample *= 2;
        }

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap image;
        try (InputStream in = open(source)) {
            image = BitmapFactory.decodeStream(in, null, decode);
        }
        if (image == null) {
            throw new IOException("Cannot decode the image " + source);
        }
        int[] size = cropSize(image.getWidth(), image.getHeight(), aspectX, aspectY);
        Bitmap cropped = Bitmap.createBitmap(image,
                (image.getWidth() - size[0]) / 2, (image.getHeight() - size[1]) / 2, size[0], size[1]);
        if (cropped != image) {
            image.recycle();
        }
        int[] target = fit(size[0], size[1], maxWidth, maxHeight);
        if (target[0] == size[0] && target[1] == size[1]) {
            return cropped;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, target[0], target[1], true);
        if (scaled != cropped) {
            cropped.recycle();
        }
        return scaled;
    }

    /** The largest centred width x height of the given ratio inside the image; no ratio keeps the image's own. */
    private static int[] cropSize(int width, int height, float aspectX, float aspectY) {
        if (aspectX <= 0f || aspectY <= 0f) {
            return new int[]{width, height};
        }
        double ratio = aspectX / (double) aspectY;
        if (width / (double) height > ratio) {
            return new int[]{Math.max(1, Math.min(width, (int) Math.round(height * ratio))), height};
        }
        return new int[]{width, Math.max(1, Math.min(height, (int) Math.round(width / ratio)))};
    }

    /** The size scaled down (never up) to fit maxWidth x maxHeight, keeping the ratio; 0 means unbounded. */
    private static int[] fit(int width, int height, int maxWidth, int maxHeight) {
        double scale = 1.0;
        if (maxWidth > 0) {
            scale = Math.min(scale, maxWidth / (double) width);
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, maxHeight / (double) height);
        }
        if (scale >= 1.0) {
            return new int[]{width, height};
        }
        return new int[]{Math.max(1, (int) Math.round(width * scale)), Math.max(1, (int) Math.round(height * scale))};
    }

    private InputStream open(Uri source) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("Cannot open " + source);
        }
        return in;
    }

    private void write(Bitmap bitmap, Uri destination) throws IOException {
        OutputStream out;
        if ("file".equals(destination.getScheme())) {
            File file = new File(destination.getPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            out = new FileOutputStream(file);
        } else {
            out = getContentResolver().openOutputStream(destination);
            if (out == null) {
                throw new IOException("Cannot write " + destination);
            }
        }
        try (OutputStream o = out) {
            // JPEG at quality 90 is always used; the library defaults to the same but lets Options
            // change them through setCompressionFormat and setCompressionQuality, which this stub
            // lacks.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, o)) {
                throw new IOException("Cannot encode the JPEG for " + destination);
            }
        }
    }
}
