/* Stand-in for Luban (top.zibin.luban; an image compression library, not served): the members the app calls. It re-encodes an image as JPEG at quality 60 in the app's cache folder. */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
