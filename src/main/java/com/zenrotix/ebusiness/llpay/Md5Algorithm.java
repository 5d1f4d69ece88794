/*
 * sign appends "&key=" and the key to the content, hashes the UTF-8 bytes with MD5, and writes the
 * 16 digest bytes as 32 lowercase hex digits. Both checked exceptions are rethrown unchecked.
 */
package com.zenrotix.ebusiness.llpay;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 签名
 */
public class Md5Algorithm {

    private static Md5Algorithm instance = new Md5Algorithm();

    public static Md5Algorithm getInstance() {
        return instance;
    }

    /**
     * 待签名串拼上 &key=密钥 后取 MD5，小写十六进制
     */
    public String sign(String content, String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((content + "&key=" + key).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask drops sign extension: byte -1 becomes 255 and prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
