/*
 * Builds the recognised text from a voice dictation result by taking the first candidate word of
 * each entry in the "ws" array and appending them in order.
 */
package com.common.frame.demo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音听写结果解析
 */
public class JsonParser {

    /**
     * 拼接听写结果中每个词(ws[].cw[0].w)
     *
     * @param json 听写结果JSON
     * @return 识别出的文字，解析失败时为已拼接的部分
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only candidate 0 of each "cw" array is used; any alternative candidates are
                // ignored.
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
