/*
 * Wraps the file details under fsDownloadIn, the key that FsiServer reads from the request input.
 */
package com.galvovex.sdk.model.fileupload;

/**
 * 文件下载（9102）请求输入
 */
public class DownloadRequestInput {

    /**
     * 文件下载信息
     */
    private DownloadRequestInputData fsDownloadIn;

    public DownloadRequestInputData getFsDownloadIn() {
        return fsDownloadIn;
    }

    public void setFsDownloadIn(DownloadRequestInputData fsDownloadIn) {
        this.fsDownloadIn = fsDownloadIn;
    }
}
