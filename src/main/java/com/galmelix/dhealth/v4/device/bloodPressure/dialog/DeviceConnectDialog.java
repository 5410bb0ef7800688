/*
 * Shows a prompt for a found blood pressure device, with the image and texts chosen by device
 * number 1, 2 or 3. Confirm passes that same number to the callback and then closes the dialog.
 * Give up only closes it.
 */
package com.galmelix.dhealth.v4.device.bloodPressure.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmelix.dhealth.R;

public class DeviceConnectDialog extends Dialog {

    private int mDeviceNumber;
    private DeviceConnectCallback mCallback;
    public DeviceConnectDialog(Context context, int deviceNumber, DeviceConnectCallback callback) {
        super(context, R.style.IxdadexDialog);
        mDeviceNumber = deviceNumber;
        mCallback = callback;
        setContentView(R.layout.dialog_blood_pressure_connect);
        ImageView ivDevice = findViewById(R.id.iv_device);
        TextView tvContent = findViewById(R.id.tv_content);
        TextView tvGiveUp = findViewById(R.id.tv_give_up);
        TextView tvConfirm = findViewById(R.id.tv_confirm);

        // Any other device number leaves the layout's default image and texts as they are, but the
        // buttons still work.
        if (deviceNumber == 1) {
            ivDevice.setImageResource(R.mipmap.bg_blood_presure_connect_maibobo);
            tvContent.setText("搜索到脉搏波电子血压计,要连接吗?");
            tvGiveUp.setText("不连接");
            tvConfirm.setText("连接");
        } else if (deviceNumber == 2) {
            ivDevice.setImageResource(R.mipmap.bg_blood_pressure_connect_ixdadex);
            tvContent.setText("搜索到欧姆龙电子血压计,要绑定吗?");
            tvGiveUp.setText("不绑定");
            tvConfirm.setText("绑定");
        } else if (deviceNumber == 3) {
            ivDevice.setImageResource(R.mipmap.bg_blood_pressure_connect_boe);
            tvContent.setText("搜索到示例臂式电子血压计,要添加到\"我的设备\"吗?");
            tvGiveUp.setText("不了");
            tvConfirm.setText("添加");
        }

        // Give up never reaches the callback, so the caller learns nothing when the user declines.
        tvGiveUp.setOnClickListener(v -> {
            dismiss();
        });

        tvConfirm.setOnClickListener(v -> {
            // A null callback is allowed. Confirm then behaves like give up and just dismisses.
            if (mCallback != null) {
                mCallback.onConnectClick(mDeviceNumber);
            }
            dismiss();
        });
    }

    /**
     * Implemented by the caller. It receives the deviceNumber given to the constructor, not a
     * value read from the views.
     */
    public interface DeviceConnectCallback {
        void onConnectClick(int deviceNumber);
    }
}
