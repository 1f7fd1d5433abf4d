/*
 * Hashes the bytes with SHA-256 and renders the 32-byte digest through hutool as a 64-character
 * hex string.
 */
package com.galvovex.fsi.utils;

import cn.hutool.core.util.HexUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA摘要工具
 */
public class SHACoder {

    /**
     * SHA-256摘要
     *
     * @param data 待摘要数据
     * @return 小写十六进制摘要
     */
    public static String encodeSHA256(byte[] data) throws NoSuchAlgorithmException {
        return HexUtil.encodeHexStr(MessageDigest.getInstance("SHA-256").digest(data));
    }
}
