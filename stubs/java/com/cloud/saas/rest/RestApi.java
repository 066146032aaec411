// Stand-in for the SaaS cloud REST client (com.cloud.saas.rest.RestApi), which can't be had:
// keeps the server address and the app credentials it is given.
package com.cloud.saas.rest;

public class RestApi {
    private static final RestApi INSTANCE = new RestApi();
    private String host;
    private int port;
    private String appKey;
    private String appSecret;
    private boolean md5;

    public static RestApi getInstance() {
        return INSTANCE;
    }

    public synchronized void init(String host, int port, String appKey, String appSecret) {
        this.host = host;
        this.port = port;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.md5 = false;
    }

    public synchronized void init_Md5(String host, int port, String appKey, String appSecret) {
        init(host, port, appKey, appSecret);
        this.md5 = true;
    }
}
