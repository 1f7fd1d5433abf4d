/*
 * Carries the e-voucher query content as an untyped data value, such as an ecQrCode object in the
 * tests.
 */
package com.galvovex.sdk.model.hsecfc;

/**
 * 电子凭证查询请求输入
 */
public class LocalQrCodeQueryRequestInput {

    /**
     * 电子凭证查询内容（单独发送）
     */
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
