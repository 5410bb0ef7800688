package com.galmelix.dhealth.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;

import com.galmelix.dhealth.config.AppConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares an image to a WeChat chat or to Moments, with the app id that getWechatConfig stored.
 */
public class WechatShareHelper {
    /**
     * @param scale the thumbnail is the image shrunk by this factor
     * @param toChat true for a chat, false for Moments
     */
    public static boolean shareImage(Activity activity, Bitmap bitmap, int scale, boolean toChat) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, AppConfig.userToken, false);
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / scale),
                Math.max(1, bitmap.getHeight() / scale), true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = toChat ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return api.sendReq(req);
    }
}
