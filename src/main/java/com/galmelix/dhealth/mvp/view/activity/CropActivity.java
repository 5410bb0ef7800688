/*
 * Lets the user take or pick photos, crop them, and hand the result back through EventBus events.
 * After the storage and camera permission grant (or directly below API 23), selectPhoto opens the
 * gallery picker or the camera. onActivityResult decodes the returned image at reduced size into
 * the CropImageView. The complete button works in two taps, driven by isSave. The first tap crops,
 * then either writes a JPEG and records its path in finalUrls or, in fathers-day mode, only
 * previews the bitmap. The second tap posts the paths or the encoded bitmap and closes, while the
 * camera button resets isSave so several photos can be collected before delivering.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.ImageLoader2;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.PermissionRequest;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.utils.systemstatus.StatusBarUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.vellanor.common.bean.Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.pqpo.smartcropperlib.view.CropImageView;

public class CropActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick; any
     * other code decodes nothing.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 100;
    private static final int REQUEST_CODE_SELECT_ALBUM = 200;
    /**
     * Intent extra keys read in onCreate; both are written only by the getJumpIntent factories
     * below.
     */
    private static final String EXTRA_FROM_ALBUM = "extra_from_album";

    private static final String FROM_HTML_FATHERS_DAY = "from_html_fathers_day";

    LinearLayout ll_img_display;
    CropImageView ivCrop;
    ImageView iv_cancle;
    private ImageView iv_takeCamera;
    private TextView tv_count;

    /**
     * File the camera writes into; takePhoto sets it before each capture and onActivityResult
     * reads it back, so a new capture replaces it.
     */
    private File tempFile;
    private ImageView iv_currentImg;
    private TextView tv_complete;
    /**
     * When true, the next tap on tv_complete crops and stores; when false, the next tap delivers
     * the result. The label switches between 保存 and 完成 to match.
     */
    private boolean isSave = true;
    /**
     * Absolute paths of every crop saved in normal mode since the screen opened; it grows with
     * each save and is posted whole with event_ocr_img.
     */
    private List<String> finalUrls = new ArrayList<>();
    boolean mFromAlbum;
    boolean mFromHtmlFathersDay;

    /**
     * Normal mode: the fathers-day extra is absent and onCreate reads it as false.
     */
    public static Intent getJumpIntent(Context context, boolean fromAlbum) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra(EXTRA_FROM_ALBUM, fromAlbum);
        return intent;
    }

    /**
     * The fathers-day flag switches saving to an in-memory preview and delivery of the encoded
     * bitmap instead of file paths.
     */
    public static Intent getJumpIntent(Context context, boolean fromAlbum, boolean from_html_fathers_day) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra(EXTRA_FROM_ALBUM, fromAlbum);
        intent.putExtra(FROM_HTML_FATHERS_DAY, from_html_fathers_day);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBar(this);
        PermissionRequest rxPermissions = new PermissionRequest(this);
        setContentView(R.layout.activity_crop);

        ll_img_display = (LinearLayout) findViewById(R.id.ll_img_display);

        tv_count = findViewById(R.id.tv_count);
        ivCrop = findViewById(R.id.iv_crop);
        iv_cancle = findViewById(R.id.iv_cancle);
        iv_takeCamera = findViewById(R.id.iv_takeCamera);
        tv_count = findViewById(R.id.tv_count);
        iv_currentImg = findViewById(R.id.iv_currentImg);
        tv_complete = findViewById(R.id.tv_complete);
        iv_cancle.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
        iv_takeCamera.setOnClickListener(this);
        // A missing extra defaults to album picking, so an Intent without it opens the gallery.
        mFromAlbum = getIntent().getBooleanExtra(EXTRA_FROM_ALBUM, true);
        mFromHtmlFathersDay = getIntent().getBooleanExtra(FROM_HTML_FATHERS_DAY, false);

        if (mFromHtmlFathersDay) {
            tv_count.setVisibility(View.GONE);      //爸爸类型隐藏图片指示
        }
        // On API 23 and up the picker or camera opens from the grant callback. The request itself
        // is made on API 23 and up only; below that the picker or camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // On refusal only a log line is written and the screen stays open with an empty crop
            // view.
            rxPermissions
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA)
                    .subscribe(granted -> {
                        if (granted) {
                            LogUtils.log("权限允许");
                            selectPhoto();
                        } else {
                            LogUtils.log("权限拒绝");
                        }
                    });
        } else {
            selectPhoto();
        }


    }

    /**
     * 选择照片
     */
    private void selectPhoto() {
        if (mFromAlbum) {
            Intent selectIntent = new Intent(Intent.ACTION_PICK);
            selectIntent.setType("image/*");
            if (selectIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(selectIntent, REQUEST_CODE_SELECT_ALBUM);
            }
        } else {
            takePhoto();
        }
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        // Each new capture reopens the save step, so a later tap on tv_complete crops this photo
        // rather than delivering.
        isSave = true;
        tv_complete.setText("保存");
        // The name is the calling thread's CPU time in milliseconds plus .jpg, placed in the
        // app-specific external imgtemp directory.
        String filePath = SystemClock.currentThreadTimeMillis() + ".jpg";
        tempFile = new File(getExternalFilesDir("imgtemp"), filePath);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri tempUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempUri = FileProvider.getUriForFile(this, "com.galmelix.dhealth.fileprovider", tempFile);
        } else {
            tempUri = Uri.fromFile(tempFile);
        }
        // EXTRA_OUTPUT makes the camera write the full image into tempFile, which is why
        // onActivityResult reads the file and ignores the returned data for captures.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than -1 cancels and closes the whole screen, even when earlier
        // crops were already saved.
        if (resultCode != -1) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap bitmap = null;
        // Two-pass decode: the bounds pass only fills outWidth and outHeight, which
        // calculateSampleSize turns into a shrink factor for the real decode. If the file can't be
        // decoded, the factor stays 1 and decodeFile returns null.
        if (requestCode == REQUEST_CODE_TAKE_PHOTO && tempFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(tempFile.getPath(), options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(options);
            bitmap = BitmapFactory.decodeFile(tempFile.getPath(), options);
        } else if (requestCode == REQUEST_CODE_SELECT_ALBUM && data != null && data.getData() != null) {
            ContentResolver resolver = getContentResolver();
            Uri uri = data.getData();
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The stream is opened twice because the bounds pass consumes it; each
                // try-with-resources closes its own stream.
                try (InputStream in = resolver.openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, new Rect(), options);
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateSampleSize(options);
                try (InputStream in = resolver.openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in, new Rect(), options);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only a decoded image replaces the crop view's content.
        if (bitmap != null) {
            ivCrop.setImageToCrop(bitmap);
            ivCrop.setAdjustViewBounds(true);
        }
    }

    /**
     * Latest crop, shared between the two taps of tv_complete: the save tap sets it, and in
     * fathers-day mode the deliver tap sends it.
     */
    Bitmap cropBitmap = null;

    /**
     * Records the file's absolute path in finalUrls, which drives the count label and the later
     * event_ocr_img post, then writes the crop as JPEG at quality 100.
     */
    private void saveImage(Bitmap croppedImage, File photoFile) {
        try {
            finalUrls.add(photoFile.getAbsolutePath());
            FileOutputStream out = new FileOutputStream(photoFile);
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks inSampleSize so the longer side lands near 1000 px, dividing the longer side by 1000
     * when either side exceeds 1000. Examples: 4000x3000 gives 4 (decoded about 1000x750);
     * 1999x800 gives 1; 900x700 stays 1. BitmapFactory rounds non-power-of-two values down, so 3
     * acts as 2.
     */
    private int calculateSampleSize(BitmapFactory.Options options) {
        int sampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        int target = 1000;
        if (height > target || width > target) {
            if (height > width) {
                sampleSize = height / target;
            } else {
                sampleSize = width / target;
            }
        }
        // Keeps the result at least 1, the smallest valid shrink factor.
        if (sampleSize < 1) {
            sampleSize = 1;
        }
        return sampleSize;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_takeCamera:
                // Starts another capture; paths already in finalUrls are kept, so saved photos
                // accumulate.
                takePhoto();
                break;
            case R.id.tv_complete:
                if (isSave) {
                    // In fathers-day mode a refused crop keeps whatever an earlier tap produced,
                    // possibly null.
                    if (ivCrop.canRightCrop()) {
                        cropBitmap = ivCrop.crop();
                    } else {
                        Toast.makeText(this, "cannot crop correctly", Toast.LENGTH_SHORT).show();
                        if (!mFromHtmlFathersDay) {
                            cropBitmap = null;
                        }
                    }
                    // Normal mode saves into the app-specific external img directory under a
                    // CPU-time name and shows how many paths are saved.
                    if (!mFromHtmlFathersDay) {
                        String filePath = SystemClock.currentThreadTimeMillis() + ".jpg";
                        File photoFile = new File(getExternalFilesDir("img"), filePath);
                        if (cropBitmap != null) {
                            saveImage(cropBitmap, photoFile);
                        }
                        tv_count.setText("已拍（" + finalUrls.size() + ")张");
                        // Shows the file just written as the thumbnail of the latest crop.
                        ImageLoader2.loadImage(iv_currentImg, photoFile.getAbsolutePath());
                    } else {
                        if (cropBitmap != null) {
                            //爸爸类型直接是bitmap
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Fathers-day mode keeps the crop in memory only; it is compressed to
                            // JPEG bytes just so Glide can load it into the preview, with one
                            // drawable for placeholder, error and fallback.
                            cropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            byte[] bytes = baos.toByteArray();
                            RequestBuilder<Drawable> builder =
                                    Glide.with(this)
                                            .load(bytes);
                            RequestOptions options = new RequestOptions();
                            options.placeholder(R.drawable.ico_loading_image);
                            options.error(R.drawable.ico_loading_image);
                            options.fallback(R.drawable.ico_loading_image);
                            options.centerCrop();
                            builder.apply(options);
                            builder.into(iv_currentImg);
                        }

                    }
                    // Moves to the deliver step even when nothing was cropped; the deliver tap
                    // then does nothing until a saved path or bitmap exists.
                    isSave = false;
                    tv_complete.setText("完成");

                } else {

                    //分为普通类型和爸爸类型
                    if (!mFromHtmlFathersDay) {
                        // Nothing is sent and the screen stays open while no crop has been saved.
                        if (finalUrls.size() > 0) {
                            EventBusUtils.post(new Event("event_ocr_img", finalUrls));
                            finish();
                        }
                    } else {
                        //传bitmap到h5
                        if (cropBitmap != null) {
                            // Fathers-day mode sends only the latest crop, passed through
                            // ImageLoader2.encode, then closes.
                            EventBusUtils.post(new Event("event_fathers_upload_img", ImageLoader2.encode(cropBitmap)));
                            finish();
                        }
                    }
                }
                break;
            case R.id.iv_cancle:
                // Cancel closes without posting any event; files already written stay on disk.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }

    }
}
