/*
 * Moves download progress onto the main thread. sendMessage can be called from any thread; it
 * posts the ProgressBean to a handler bound to the main Looper. handleMessage then unpacks it
 * there and calls onProgress with bytes read, total length and the done flag.
 */
package com.vellanor.common.net.download;

import android.os.Looper;
import android.os.Message;

public abstract class DownloadProgressHandler extends ProgressHandler{

    private static final int DOWNLOAD_PROGRESS = 1;

    /**
     * Bound to the main Looper so that handleMessage, and through it onProgress, runs on the UI
     * thread.
     */
    protected ResponseHandler mHandler = new ResponseHandler(this, Looper.getMainLooper());

    @Override
    protected void sendMessage(ProgressBean progressBean) {
        mHandler.obtainMessage(DOWNLOAD_PROGRESS, progressBean).sendToTarget();
    }

    @Override
    protected void handleMessage(Message message) {
        // Messages with any other what value are ignored.
        switch (message.what) {
            case DOWNLOAD_PROGRESS:
                ProgressBean progressBean = (ProgressBean) message.obj;
                onProgress(progressBean.getBytesRead(), progressBean.getContentLength(), progressBean.isDone());
                break;
        }
    }
}
