/*
 * Describes an HTTP request whose parameters are collected by reflection: getParams puts every
 * field without @ParamsIgnore, declared on the runtime class or any superclass, into the explicit
 * params map. Transport settings use chainable setters that return this. buildReqeust makes a
 * plain request whose getPath returns the given path.
 */
package ctrip.android.http;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class BaseHTTPRequest {
    @ParamsIgnore
    private Map<String, Object> params;

    //POST、GET
    @ParamsIgnore
    private Method method = Method.POST;

    //请求编码
    @ParamsIgnore
    private String encoding = "utf-8";

    //超时
    @ParamsIgnore
    private int timeout = 10 * 1000;

    //https
    @ParamsIgnore
    private boolean https = true;

    protected JSONObject head = CtripHTTPClientV2.buildRequestHeadForFastjson(null);

    //完整地址，示例：http://[host]/[path]
    @ParamsIgnore
    String fullUrl = "";



    /**
     * 获取请求参数
     */
    public Map<String, Object> getParams() {
        // With a supplied map, fields are written into that same map, so repeated calls overwrite
        // the same keys rather than building a copy.
        Map<String, Object> obj = params == null ? new HashMap<String, Object>() : params;
        // Walks from the runtime subclass upward and stops before Object. A superclass field with
        // the same name as a subclass field is put later and wins.
        for (Class<?> clazz = getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            Field[] fileds = clazz.getDeclaredFields();
            for (Field filed : fileds) {
                if (!filed.isAnnotationPresent(ParamsIgnore.class)) {
                    // Required because most fields here are private.
                    filed.setAccessible(true);
                    try {
                        obj.put(filed.getName(), filed.get(this));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return obj;
    }

    /**
     * 获取请求地址
     */
    public String getUrl() {
        // Returns an empty string here; only an overriding subclass can supply a URL.
        return "";
    }

    /**
     * 获取请求path
     */
    public String getPath() {
        return "";
    }

    public static BaseHTTPRequest buildReqeust(final String path, Map<String, Object> params) {
        BaseHTTPRequest request = new BaseHTTPRequest() {
            @Override
            public String getPath() {
                return path;
            }
        };
        // Stored without copying, so getParams adds field values to the caller's map.
        request.params = params;
        return request;
    }

    public BaseHTTPRequest fullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
        return this;
    }

    public BaseHTTPRequest setMethod(Method method) {
        this.method = method;
        return this;
    }

    public BaseHTTPRequest setHead(JSONObject head) {
        this.head = head;
        return this;
    }

    public BaseHTTPRequest setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public BaseHTTPRequest setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }

    public BaseHTTPRequest setHttps(boolean https) {
        this.https = https;
        return this;
    }

    public int getTimeout() {
        return timeout;
    }

    public JSONObject getHead() {
        return head;
    }

    public String getEncoding() {
        return encoding;
    }

    public Method getMethod() {
        return method;
    }

    public boolean isHttps() {
        return https;
    }



    //httpClient Method
    public enum Method {
        GET, POST,MULTIPART_POST,
    }
}
