/*
 * Sends business-server POST requests through one shared AsyncHttpClient, building the full
 * address by prefixing URLs.URL to the given path and logging address and parameters first;
 * results arrive only through the supplied handler.
 */
package com.jalrivo.jdc.app.api;

import com.jalrivo.jdc.app.common.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 业务服务器 HTTP 请求
 */
public class ApiHttpClient {
    private static final Logger logger = Logger.getLogger("ApiHttpClient");
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * POST 请求，地址为 URLs.URL + partUrl
     */
    public static void post(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        String url = URLs.URL + partUrl;
        logger.i("POST " + url + " " + params);
        client.post(url, params, handler);
    }
}
