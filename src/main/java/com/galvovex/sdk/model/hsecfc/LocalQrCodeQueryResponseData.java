/*
 * Holds one e-voucher: the token, the document number and type, the user name and the insured
 * region. The keys are camelCase, unlike the underscore names of the transaction models, so
 * fastjson binds ecToken, idNo, idType, userName and insuOrg straight from the voucher object, and
 * the tests compare the bound object back against the source JSON.
 */
package com.galvovex.sdk.model.hsecfc;

/**
 * 电子凭证信息
 */
public class LocalQrCodeQueryResponseData {

    /**
     * 电子凭证令牌
     */
    private String ecToken;
    /**
     * 证件号码
     */
    private String idNo;
    /**
     * 证件类型
     */
    private String idType;
    /**
     * 姓名
     */
    private String userName;
    /**
     * 参保地
     */
    private String insuOrg;

    public String getEcToken() {
        return ecToken;
    }

    public void setEcToken(String ecToken) {
        this.ecToken = ecToken;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getInsuOrg() {
        return insuOrg;
    }

    public void setInsuOrg(String insuOrg) {
        this.insuOrg = insuOrg;
    }
}
