/*
 * Static helpers that decide whether a download can be skipped or must stop, each passing a
 * message to c_2.a() before it returns true. tryReuseFile and tryReuseModel report reuse of an
 * existing file or a stored model, and checkPathConflict reports a temp path held by another task.
 * The nested interfaces declare allocation, source, resolve and temp-file hooks, and the class
 * also keeps one Context set through setContext.
 */
package filedownloader.util;

import android.annotation.SuppressLint;
import android.content.Context;

import filedownloader.DownloadMonitor;

import com.liulishuo.filedownloader.exception.PathConflictException;
import com.liulishuo.filedownloader.message.c_2;
import com.liulishuo.filedownloader.message.d_2;
import com.liulishuo.filedownloader.model.FileDownloadModel;

import filedownloader.resolve.ResolvedFile;
import filedownloader.source.DownloadSource;
import filedownloader.task.TempFile;

import java.io.File;
import java.io.IOException;

public class FileDownloadHelper {

    /**
     * Null until setContext is called; getContext returns whatever was last set.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static Context getContext() {
        return appContext;
    }

    public interface FlowAllocator {
        int allocateWithFlag(int id, String url, String targetFilePath, boolean isDirectory);
        int allocateByPath(String url, String path, boolean isDirectory);
    }

    public interface TaskIdAllocator {
        int allocate(int taskId, String url, String path, long fileSize);
    }

    public interface TaskProvider {
        DownloadSource get();
    }

    public interface FileResolver {
        ResolvedFile resolve(File file) throws IOException;
        boolean isReady();
    }

    public interface TempFileFactory {
        TempFile create(String component) throws IOException;
    }

    /**
     * Returns false at once when force is true, so force=true with an existing file still yields
     * false and sends no message. Otherwise a non-null path to an existing file sends a message
     * built from id, the file and fileOperation and returns true; a missing file or null path
     * returns false.
     */
    public static boolean tryReuseFile(int id, String targetFilePath, boolean force, boolean fileOperation) {
        if (force) {
            return false;
        }

        if (targetFilePath != null) {
            final File file = new File(targetFilePath);
            if (file.exists()) {
                c_2.a()
                        .a(d_2.a(id,
                                file, fileOperation));
                return true;
            }
        }

        return false;
    }

    /**
     * @return Return {@code true} if reuse successfully, otherwise {@code false}.
     */
    public static boolean tryReuseModel(final int id,
                                        FileDownloadModel model,
                                        DownloadMonitor monitor,
                                        boolean flow) {
        // The monitor alone decides reuse; a null monitor throws here.
        if (monitor.isReusable(model)) {
            c_2.a()
                    .a(d_2.a(id,
                            model.g(), model.k(), flow));
            return true;
        }

        return false;
    }

    public static boolean checkPathConflict(final int id,
                                            long totalBytes,
                                            final String component,
                                            final String path,
                                            DownloadMonitor monitor) {

        // Both path and component must be non-null. findTaskIdByTempPath gives 0 for no conflict,
        // otherwise another task's id, e.g. 7, which goes into the PathConflictException with
        // component and path before true is returned.
        if (path != null && component != null) {

            int conflictId = monitor.findTaskIdByTempPath(component, id);

            if (conflictId != 0) {
                c_2.a()
                        .a(d_2.a(id,
                                        totalBytes,
                                        new PathConflictException(conflictId, component,
                                                path))
                                );

                return true;
            }
        }

        return false;
    }

}
