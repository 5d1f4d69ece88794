/*
 * Holds a text part of a multipart body as bytes, encoded once in the constructor. writeTo streams
 * those bytes and, when a callback record has been set, adds their count to its position so
 * progress can be tracked across parts.
 */
package com.framework.core.http.client.multipart.content;

import com.framework.core.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * 文本内容部分（text/plain）
 */
public class StringBody implements ContentBody {

    private final byte[] content;
    private final Charset charset;
    private MultipartEntity.CallBackInfo callBackInfo;

    public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
        // Length and output are counted in encoded bytes, not characters: "é" in UTF-8 gives 2
        // bytes.
        this.content = text.getBytes(charset.name());
        this.charset = charset;
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public void setCallBackInfo(MultipartEntity.CallBackInfo info) {
        this.callBackInfo = info;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Flushed before the position moves, so pos counts only bytes already handed to the
        // stream.
        out.write(content);
        out.flush();
        if (callBackInfo != null) {
            callBackInfo.pos += content.length;
        }
    }

    @Override
    public String getMimeType() {
        return "text/plain";
    }

    @Override
    public String getCharset() {
        return charset.name();
    }

    @Override
    public String getTransferEncoding() {
        return "8bit";
    }

    @Override
    public long getContentLength() {
        return content.length;
    }
}
