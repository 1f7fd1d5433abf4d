/*
 * Response body whose single output field wraps the catalog rows, matching the output.data shape
 * the tests read.
 */
package com.galvovex.sdk.model.catalogquery;

/**
 * 医保目录查询（1312）响应
 */
public class QueryHilistResponse {

    /**
     * 交易输出
     */
    private QueryHilistResponseOutput output;

    public QueryHilistResponseOutput getOutput() {
        return output;
    }

    public void setOutput(QueryHilistResponseOutput output) {
        this.output = output;
    }
}
