/*
 * Wraps the typed voucher under data, so callers read the same output.data shape that 1312 uses.
 */
package com.galvovex.sdk.model.hsecfc;

/**
 * 电子凭证查询输出
 */
public class LocalQrCodeQueryResponseOutput {

    /**
     * 电子凭证信息
     */
    private LocalQrCodeQueryResponseData data;

    public LocalQrCodeQueryResponseData getData() {
        return data;
    }

    public void setData(LocalQrCodeQueryResponseData data) {
        this.data = data;
    }
}
