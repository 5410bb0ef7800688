package app;

import java.io.File;

/** Where FileLog writes: the error log and the daily log's name prefix, in the temp folder. */
public final class FilePaths {
    private static final String ROOT = System.getProperty("java.io.tmpdir") + File.separator + "blelog" + File.separator;
    public static final String ERROR_LOG_PATH = ROOT + "error.txt";
    public static final String NORMAL_LOG_PATH = ROOT + "log";

    private FilePaths() {
    }
}
