package com.zenrotix.ebusiness.utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数转 JSON 文本
 */
public class JsonUtil {

    /**
     * Map 转 JSON，嵌套的 Map、List 及 null 值一并转换
     */
    public static String map2json(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }

    /**
     * 列表转 {"list":[...]}
     */
    public static String list2json(ArrayList<Map<String, Object>> list) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("list", list);
        return map2json(map);
    }
}
