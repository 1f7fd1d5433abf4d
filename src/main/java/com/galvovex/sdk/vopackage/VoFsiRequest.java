/*
 * Envelope for any transaction, selected by infno, with message id, time, signature text and type.
 * input is an untyped Object, so a JSONObject or a bean both fit. The tests show the
 * password-check invoke overload filling cainfo and signtype for 2207 and 2304A but not for 2201;
 * in the RFID case cainfo is the password followed by the token, RSA-encrypted and Base64 encoded.
 */
package com.galvovex.sdk.vopackage;

/**
 * 医保交易请求报文
 */
public class VoFsiRequest {

    /**
     * 交易编号
     */
    private String infno;
    /**
     * 发送方报文ID
     */
    private String msgid;
    /**
     * 交易时间
     */
    private String inf_time;
    /**
     * 数字签名信息（验密密文）
     */
    private String cainfo;
    /**
     * 签名类型
     */
    private String signtype;
    /**
     * 交易输入
     */
    private Object input;

    public String getInfno() {
        return infno;
    }

    public void setInfno(String infno) {
        this.infno = infno;
    }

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

    public Object getInput() {
        return input;
    }

    public void setInput(Object input) {
        this.input = input;
    }
}
