/*
 * Uploads a list of local images to OSS one at a time. uploadImages fetches temporary STS
 * credentials from the API, builds the shared ossClient and starts uploadNext, which compresses
 * the head of the list with Luban. CompressUploadListener then uploads that image, and
 * UploadCallback records its URL and calls uploadNext again. The caller's images list is consumed
 * from the front as the chain advances, and the collected URLs go to the listener once it is
 * empty.
 */
package com.galmelix.dhealth.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.galmelix.dhealth.data.bean.ImgResponseBean;
import com.galmelix.dhealth.mvp.view.fragment.my.password.PasswordHelper;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.RxLifecycleUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;

public class ImageUploader {
    private static final String TAG = ImageUploader.class.getSimpleName();

    /**
     * Shared with CompressUploadListener and UploadCallback; each successful uploadImages call
     * replaces it.
     */
    static OSS ossClient;

    public static void uploadImages(final Context context, String address, String imgParams, final List<String> images, final Listener listener) {
        PasswordHelper.getApiService().getStsToken(address, imgParams)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<ImgResponseBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<ImgResponseBean> response) {
                        ImgResponseBean bean = response.getData();
                        final String accessKeyId = bean.getSts().getAccessKeyId();
                        final String securityToken = bean.getSts().getSecurityToken();
                        final String accessKeySecret = bean.getSts().getAccessKeySecret();
                        final String endpoint = bean.getSts().getEndpoint();
                        final String expiration = bean.getSts().getExpiration();
                        // The provider always returns the single token from this response; nothing
                        // here refreshes it.
                        OSSCredentialProvider credetialProvider = new OSSFederationCredentialProvider() {
                            @Override
                            public OSSFederationToken getFederationToken() {
                                return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                            }
                        };

                        // 15 s connect and socket timeouts, at most 5 concurrent requests and 2
                        // retries on error.
                        ClientConfiguration conf = new ClientConfiguration();
                        conf.setConnectionTimeout(15 * 1000);
                        conf.setSocketTimeout(15 * 1000);
                        conf.setMaxConcurrentRequest(5);
                        conf.setMaxErrorRetry(2);
                        ossClient = new OSSClient(context, endpoint, credetialProvider, conf);
                        // A fresh URL list for each call, filled in upload order by
                        // UploadCallback.
                        final List<String> finalUrlConnact = new ArrayList<>();
                        uploadNext(context, bean, images, listener, finalUrlConnact);
                    }
                });
    }

    /**
     * Handles the head of images. It either skips an empty path or compresses and uploads it. When
     * the list is empty it reports the collected URLs through onResults and their comma-joined
     * form through onResult.
     */
    public static void uploadNext(final Context context, final ImgResponseBean bean, final List<String> images, final Listener listener, final List<String> finalUrlConnact) {
        // Without a client, the error text goes through onResult, the same callback that otherwise
        // receives the joined URLs.
        if (ossClient == null) {
            listener.onResult("OSS初始化失败");
            return;
        }
        // An empty list ends the chain: after the last upload, or at once if no images were
        // passed.
        if (images == null || images.size() == 0) {
            listener.onResults(finalUrlConnact);
            listener.onResult(joinPaths(finalUrlConnact));
            return;
        }
        if (images == null || images.size() <= 0) {
            listener.onResults(finalUrlConnact);
            listener.onResult(joinPaths(finalUrlConnact));
            return;
        } else {
            final String path = images.get(0);
            // Empty paths are dropped and the recursion moves straight to the next entry.
            if (TextUtils.isEmpty(path)) {
                images.remove(0);
                uploadNext(context, bean, images, listener, finalUrlConnact);
                return;
            }
            File file = new File(path);
            long length = file.length();
            Luban.Builder builder = Luban.with(context);
            builder.load(path);
            // Files under 256 KB are not compressed, and the filter below also keeps GIFs and
            // empty paths out of compression.
            builder.ignoreBy(256);
            builder.filter(new CompressionPredicate() {
                @Override
                public boolean apply(String path) {
                    if (TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")) {
                        return false;
                    }
                    return true;
                }
            });
            // The listener keeps the original path, and its upload reads that file.
            builder.setCompressListener(new CompressUploadListener(images, context, bean, listener, finalUrlConnact, path));
            builder.launch();
        }
    }

    /**
     * Joins items with commas and no trailing comma. [a, b, c] gives "a,b,c", a single item gives
     * just that item, and an empty list gives an empty string.
     */
    public static String joinPaths(List list) {
        String filepath = "";
        int len = list.size();
        for (int i = 0; i < len; i++) {
            if (len == 1) {
                filepath += list.get(i);
            } else if (i < len - 1) {
                filepath += list.get(i) + ",";
            } else {
                filepath += list.get(i);
            }
        }
        return filepath;
    }
}
