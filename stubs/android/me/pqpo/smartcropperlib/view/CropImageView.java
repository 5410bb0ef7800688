/* Stand-in for SmartCropper's CropImageView (me.pqpo.smartcropperlib; a cropping view whose edge detection is native code, not served): the members the app calls. Its crop area is the whole image. */
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CropImageView extends AppCompatImageView {
    private Bitmap image;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageToCrop(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
    }

    /** True when there is an image to crop. */
    public boolean canRightCrop() {
        return image != null;
    }

    /** The image inside the crop area. */
    public Bitmap crop() {
        return Bitmap.createBitmap(image);
    }
}
