/*
 * Turns an object's fields into payment parameters. fields uses reflection to read each non-static
 * field declared on the object's own class. It keeps those whose toString is non-empty, in a
 * TreeMap sorted by name, and toJSONString and sortParam both build on it. string2JSON gives an
 * empty object for malformed text instead of throwing.
 */
package com.zenrotix.ebusiness.llpay;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * 连连支付参数工具
 */
public class BaseHelper {

    /**
     * 对象的非空字段转 JSON
     */
    public static String toJSONString(Object obj) {
        return new JSONObject(fields(obj)).toString();
    }

    public static JSONObject string2JSON(String str) {
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * 待签名串：除 sign 外的非空字段按参数名排序，拼成 k=v&k=v
     */
    public static String sortParam(PayOrder order) {
        StringBuilder sb = new StringBuilder();
        // Fields a=1, sign=x and b=2 give "a=1&b=2": sorted by name, sign left out, and no
        // trailing &.
        for (Map.Entry<String, String> entry : fields(order).entrySet()) {
            if ("sign".equals(entry.getKey())) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    public static void showDialog(Activity activity, String title, String msg, int icon) {
        new AlertDialog.Builder(activity).setIcon(icon).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", null).show();
    }

    private static TreeMap<String, String> fields(Object obj) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                // Needed to read private fields such as PayOrder's.
                field.setAccessible(true);
                Object value = field.get(obj);
                if (value != null && value.toString().length() > 0) {
                    map.put(field.getName(), value.toString());
                }
            } catch (IllegalAccessException e) {
                // A field that still cannot be read is left out of the map.
                e.printStackTrace();
            }
        }
        return map;
    }
}
