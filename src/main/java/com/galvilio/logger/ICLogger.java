/*
 * Wraps a native logging library behind static methods. initLogger loads the library once and
 * configures it, writeLog formats a message and passes its bytes to native code, and shutdown
 * tears the native side down. initLock keeps initLogger and shutdown from running at the same
 * time, and a shutdown followed by initLogger loads and configures again. writeLog takes no lock
 * and does not check the flag.
 */
package com.galvilio.logger;

import java.util.HashMap;

public class ICLogger {
    /**
     * Read and written only inside synchronized(initLock); true from a successful init_native_ex
     * until the next shutdown.
     */
    private static Boolean initialized = false;
    private final static Object initLock = new Object();
    private final static HashMap <String, Boolean> initedContexts = new HashMap<String, Boolean>();
    public static void shutdown(){
        synchronized(initLock){
            // Calling shutdown without a prior successful init, or calling it twice, does nothing.
            if(initialized){
                destory();
                initialized = false;
            }
        }
    }

    public static void initLogger(String logDir,
                                          String cacheDir,
                                          String namePrefix,
                                          ICLogLevel logLevel,
                                          Integer splitSize,
                                          boolean showConsoleLog){

        synchronized(initLock){
            if(!initialized){
                // The flag is set only after loading and init succeed, so a failed load is retried.
                // Native methods throw UnsatisfiedLinkError until this load has run.
                System.loadLibrary("ICLogger");
                // The level is sent as its enum ordinal, so the native side depends on
                // ICLogLevel's declaration order; splitSize is unboxed here, and a null throws
                // NullPointerException.
                init_native_ex(logDir,cacheDir,namePrefix,logLevel.ordinal(),splitSize,showConsoleLog);
                initialized = true;
            }
        }

    }


    /**
     * Formats the message and hands it to the native logger.
     */
    public static void writeLog(String categoryName,
                                 String tag,
                                 String threadname,
                                 ICLogLevel level,
                                 String file /* __FILE__ */,
                                 String func /* __FUNCTION__ */,
                                 Integer line /* __LINE__ */,
                                 String format, Object... args){

        // The format string is parsed even when no args are given, so a literal percent sign must
        // be written as %% or formatting throws.
        String content = String.format(format,args);
        // getBytes uses the platform default charset, and the length passed on is the byte count,
        // which can be larger than the character count for non-ASCII text.
        byte[] data = content.getBytes();
        log_data_native(categoryName,tag,level.ordinal(),file,func,line,threadname,0,data,data.length);

    }

    private native  static void init_native_ex(String logDir,
                                                       String cacheDir,
                                                       String namePrefix,
                                                       int level,
                                                       int splitSize,
                                                       boolean showConsoleLog
                                                       );

    private native static void destory();


    private native static void log_data_native(String categoryName,
                                                       String tag,
                                                       int level,
                                                       String fileName,
                                                       String funcName,
                                                       int lineNumber,
                                                       String threadname,
                                                       int flags,
                                                       byte[]data,
                                                       int dataLength);
}
