/*
 * Builds one DefaultHttpClient on the first request and hands the same instance to every later
 * caller. Its ThreadSafeClientConnManager lets many threads share it. http goes through
 * HostSocketFactory on port 80 and https through the default SSL factory on 443, with HTTP/1.1,
 * UTF-8 content and the timeouts set below.
 */
package com.framework.core.net;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 提供全局共享的线程安全 HttpClient（http 80 / https 443，连接超时 20 s，读取超时 30 s）
 */
public class HttpClientHelper {

    private static DefaultHttpClient httpClient;

    /**
     * synchronized on the class, so two concurrent first calls cannot each build a client. The
     * params set here apply to every request made with the shared client.
     */
    public static synchronized DefaultHttpClient getHttpClient() {
        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // The connection timeout is 20000 ms; the read timeout comes from
            // HttpConnection.TIME_OUT_VALUE.
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, HttpConnection.TIME_OUT_VALUE);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", new HostSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
            httpClient = new DefaultHttpClient(ccm, params);
        }
        return httpClient;
    }

    /**
     * HttpClient 4.5 reports a refused connection as a plain ConnectException; HttpConnection tells it
     * apart (code 3) as HttpHostConnectException.
     */
    private static class HostSocketFactory extends PlainSocketFactory {
        @Override
        public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params)
                throws IOException {
            try {
                return super.connectSocket(socket, remote, local, params);
            } catch (ConnectException e) {
                // Rewraps a refused connection as HttpHostConnectException carrying the target
                // host name and port, so callers can catch that type.
                throw new HttpHostConnectException(e, new HttpHost(remote.getHostName(), remote.getPort()));
            }
        }
    }
}
