/*
 * Holds one eagerly created OkHttpClient that getInstance hands to every caller. Its constructor
 * adds an interceptor that can send every request of that client to another server named by a
 * system property.
 */
package com.example.lbq.guard.down;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class OkHttpManager {

    private static final OkHttpManager INSTANCE = new OkHttpManager();

    private final OkHttpClient okHttpClient = new OkHttpClient();

    private OkHttpManager() {
        // 设置了系统属性guard.server（如 http://127.0.0.1:8080）时，请求改发到该服务器，路径和参数不变
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String server = System.getProperty("guard.server");
                // An unset or unparsable property leaves the request unchanged. An address without
                // a port gets its scheme's default port, because HttpUrl fills that in.
                HttpUrl target = server == null ? null : HttpUrl.parse(server);
                if (target != null) {
                    HttpUrl url = request.httpUrl().newBuilder()
                            .scheme(target.scheme())
                            .host(target.host())
                            .port(target.port())
                            .build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        });
    }

    public static OkHttpManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
