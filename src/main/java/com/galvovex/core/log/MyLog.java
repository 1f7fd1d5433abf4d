/*
 * Wraps a java.util.logging Logger named after the given class. The levelled methods all funnel
 * into one private log call, which builds a LogRecord that holds the message as a pattern and the
 * arguments as its parameters. debug maps to FINE, info to INFO, warn to WARNING and error to
 * SEVERE.
 */
package com.galvovex.core.log;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * 日志工具（基于 java.util.logging）
 */
public class MyLog {

    private final Logger logger;

    private MyLog(Logger logger) {
        this.logger = logger;
    }

    /**
     * 获取指定类的日志对象
     *
     * @param clazz 使用日志的类
     * @return 日志对象
     */
    public static MyLog getLog(Class<?> clazz) {
        return new MyLog(Logger.getLogger(clazz.getName()));
    }

    public void debug(String message, Object... args) {
        log(Level.FINE, null, message, args);
    }

    public void info(String message, Object... args) {
        log(Level.INFO, null, message, args);
    }

    public void warn(String message, Object... args) {
        log(Level.WARNING, null, message, args);
    }

    /**
     * 错误日志，最后一个参数为异常时一并输出异常堆栈
     */
    public void error(String message, Object... args) {
        // A trailing Throwable is attached as the thrown cause but also stays in the parameter
        // array; with no arguments nothing is attached.
        Object last = args.length > 0 ? args[args.length - 1] : null;
        log(Level.SEVERE, last instanceof Throwable ? (Throwable) last : null, message, args);
    }

    public void error(Throwable e, String message, Object... args) {
        log(Level.SEVERE, e, message, args);
    }

    private void log(Level level, Throwable e, String message, Object... args) {
        // Checked first, so no record is built for messages below the logger's level.
        if (!logger.isLoggable(level)) {
            return;
        }
        LogRecord record = new LogRecord(level, message);
        record.setLoggerName(logger.getName());
        // Setting the source class stops java.util.logging from inferring the caller from the
        // stack, which would find this wrapper rather than the real caller.
        record.setSourceClassName(logger.getName());
        // Parameters are filled in by the handler's formatter through MessageFormat-style {0}
        // placeholders, not %s.
        record.setParameters(args);
        record.setThrown(e);
        logger.log(record);
    }
}
