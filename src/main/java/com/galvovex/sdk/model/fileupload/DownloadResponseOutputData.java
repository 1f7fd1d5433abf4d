/*
 * Output of download 9102: it echoes the query number, file name and institution code and carries
 * the file bytes. The tests bind the untyped response output into this class, compare filecontent
 * with the raw file, and expect it to be filled even when the handler does not write the file to
 * disk.
 */
package com.galvovex.sdk.model.fileupload;

/**
 * 文件下载（9102）输出
 */
public class DownloadResponseOutputData {

    /**
     * 文件查询号
     */
    private String file_qury_no;
    /**
     * 文件名
     */
    private String filename;
    /**
     * 定点医药机构编号
     */
    private String fixmedins_code;
    /**
     * 文件内容
     */
    private byte[] filecontent;

    public String getFile_qury_no() {
        return file_qury_no;
    }

    public void setFile_qury_no(String file_qury_no) {
        this.file_qury_no = file_qury_no;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFixmedins_code() {
        return fixmedins_code;
    }

    public void setFixmedins_code(String fixmedins_code) {
        this.fixmedins_code = fixmedins_code;
    }

    public byte[] getFilecontent() {
        return filecontent;
    }

    public void setFilecontent(byte[] filecontent) {
        this.filecontent = filecontent;
    }
}
