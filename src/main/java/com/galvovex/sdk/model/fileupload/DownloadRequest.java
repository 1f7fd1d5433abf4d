/*
 * Envelope for file download 9102: message id, time, signature text and type around a typed input,
 * with no infno field, unlike VoFsiRequest. fastjson takes property names from the getters, so
 * getInf_time maps to the wire key inf_time; renaming an accessor changes the JSON key.
 */
package com.galvovex.sdk.model.fileupload;

/**
 * 文件下载（9102）请求
 */
public class DownloadRequest {

    /**
     * 发送方报文ID
     */
    private String msgid;
    /**
     * 交易时间
     */
    private String inf_time;
    /**
     * 数字签名信息
     */
    private String cainfo;
    /**
     * 签名类型
     */
    private String signtype;
    /**
     * 交易输入
     */
    private DownloadRequestInput input;

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getInf_time() {
        return inf_time;
    }

    public void setInf_time(String inf_time) {
        this.inf_time = inf_time;
    }

    public String getCainfo() {
        return cainfo;
    }

    public void setCainfo(String cainfo) {
        this.cainfo = cainfo;
    }

    public String getSigntype() {
        return signtype;
    }

    public void setSigntype(String signtype) {
        this.signtype = signtype;
    }

    public DownloadRequestInput getInput() {
        return input;
    }

    public void setInput(DownloadRequestInput input) {
        this.input = input;
    }
}
