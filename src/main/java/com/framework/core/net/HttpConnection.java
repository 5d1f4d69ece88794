/*
 * Performs blocking HTTP GET and POST calls through one shared HttpClient and turns each outcome
 * into a String. That String is the body on status 200, an empty string for other statuses and
 * most failures, or one of two marker strings for a socket timeout or a failed host connection.
 * Callers such as HttpAsyncTask compare the result with those markers to tell the failure kinds
 * apart. A lazily created single instance holds the client, and each request sets its own timeouts
 * of 20 s to connect and 30 s to read.
 */
package com.framework.core.net;

import android.text.TextUtils;

import com.framework.core.log.MyLogger;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求处理类
 *
 */
public class HttpConnection {

    public final static int HTTP_TYPE_DEFAULT = 0;//带loading框
    public final static int HTTP_TYPE_NOLOADING = 1;//不带loading框

    /**
     * 30 * 1000 = 30000 ms, used as the read (socket) timeout.
     */
    public final static int TIME_OUT_VALUE = 30 * 1000;// 普通超时时间
    /**
     * Returned in place of a body; callers compare results against these constants with equals.
     */
    public static final String SOCKET_TIMEOUT_EXCEPTION = "socketTimeOut";
    public static final String SOCKET_HOST_EXCEPTION = "socketHost";
    /**
     * Created on the first getInstance call and reused afterwards, together with its client.
     */
    private static HttpConnection connection = null;
    private MyLogger logger = MyLogger.getLogger("HttpUtils");
    private DefaultHttpClient httpClient;
    private HttpParams httpParams;

    private HttpConnection() {
        // The client comes from HttpClientHelper and is shared by every request made through this
        // instance.
        if (httpClient == null) {
            httpClient = HttpClientHelper.getHttpClient();
        }
    }

    public static HttpConnection getInstance() {
        if (connection == null) {
            connection = new HttpConnection();
        }
        return connection;
    }

    private DefaultHttpClient getClient() {
        // Builds a separate client that registers only the http scheme, on port 80.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("http", sf, 80));
        // 创建HttpParams以用来设置HTTP参数
        HttpParams params = new BasicHttpParams();
        /* HttpClient相关属性的初始化 */
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, true);
        // 连接超时
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        // 请求超时
        HttpConnectionParams.setSoTimeout(params, TIME_OUT_VALUE);
        HttpConnectionParams.setSocketBufferSize(params, 512);
        // 设置连接管理器
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(ccm, params);
        // Retries a failed request up to 3 times, but not once the request has been fully sent,
        // since requestSentRetryEnabled is false.
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));
        return httpClient;
    }

    /**
     * http post方法
     *
     * @param strUrl
     *            url
     * @param params
     *            需要post的数据
     * @return
     */
    public String doPost(String strUrl, List<NameValuePair> params) {
        // A null or empty URL returns "" at once, which callers treat as a request error.
        if (!TextUtils.isEmpty(strUrl)) {
            String tmpUrl = "";
            if (params != null) {
                for (NameValuePair value : params) {
                    tmpUrl += value.toString();
                }
            }
            HttpPost httpPost = new HttpPost(strUrl);
            httpPost.addHeader("charset", "UTF-8");
            String result="";
            try {
                // Timeouts in milliseconds set on the request itself: 20000 to connect and
                // TIME_OUT_VALUE, which is 30000, to wait for data.
                httpPost.getParams().setParameter("http.connection.timeout", 20000);
                httpPost.getParams().setParameter("http.socket.timeout", TIME_OUT_VALUE);
                // The form entity is attached only for a non-empty list, encoded as
                // application/x-www-form-urlencoded in UTF-8; otherwise the POST has no body.
                if (params != null && !params.equals("") && params.size() != 0) {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                    httpPost.setEntity(entity);
                }
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Any status other than 200 returns "", so the caller treats it as a request error
                // and the body is discarded; consuming it releases the connection.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // 读取内容
                    HttpEntity httpEntity = httpResponse.getEntity();
                    result = EntityUtils.toString(httpEntity);
                    if (httpEntity != null) {
                        httpEntity.consumeContent();
                    }
                } else {
                    EntityUtils.consume(httpResponse.getEntity());
                    return "";
                }
            } catch (SocketTimeoutException e) {
                logger.e(e);
                // A read timeout maps to the timeout marker rather than to an empty result.
                return SOCKET_TIMEOUT_EXCEPTION;
            } catch (HttpHostConnectException e) {
                logger.e(e);
                // HttpHostConnectException, raised when a connection to the host cannot be made,
                // maps to the host marker.
                return SOCKET_HOST_EXCEPTION;
            } catch (Exception e) {
                logger.e(e);
                // abort releases the connection held by the failed request before the empty result
                // is returned.
                httpPost.abort();
                return "";
            } finally {
                if (params != null) {
                    // The caller's list is emptied after every call, success or failure, so the
                    // same list cannot be sent again without being refilled.
                    params.clear();
                }
            }
            return result;
        } else {
            return "";
        }
    }

    /**
     * http get方法
     *
     * @param strUrl
     *            url
     * @return
     */
    public String doGet(String strUrl) {
        String result="";
        // A null or empty URL returns "" without any request being made.
        if (strUrl == null || strUrl.equalsIgnoreCase("")) {
            return "";
        } else {
            HttpGet httpGet = new HttpGet(strUrl);
            httpGet.addHeader("charset", "UTF-8");
            try {
                httpGet.getParams().setParameter("http.connection.timeout", 20000);
                httpGet.getParams().setParameter("http.socket.timeout", TIME_OUT_VALUE);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // 读取内容
                    HttpEntity httpEntity = httpResponse.getEntity();
                    result = EntityUtils.toString(httpEntity);
                    if (httpEntity != null) {
                        httpEntity.consumeContent();
                    }
                } else {
                    // Any status other than 200 consumes and discards the body, which releases the
                    // connection, and yields "" as doPost does.
                    EntityUtils.consume(httpResponse.getEntity());
                    return "";
                }
            } catch (SocketTimeoutException e) {
                logger.e(e);
                return SOCKET_TIMEOUT_EXCEPTION;
            } catch (HttpHostConnectException e) {
                logger.e(e);
                return SOCKET_HOST_EXCEPTION;
            } catch (Exception e) {
                logger.e(e);
                httpGet.abort();
                return "";
            }

        }
        // Reached only on status 200, with result holding the body read from the entity.
        return result;
    }

}
