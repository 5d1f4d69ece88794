/*
 * Checked exception for failed HTTP requests. It carries either a message, such as the response
 * status line, or the underlying cause.
 */
package com.framework.core.exception;

/**
 * 网络请求异常
 */
public class HttpException extends Exception {

    public HttpException(String msg) {
        super(msg);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
