/*
 * Appends timestamped text lines to log files, creating missing folders and files first. appendLog
 * writes to a single error log and appendDailyLog to a file named per day, both through writeText
 * and writeBytes, which print exceptions instead of throwing them.
 */
package app.log;

import app.FilePaths;

import java.io.File;
import java.io.FileOutputStream;

public class FileLog {

    /** 파일 생성 유무 체크 후 파일 생성 */
    public static String ensureFile(String filePath) {
        File file = new File(filePath);
        if (file.getParentFile().exists() == false)
                file.getParentFile().mkdirs();

        // A failed create is only printed, and the path is still returned.
        if (file.exists() == false) {
            try {   file.createNewFile(); }
            catch (Exception ex) { ex.printStackTrace(); } }

        return filePath;
    }

    /** 파일 쓰기 */
    public static void writeText(String filePath, String text, String encoding, boolean append){
        // An unknown encoding name throws here and is printed, so nothing is written.
        try { writeBytes(filePath, text.getBytes(encoding), append); }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    public static boolean writeBytes(String filePath, byte[] buffer, boolean append){
        try {
            FileLog.ensureFile(filePath);
            // With append false the file is truncated. Try-with-resources closes the stream even
            // when the write fails.
            try (FileOutputStream outputStream = new FileOutputStream(filePath, append)) {
                outputStream.write(buffer); }
            return true; }
        catch (Exception ex) { ex.printStackTrace(); }
        return false;
    }

    /** 에러 로그 기록 */
    public static void appendLog(String text) {
        String dateString = DateUtils.formatTimestamp(DateUtils.fromMillis(System.currentTimeMillis()));
        writeText(FilePaths.ERROR_LOG_PATH, dateString + "  " + text + "\r\n", "utf-8", true);
    }

    /** 일자별 로그 기록 */
    public static void appendDailyLog(String text) {
        String dateString = DateUtils.formatTimestamp(DateUtils.fromMillis(System.currentTimeMillis()));
        // Gives a per-day file name, so each day's lines go to their own file next to
        // NORMAL_LOG_PATH.
        String fileName = DateUtils.formatFileDate(DateUtils.fromMillis(System.currentTimeMillis()));
        writeText(FilePaths.NORMAL_LOG_PATH + "-" + fileName + ".txt", dateString + "  " + text + "\r\n", "utf-8", true);
    }
}
