/*
 * Callbacks for a file download: progress, the successful body, failure text and completion.
 */
package com.vellanor.common.net.download;

import okhttp3.ResponseBody;

public interface DownloadListener {

    void onProgress(int progress);

    void onSuccess(ResponseBody responseBody);

    void onFail(String errorInfo);

    void onComplete();
}
