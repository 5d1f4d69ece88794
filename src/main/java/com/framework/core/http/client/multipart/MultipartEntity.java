/*
 * An HttpEntity that writes a multipart/form-data body from named parts, in the order they were
 * added. Each part is a header block, the part's bytes, and CRLF: the header block holds the
 * boundary line, the Content-Disposition with the name and an optional filename, the Content-Type,
 * the transfer encoding and a blank line. A closing boundary ends the body. getContentLength
 * counts the same bytes without writing them, and returns -1 if any part's length is unknown;
 * isRepeatable and isChunked follow from that. writeTo hands one shared CallBackInfo to every part
 * so their write progress adds up in one place.
 */
package com.framework.core.http.client.multipart;

import com.framework.core.http.client.multipart.content.ContentBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * multipart/form-data 请求实体，按添加顺序写出各部分
 */
public class MultipartEntity implements HttpEntity {

    private static final byte[] CRLF = {'\r', '\n'};
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 写出进度：totalLength 为实体总长度（未知时为 -1），pos 为各部分已写出的内容字节数
     */
    public static class CallBackInfo {
        public long totalLength = -1;
        public long pos = 0;
    }

    /**
     * A random UUID with its dashes removed, which gives 32 hex characters. Each entity gets a new
     * boundary.
     */
    private final String boundary = UUID.randomUUID().toString().replace("-", "");
    private final List<String> names = new ArrayList<String>();
    private final List<ContentBody> bodies = new ArrayList<ContentBody>();
    private final CallBackInfo callBackInfo = new CallBackInfo();

    public void addPart(String name, ContentBody body) {
        names.add(name);
        bodies.add(body);
    }

    /**
     * 第 i 部分的分隔行和头部
     */
    private byte[] partHeader(int i) {
        ContentBody body = bodies.get(i);
        StringBuilder sb = new StringBuilder("--").append(boundary).append("\r\n");
        sb.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
        if (body.getFilename() != null) {
            sb.append("; filename=\"").append(body.getFilename()).append('"');
        }
        sb.append("\r\nContent-Type: ").append(body.getMimeType());
        if (body.getCharset() != null) {
            sb.append("; charset=").append(body.getCharset());
        }
        sb.append("\r\nContent-Transfer-Encoding: ").append(body.getTransferEncoding()).append("\r\n\r\n");
        return sb.toString().getBytes(UTF8);
    }

    private byte[] closing() {
        return ("--" + boundary + "--\r\n").getBytes(UTF8);
    }

    @Override
    public long getContentLength() {
        // Example: the closing line is 2+32+4 = 38 bytes. One part with a 100-byte header and a
        // 500-byte file then gives 38+100+500+2 = 640.
        long length = closing().length;
        for (int i = 0; i < bodies.size(); i++) {
            long bodyLength = bodies.get(i).getContentLength();
            if (bodyLength < 0) {
                return -1;
            }
            // Builds the header the same way writeTo does, so the declared length matches the
            // bytes actually written.
            length += partHeader(i).length + bodyLength + CRLF.length;
        }
        return length;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // pos is reset so each write counts from zero. totalLength includes headers and
        // boundaries, while pos is advanced only by the parts themselves.
        callBackInfo.totalLength = getContentLength();
        callBackInfo.pos = 0;
        for (int i = 0; i < bodies.size(); i++) {
            out.write(partHeader(i));
            bodies.get(i).setCallBackInfo(callBackInfo);
            bodies.get(i).writeTo(out);
            out.write(CRLF);
        }
        out.write(closing());
        out.flush();
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public boolean isRepeatable() {
        // When every length is known the body can be written again with a declared length;
        // otherwise it is sent chunked.
        return getContentLength() >= 0;
    }

    @Override
    public boolean isChunked() {
        return !isRepeatable();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public InputStream getContent() {
        // The body can only be produced through writeTo.
        throw new UnsupportedOperationException("Multipart form entity does not implement #getContent()");
    }

    @Override
    public void consumeContent() {
    }
}
