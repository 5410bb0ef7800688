/*
 * Callback that reports bytes read so far, total content length and completion.
 */
package com.vellanor.common.net.download;

public interface ProgressListener {
    void onProgress(long bytesRead, long contentLength, boolean done);
}
