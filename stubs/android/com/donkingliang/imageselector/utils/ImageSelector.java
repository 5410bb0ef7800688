/* Stand-in for ImageSelector (com.donkingliang.imageselector, not served): the members the app calls. The
 * picking is handed to the system's content picker; the chosen image is copied to a file and returned
 * under SELECT_RESULT, as the library returns it. */
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";
    public static final String IS_CAMERA_IMAGE = "is_camera_image";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {
        /**
         * These four options are ignored here, unlike the library, which honours them. The system
         * picker always yields one image, with no camera entry, preview or crop.
         */
        public ImageSelectorBuilder useCamera(boolean useCamera) {
            return this;
        }

        public ImageSelectorBuilder setSingle(boolean single) {
            return this;
        }

        public ImageSelectorBuilder canPreview(boolean canPreview) {
            return this;
        }

        public ImageSelectorBuilder setCrop(boolean crop) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(new Intent(activity, PickActivity.class), requestCode);
        }

        public void start(Fragment fragment, int requestCode) {
            fragment.startActivityForResult(new Intent(fragment.requireContext(), PickActivity.class), requestCode);
        }
    }

    /** Asks the system picker for one image and answers its copy's path. */
    public static class PickActivity extends Activity {
        private static final int PICK = 1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            Uri uri = data == null ? null : data.getData();
            if (resultCode != RESULT_OK || uri == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            File file = new File(getCacheDir(), "selected_" + System.currentTimeMillis() + ".png");
            try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                for (int n; in != null && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            ArrayList<String> paths = new ArrayList<>();
            paths.add(file.getAbsolutePath());
            // IS_CAMERA_IMAGE is always false here because no camera is offered, and the path
            // points to a cache copy rather than the picked image itself.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(SELECT_RESULT, paths).putExtra(IS_CAMERA_IMAGE, false));
            finish();
        }
    }
}
