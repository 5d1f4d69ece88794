/*
 * A multipart part that streams a file as binary application/octet-stream, using the file's own
 * name as its filename. Before each write, the owning entity gives it a shared CallBackInfo, and
 * every chunk copied is added to it.
 */
package com.framework.core.http.client.multipart.content;

import com.framework.core.http.client.multipart.MultipartEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件内容部分（application/octet-stream）
 */
public class FileBody implements ContentBody {

    private final File file;
    private MultipartEntity.CallBackInfo callBackInfo;

    public FileBody(File file) {
        this.file = file;
    }

    @Override
    public String getFilename() {
        return file.getName();
    }

    @Override
    public void setCallBackInfo(MultipartEntity.CallBackInfo info) {
        this.callBackInfo = info;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                // callBackInfo is null unless setCallBackInfo was called, and in that case no
                // progress is recorded.
                if (callBackInfo != null) {
                    callBackInfo.pos += len;
                }
            }
            out.flush();
        } finally {
            in.close();
        }
    }

    @Override
    public String getMimeType() {
        return "application/octet-stream";
    }

    @Override
    public String getCharset() {
        return null;
    }

    @Override
    public String getTransferEncoding() {
        return "binary";
    }

    @Override
    public long getContentLength() {
        // Read from the file on each call, so the entity's declared length is correct only if the
        // file stays unchanged until it is written. File.length returns 0 for a missing file.
        return file.length();
    }
}
