/*
 * Completes one OSS upload started by CompressUploadListener. It reads the shared images list, the
 * listener and the URL list through that object.
 */
package com.galmelix.dhealth.utils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

class UploadCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
final CompressUploadListener outer;
final String addUrl;

UploadCallback(CompressUploadListener outer, String addUrl) {
this.outer = outer;
this.addUrl = addUrl;
        }

@Override
public void onSuccess(PutObjectRequest request, PutObjectResult result) {
        // The head is removed and its URL recorded only on success; then the chain moves on to the
        // next image.
        outer.images.remove(0);
        outer.urls.add(addUrl);
        ImageUploader.uploadNext(outer.context, outer.bean, outer.images, outer.listener, outer.urls);
        }

@Override
public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
        // A failure reports the message of each exception that is present through onResult and
        // stops the chain. The image stays at the head and onResults is not called.
        if (clientExcepion != null) {
        outer.listener.onResult(clientExcepion.getMessage());
        }
        if (serviceException != null) {
        outer.listener.onResult(serviceException.getMessage());
        }
        }
        }
