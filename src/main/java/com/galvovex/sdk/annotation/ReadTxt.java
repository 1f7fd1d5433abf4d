package com.galvovex.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 文本文件字段映射（按列解析下载文件时使用）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ReadTxt {

    /**
     * 列序号（从1开始）
     */
    int order();

    /**
     * 字段描述
     */
    String name();
}
