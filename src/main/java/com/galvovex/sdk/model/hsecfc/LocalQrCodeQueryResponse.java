/*
 * Reply shape of the local e-voucher query: a type, a message and untyped data. FsiServer sends
 * success with data, or fail with only a message; the tests expect fail to surface as infcode -1
 * with the message as err_msg.
 */
package com.galvovex.sdk.model.hsecfc;

/**
 * 电子凭证查询响应
 */
public class LocalQrCodeQueryResponse {

    /**
     * 结果类型（success成功）
     */
    private String type;
    /**
     * 提示信息
     */
    private String message;
    /**
     * 电子凭证信息
     */
    private Object data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
