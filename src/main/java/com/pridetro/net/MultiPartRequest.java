package com.pridetro.net;

import java.io.File;
import java.util.Map;

/**
 * 多部件请求接口
 * 用于文件上传
 *
 */
public interface MultiPartRequest {
    /**
     * 字符串额外参数部分
     *
     * @param param     key键
     * @param content   传输内容
     */
    public void addStringUpload(String param, String content);

    /**
     * 文件额外参数部分
     *
     * @param param 参数名
     * @param data  文件
     */
    public void addFileUpload(String param, File data);

    /*
     * 取出所有文本信息
     */
    public Map<String, String> getStringUploads();

    /*
     * 取出所有文件信息
     */
    public Map<String, File> getFileUploads();
}
