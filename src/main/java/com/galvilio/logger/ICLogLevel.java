package com.galvilio.logger;

/** Log levels of ICLogger; the native logger receives the ordinal. */
public enum ICLogLevel {
    kLogLevelDebug, kLogLevelInfo, kLogLevelWarn, kLogLevelError
}
