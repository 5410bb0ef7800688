package com.vellanor.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Images: loads an address (or file, or resource) into an ImageView with Glide, saves a picture
 * to the gallery, and converts pictures to and from Base64.
 */
public class ImageLoader2 {

    public static void load(ImageView imageView, Object source) {
        Glide.with(imageView.getContext()).load(source).into(imageView);
    }

    public static void loadImage(ImageView imageView, Object source) {
        load(imageView, source);
    }

    /** A round picture. */
    public static void loadAvatar(ImageView imageView, Object source) {
        Glide.with(imageView.getContext()).load(source).apply(RequestOptions.circleCropTransform()).into(imageView);
    }

    /** Saves the picture to the gallery; true when it was written. */
    public static boolean saveImage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "dhealth_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    /** A picture from Base64 text (a data: prefix is skipped); null if it is no picture. */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        int comma = base64.indexOf(',');
        byte[] bytes;
        try {
            bytes = Base64.decode(comma >= 0 ? base64.substring(comma + 1) : base64, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The picture as Base64 JPEG text. */
    public static String encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
