package com.framework.core.http.client.multipart.content;

import com.framework.core.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Body part of a multipart entity: it names its file, writes its own bytes, and reports write
 * progress through the callback info set beforehand.
 */
public interface ContentBody extends ContentDescriptor {
    /**
     * @return file name
     */
    String getFilename();


    /**
     * 设置进度回调信息
     *
     * @param info
     */
    void setCallBackInfo(MultipartEntity.CallBackInfo info);

    /**
     * Writes bytes to the given output stream in the format required.
     *
     * @param out the output stream.
     * @throws java.io.IOException If an I/O error occurs.
     */
    void writeTo(OutputStream out) throws IOException;

}
