/*
 * Marker interface: an ErrorHandler is a Thread.UncaughtExceptionHandler and adds no methods.
 */
package cn.galvilio.icdevicemanager.manager.err;

public interface ErrorHandler extends Thread.UncaughtExceptionHandler {
}
