// Stand-in for the uCrop image-cropping library (not served by the registry): builds the request that
// starts UCropActivity for a result, and reads that activity's result back.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.model.AspectRatio;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_PREFIX = "com.yalantis.ucrop.";
    static final String EXTRA_INPUT_URI = EXTRA_PREFIX + "InputUri";
    static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + "OutputUri";
    static final String EXTRA_OUTPUT_WIDTH = EXTRA_PREFIX + "OutputWidth";
    static final String EXTRA_OUTPUT_HEIGHT = EXTRA_PREFIX + "OutputHeight";
    static final String EXTRA_ERROR = EXTRA_PREFIX + "Error";
    static final String EXTRA_MAX_WIDTH = EXTRA_PREFIX + "MaxWidth";
    static final String EXTRA_MAX_HEIGHT = EXTRA_PREFIX + "MaxHeight";
    static final String EXTRA_ASPECT_X = EXTRA_PREFIX + "AspectX";
    static final String EXTRA_ASPECT_Y = EXTRA_PREFIX + "AspectY";

    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /**
     * The library also sets the ratio through withAspectRatio() or useSourceImageAspectRatio();
     * here it comes only from Options.setAspectRatioOptions.
     */
    public UCrop withOptions(Options options) {
        extras.putAll(options.optionBundle);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_WIDTH, width);
        extras.putInt(EXTRA_MAX_HEIGHT, height);
        return this;
    }

    /**
     * Always uses REQUEST_CROP; the library also has start(Activity, int) for another request code
     * and start(Context, Fragment).
     */
    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    @SuppressWarnings("deprecation")
    public static Uri getOutput(Intent result) {
        // The library also reads the crop's aspect ratio and offsets back
        // (getOutputCropAspectRatio and the offset getters); this stub returns only the Uri, the
        // size and the error.
        return result == null ? null : (Uri) result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static int getOutputImageWidth(Intent result) {
        return result == null ? -1 : result.getIntExtra(EXTRA_OUTPUT_WIDTH, -1);
    }

    public static int getOutputImageHeight(Intent result) {
        return result == null ? -1 : result.getIntExtra(EXTRA_OUTPUT_HEIGHT, -1);
    }

    @SuppressWarnings("deprecation")
    public static Throwable getError(Intent result) {
        return result == null ? null : (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * Crop settings. Only the selected aspect ratio drives the crop; the look-and-feel settings do
     * nothing, as the stand-in crop has no screen.
     */
    public static class Options {
        private final Bundle optionBundle = new Bundle();

        public Options() {
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
        }

        public void setContrastEnabled(boolean enabled) {
        }

        public void setBrightnessEnabled(boolean enabled) {
        }

        public void setSaturationEnabled(boolean enabled) {
        }

        public void setSharpnessEnabled(boolean enabled) {
        }

        public void setAllowedGestures(int tabScale, int tabRotate, int tabAspectRatio) {
        }

        public void setToolbarTitle(String title) {
        }

        public void setToolbarColor(int color) {
        }

        public void setToolbarWidgetColor(int color) {
        }

        public void setStatusBarColor(int color) {
        }

        public void setActiveControlsWidgetColor(int color) {
        }

        /** Only the ratio at selectedIndex matters: with no screen, the user never picks another. */
        public void setAspectRatioOptions(int selectedIndex, AspectRatio... aspectRatios) {
            if (aspectRatios == null || selectedIndex < 0 || selectedIndex >= aspectRatios.length) {
                throw new IllegalArgumentException("selectedIndex " + selectedIndex + " is not a listed ratio");
            }
            AspectRatio selected = aspectRatios[selectedIndex];
            optionBundle.putFloat(EXTRA_ASPECT_X, selected.getAspectRatioX());
            optionBundle.putFloat(EXTRA_ASPECT_Y, selected.getAspectRatioY());
        }
    }
}
