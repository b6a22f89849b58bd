/*
 * Builds a Retrofit client whose two methods post form fields, or form fields plus files as
 * multipart, to a relative path on one fixed host. Every reply is decoded as a BaseData whose list
 * items are of the class the caller names. Each call to getCustomApiClient makes a new adapter and
 * Gson, but all of them share one cached thread pool for requests, and callbacks are delivered on
 * the Android main thread.
 */
package com.bm.xinteyao.api;

import com.bm.xinteyao.bean.BaseData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.android.MainThreadExecutor;
import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;

/**
 * 接口访问：所有接口都是表单POST（上传文件为multipart），返回数据解析为BaseData<cls>
 */
public class ApiClient {
    private static final Executor HTTP_EXECUTOR = Executors.newCachedThreadPool();

    public interface CustomApiInterface {
        /**
         * encode = false keeps slashes in the path unescaped, so a multi-segment path such as
         * xtys/service/x goes in as-is.
         */
        @FormUrlEncoded
        @POST("/{url}")
        <T> void customPostMethod(@Path(value = "url", encode = false) String url,
                                  @FieldMap Map<String, String> params, Callback<BaseData<T>> callback);

        @Multipart
        @POST("/{url}")
        <T> void customMultiFileUpload(@Path(value = "url", encode = false) String url,
                                       @PartMap Map<String, String> params,
                                       @PartMap Map<String, TypedFile> files, Callback<BaseData<T>> callback);
    }

    /**
     * @param cls data.list中条目的类型，可为null
     */
    public static CustomApiInterface getCustomApiClient(Class<?> cls) {
        // With a class the target becomes BaseData<cls>, so data.list holds cls objects; with null
        // it is the raw BaseData, and list items fall back to Gson's default maps.
        final Type type = cls == null ? BaseData.class : TypeToken.getParameterized(BaseData.class, cls).getType();
        final Gson gson = new Gson();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://www.shop.example")
                .setExecutors(HTTP_EXECUTOR, new MainThreadExecutor())
                .setClient(new Client() {
                    private final Client client = new UrlConnectionClient();

                    @Override
                    public Response execute(Request request) throws IOException {
                        // 路径以"/"开头时去掉多余的"/"
                        String url = request.getUrl().replaceFirst("^(https?://[^/]+)/+", "$1/");
                        // For example host//xtys/a becomes host/xtys/a; the request is then
                        // rebuilt with the same method, headers and body.
                        return client.execute(new Request(request.getMethod(), url, request.getHeaders(), request.getBody()));
                    }
                })
                .setConverter(new GsonConverter(gson) {
                    @Override
                    public Object fromBody(TypedInput body, Type ignored) throws ConversionException {
                        // The type Retrofit derives from the generic method is swapped for the one
                        // computed above, because T cannot be resolved at runtime.
                        return super.fromBody(body, type);
                    }
                })
                .build();
        return restAdapter.create(CustomApiInterface.class);
    }
}
