/*
 * Binds the views of a camera pulse measurement screen and defines the frame processing for it.
 * The preview callback converts each NV21 frame to NV12 with swapNV21ToNV12 and queues the
 * converted array back to the camera as a callback buffer. It then stores the frame's average red
 * value in gx, posts message 1 to handler, runs a PulseDetector, and turns PulseDetector.heartRate
 * into the hrv text and hrv_value. getSmallestPreviewSize chooses a preview size within given
 * bounds, and initView only looks up views through initListiner.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.foodplan.ReportPlaceholder;
import com.galmelix.dhealth.utils.LogUtils2.PulseDetector;
import com.galmelix.dhealth.utils.view.CircleRelativeLayout;
import com.galmelix.dhealth.utils.view.CountDownProgress;
import com.galmelix.dhealth.utils.view.MySurfaceView;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HRVMeasureActivityTest extends BaseMvpActivity {

    private TextView smartHeartvalueTv;
    private CircleRelativeLayout smartLlValue;
    private CountDownProgress smartCirpress;
    private Button smartMpBtn;
    private RelativeLayout relyNoticeBg;
    private ImageView smartNoticeImg;
    private TextView smartTextTv;
    private RelativeLayout llNotice;
    private ImageView smartLlMeasureBack;
    private MySurfaceView smartSurface;
    private ReportPlaceholder hrvFrag;
    FrameLayout waveFram;
    private Camera camera = null;
    private SurfaceHolder previewHolder = null;
    private static final String TAG = "HRVMeasureActivityTest";
    /**
     * Static, so it holds the most recent frame's average red value for whatever handles message
     * 1.
     */
    private static int gx;
    private FrameLayout waveFram1;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private int initImg = 25;
    private int hr;
    private String heartValue;
    public static boolean devicesStop = false;
    private static int hrv_value;
    private static String hrv;
    private String age = "1";
    private String userId;
    private int isState = 1;
    private boolean dialogIsshow = false;
    private String notice;
    private Handler handler;
    private static ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    private ImageView img_between_six;
    private ImageView img_above_six;
    private ImageView img_under_six;
    /**
     * {@link Camera.PreviewCallback } 相机回调
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {

            // Missing frame data or a missing preview size raises NullPointerException instead of
            // processing the frame.
            if (data == null) throw new NullPointerException();

            Camera.Size size = cam.getParameters().getPreviewSize();

            if (size == null) throw new NullPointerException();

            int width = size.width;
            int height = size.height;

            byte[] pic = swapNV21ToNV12(data, width, height);
            cam.addCallbackBuffer(pic);

            PulseDetector hrvUtils = new PulseDetector(hrvFrag, pic, width, height);
            //计算图片的像素值平均值
            int imgAvg = hrvUtils.averageRed(data.clone(), width, height);
            gx = imgAvg;
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);

            //心跳检测计算算法开始
            hrvUtils.execute((Void) null);
            // The static heartRate is read right after execute and its text is cut at the first
            // ".", which truncates rather than rounds: 72.8 gives "72" and hrv_value 72. The text
            // must contain a "." for substring to succeed.
            hrv = "" + PulseDetector.heartRate;
            hrv = hrv.substring(0, hrv.indexOf("."));

            hrv_value = Integer.parseInt(hrv);

        }
    };

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hrv_measure_test;
    }

    @Override
    protected void initView() {
        initListiner();
    }

    /**
     * Keeps only sizes no larger than width by height in both dimensions and returns the one with
     * the smallest area, the first such on ties, or null if none fit. For example, bounds of
     * 640×480 with 1280×720, 640×480 and 320×240 supported give 320×240.
     */
    private Camera.Size getSmallestPreviewSize(int width, int height, Camera.Parameters
            parameters) {
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width <= width && size.height <= height) {
                if (result == null) {
                    result = size;
                } else {
                    int resultArea = result.width * result.height;
                    int newArea = size.width * size.height;
                    if (newArea < resultArea) result = size;
                }
            }
        }
        return result;
    }

    /**
     * <strong>NV21转NV12 | 用于心跳计算</strong>
     * <p>
     * 详细描述NV21和NV12：<br/>
     * 1、Y , V , U <br/>
     * 2、Y , U , V <br/>
     */

    private byte[] swapNV21ToNV12(byte[] nv21, int width, int height) {
        // The output has the input's length; the first width*height bytes are the Y plane and are
        // copied unchanged.
        byte[] nv12 = new byte[nv21.length];
        if (null != nv21) {
            int frameSize = width * height;
            System.arraycopy(nv21, 0, nv12, 0, frameSize);
            for (int i = 0; i < frameSize; i++) {
                nv12[i] = nv21[i];
            }
            // The chroma bytes after the Y plane are swapped in pairs, with j stepping by two up
            // to frameSize/2, the 4:2:0 chroma size. For a 4×2 frame, frameSize is 8 and bytes 8
            // to 11, V0 U0 V1 U1, become U0 V0 U1 V1.
            for (int j = 0; j < frameSize / 2; j += 2) {
                nv12[frameSize + j + 1] = nv21[j + frameSize];
            }
            for (int j = 0; j < frameSize / 2; j += 2) {
                nv12[frameSize + j] = nv21[j + frameSize + 1];
            }
        } else {
            return nv21;
        }
        return nv12;
    }

    /**
     * Only looks up views into fields and registers no listeners; the wave_fram view goes into
     * waveFram1.
     */
    private void initListiner() {

        smartLlMeasureBack = findViewById(R.id.smart_ll_measure_back);
        smartSurface = findViewById(R.id.smart_surface);
        smartHeartvalueTv = findViewById(R.id.smart_heartvalue_tv);
        smartLlValue = findViewById(R.id.smart_ll_value);
        smartCirpress = findViewById(R.id.smart_cirpress);
        smartMpBtn = findViewById(R.id.smart_mp_btn);
        relyNoticeBg = findViewById(R.id.rely_notice_bg);
        smartNoticeImg = findViewById(R.id.smart_notice_img);
        smartTextTv = findViewById(R.id.smart_text_tv);
        llNotice = findViewById(R.id.ll_notice);
        waveFram1 = findViewById(R.id.wave_fram);

    }
}
