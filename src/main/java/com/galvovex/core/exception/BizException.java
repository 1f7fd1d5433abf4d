/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.galvovex.core.exception;

/**
 * 业务异常
 */
public class BizException extends RuntimeException {

    public BizException(String message) {
        super(message);
    }
}
