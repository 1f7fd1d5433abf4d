/*
 * Keeps catalog rows untyped as List<Object>, so rows are not bound to any row class.
 */
package com.galvovex.sdk.model.catalogquery;

import java.util.List;

/**
 * 医保目录查询（1312）输出
 */
public class QueryHilistResponseOutput {

    /**
     * 目录信息列表
     */
    private List<Object> data;

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }
}
