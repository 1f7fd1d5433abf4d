/*
 * Returns a random UUID's 36-character text form, new on each call.
 */
package com.galvovex.fsi.utils;

import java.util.UUID;

public class UniqueUtil {
    /**
     * 生成uuid作为uniqueId
    * */
    public static String createUniqueId(){
        //生成uuid作为uniqueId
        return UUID.randomUUID().toString();
    }
}
