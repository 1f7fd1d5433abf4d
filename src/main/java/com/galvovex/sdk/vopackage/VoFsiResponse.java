/*
 * Generic response envelope: status code, the request msgid echoed as inf_refmsgid, receive and
 * respond times, error text, signature fields and untyped output. Because output stays an Object,
 * callers rebind it with JSON.toJSONString and then parseObject into a model such as
 * DownloadResponseOutputData, as the tests do. In the tests, 0 means success and -1 marks an
 * e-voucher query that found nothing.
 */
package com.galvovex.sdk.vopackage;

/**
 * 医保交易响应报文
 */
public class VoFsiResponse {

    /**
     * 交易状态码（0成功，-1失败）
     */
    private int infcode;
    /**
     * 接收方报文ID
     */
    private String inf_refmsgid;
    /**
     * 接收报文时间
     */
    private String refmsg_time;
    /**
     * 响应报文时间
     */
    private String respond_time;
    /**
     * 错误信息
     */
    private String err_msg;
    /**
     * 数字签名信息
     */
    private String cainfo;
    /**
     * 签名类型
     */
    private String signtype;
    /**
     * 交易输出
     */
    private Object output;

    /**
     * A primitive int, so a reply without an infcode key binds as 0, the same value as success.
     */
    public int getInfcode() {
        return infcode;
    }

    public void setInfcode(int infcode) {
        this.infcode = infcode;
    }

    public String getInf_refmsgid() {
        return inf_refmsgid;
    }

    public void setInf_refmsgid(String inf_refmsgid) {
        this.inf_refmsgid = inf_refmsgid;
    }

    public String getRefmsg_time() {
        return refmsg_time;
    }

    public void setRefmsg_time(String refmsg_time) {
        this.refmsg_time = refmsg_time;
    }

    public String getRespond_time() {
        return respond_time;
    }

    public void setRespond_time(String respond_time) {
        this.respond_time = respond_time;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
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

    public Object getOutput() {
        return output;
    }

    public void setOutput(Object output) {
        this.output = output;
    }
}
