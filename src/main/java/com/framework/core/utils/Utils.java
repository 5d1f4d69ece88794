package com.framework.core.utils;

import java.io.File;

/**
 * 通用工具类
 */
public class Utils {

    /**
     * 创建目录（含上级目录），已存在时不做处理
     *
     * @param path 目录路径
     */
    public static void createFolder(String path) {
        new File(path).mkdirs();
    }
}
