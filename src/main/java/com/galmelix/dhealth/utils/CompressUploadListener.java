/*
 * Receives Luban's result for the image at the head of the shared images list and either skips it
 * or starts its OSS upload. Skipped images are removed and the chain goes on to uploadNext at
 * once. Uploaded ones continue from UploadCallback, so images are processed one at a time.
 */
package com.galmelix.dhealth.utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.galmelix.dhealth.data.bean.ImgResponseBean;

import java.io.File;
import java.util.List;

import top.zibin.luban.OnCompressListener;

final class CompressUploadListener implements OnCompressListener {
final List images;
final Context context;
final ImgResponseBean bean;
final Listener listener;
final List urls;
final String localPath;

CompressUploadListener(List images, Context context, ImgResponseBean bean, Listener listener, List urls, String localPath) {
this.images = images;
this.context = context;
this.bean = bean;
this.listener = listener;
this.urls = urls;
this.localPath = localPath;
        }

@Override
public void onStart() {

        }

@Override
public void onSuccess(File file) {
        long compressLength = file == null ? 0 : file.length();
        // A missing result is skipped rather than reported, so the caller only sees fewer URLs.
        if (file == null || !file.exists()) {
        images.remove(0);
        ImageUploader.uploadNext(context, bean, images, listener, urls);
        return;
        }
        String fileSuffix = "";
        if (file.isFile()) {
        fileSuffix = file.getName().substring(file.getName().lastIndexOf("."));
        }
        // The key is the server-given path, then the current time in ms and the compressed file's
        // suffix. For example, path "img", time 123 and "a.jpg" give "img/123.jpg"; addUrl
        // prefixes this key with the access URL.
        String objectKey = bean.getPath() + "/" + System.currentTimeMillis() + fileSuffix;
        // The upload reads the file at localPath, the head path handed over by uploadNext; the
        // compressed file only supplies the suffix.
        String uploadFilePath = localPath;
        PutObjectRequest put = new PutObjectRequest(bean.getSts().getBucket(), objectKey, uploadFilePath);

        // 设置上传完成回调
        String addUrl = bean.getAccessUrl() + objectKey;
        ImageUploader.ossClient.asyncPutObject(put, new UploadCallback(this, addUrl));
        }

@Override
public void onError(Throwable e) {
        // A compression error drops the image and moves on without telling the listener.
        images.remove(0);
        ImageUploader.uploadNext(context, bean, images, listener, urls);
        }
        }
