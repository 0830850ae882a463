/*
 * Logs at info level only when it is enabled, so the message supplier is never evaluated
 * otherwise.
 */
package kd.hrmp.hbpm.business.utils;

import java.util.function.Supplier;

import kd.bos.logging.Log;

/**
 * @Description 日志帮助类
 */
public class LogHelper {

    public static void infoIfEnable(Log log, Supplier<String> messageSupplier) {
        if (log.isInfoEnabled()) {
            log.info(messageSupplier.get());
        }
    }

}
