/*
 * Static helpers that each return a new Exception for an error code, a message or an ICErrorCode,
 * in a class that also serves as an uncaught-exception handler through ErrorHandler.
 */
package cn.galvilio.icdevicemanager.manager.err;

public class ErrorFactory implements ErrorHandler {

    static {
        Integer.valueOf(1);
    }

    public static Exception createExceptionWithMessage(int code, String message) {

        return new Exception();
    }

    public static Exception createCodeException(int code, String message) {

        return new Exception();
    }

    public static Exception createException(ICErrorCode errorCode) {

        return new Exception();
    }

    // Uncaught exceptions are not handled here.
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
    }
}
