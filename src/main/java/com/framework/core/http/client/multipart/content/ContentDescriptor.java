package com.framework.core.http.client.multipart.content;

/**
 * 描述一个 multipart 内容部分的类型信息
 */
public interface ContentDescriptor {

    /**
     * @return MIME 类型，如 text/plain
     */
    String getMimeType();

    /**
     * @return 字符集，无字符集时为 null
     */
    String getCharset();

    /**
     * @return Content-Transfer-Encoding，如 binary、8bit
     */
    String getTransferEncoding();

    /**
     * @return 内容长度，未知时为 -1
     */
    long getContentLength();
}
