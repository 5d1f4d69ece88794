/*
 * Parses JSON text by recursive descent over one string with a shared cursor, pos. decode checks
 * that the top-level value starts with '{'; readValue dispatches on the next character and
 * recurses for objects and arrays; readString handles quoted text and escapes. The helpers throw
 * on bad input, and decode turns any RuntimeException into null, so callers see only a map or
 * null. Numbers, true and false come back as their source text.
 */
package com.framework.core.json;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * JSON 解析：对象转 HashMap&lt;String, Object&gt;，数组转 ArrayList，数字、布尔值保留原文转为 String，null 转 null
 */
public class JsonParser {

    private final String s;
    /**
     * Index of the next unread character; every reader advances it past what it consumed.
     */
    private int pos;

    private JsonParser(String s) {
        this.s = s;
    }

    /**
     * 解析 JSON 对象文本
     *
     * @param json JSON 文本
     * @return 解析结果；为空、不是 JSON 对象或格式错误时返回 null
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> decode(String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonParser p = new JsonParser(json);
            p.skipSpace();
            if (p.peek() != '{') {
                return null;
            }
            Object value = p.readValue();
            p.skipSpace();
            // Trailing text fails: "{}x" leaves pos at 2 of 3, so the result is null.
            return p.pos == json.length() ? (HashMap<String, Object>) value : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private char peek() {
        // Returning 0 past the end matches no token, so truncated input fails at the next check.
        return pos < s.length() ? s.charAt(pos) : 0;
    }

    private void skipSpace() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
            pos++;
        }
    }

    private void expect(char c) {
        // Skips whitespace first, so callers need not.
        skipSpace();
        if (peek() != c) {
            throw new IllegalArgumentException("expected '" + c + "' at " + pos);
        }
        pos++;
    }

    private Object readValue() {
        skipSpace();
        char c = peek();
        if (c == '{') {
            HashMap<String, Object> map = new HashMap<String, Object>();
            pos++;
            skipSpace();
            if (peek() == '}') {
                pos++;
                return map;
            }
            while (true) {
                String key = readString();
                expect(':');
                map.put(key, readValue());
                skipSpace();
                // A missing comma ends the members. A trailing comma such as {"a":1,} fails later,
                // because readString expects '"' but finds '}'.
                if (peek() != ',') {
                    break;
                }
                pos++;
            }
            expect('}');
            return map;
        } else if (c == '[') {
            ArrayList<Object> list = new ArrayList<Object>();
            pos++;
            skipSpace();
            if (peek() == ']') {
                pos++;
                return list;
            }
            while (true) {
                list.add(readValue());
                skipSpace();
                if (peek() != ',') {
                    break;
                }
                pos++;
            }
            expect(']');
            return list;
        } else if (c == '"') {
            return readString();
        } else if (s.startsWith("true", pos) || s.startsWith("false", pos)) {
            String word = c == 't' ? "true" : "false";
            pos += word.length();
            return word;
        } else if (s.startsWith("null", pos)) {
            pos += 4;
            return null;
        }
        int start = pos;
        // Collects the longest run of number characters, then the regex checks its shape. "-0.5e3"
        // passes; "01" and "1." fail; an empty run (any other starting character) fails too.
        while (pos < s.length() && "+-.eE0123456789".indexOf(s.charAt(pos)) >= 0) {
            pos++;
        }
        String number = s.substring(start, pos);
        if (!number.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")) {
            throw new IllegalArgumentException("bad value at " + start);
        }
        return number;
    }

    private String readString() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            // Running past the end throws StringIndexOutOfBoundsException, which decode catches.
            char c = s.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            c = s.charAt(pos++);
            switch (c) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    // Exactly four hex digits follow. A short or non-hex run throws, which decode
                    // catches.
                    sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                case '"': case '\\': case '/': sb.append(c); break;
                default: throw new IllegalArgumentException("bad escape at " + pos);
            }
        }
    }
}
