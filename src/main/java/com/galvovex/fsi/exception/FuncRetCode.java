/*
 * Enumerates numeric return codes, each with a message. convert scans values() in order and
 * returns the first constant with the given int, or null when none matches.
 */
package com.galvovex.fsi.exception;

public enum FuncRetCode {
    ERROR_CODE_NET_ERROR(1001,"网络异常,请求接口失败");

    private final int value;

    private String message;

    private FuncRetCode(int value) {
        this.value = value;
    }

    private FuncRetCode(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public int value() {
        return this.value;
    }

    /**
     * Joins name, code and message with colons, e.g. ERROR_CODE_NET_ERROR:1001: followed by the
     * message.
     */
    public String toString() {
        return this.name() + ":" + this.value + ":" + this.message;
    }

    public static FuncRetCode convert(int value) {
        for(FuncRetCode status : values()) {
            if(status.value() == value) {
                return status;
            }
        }
        return null;
    }

    public String getMessage() {
        return this.message;
    }
}
