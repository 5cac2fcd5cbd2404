// Stand-in for com.zhy.http.okhttp.builder.PostFileBuilder (okhttputils): POSTs one file as the request body.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFileBuilder extends OkHttpRequestBuilder<PostFileBuilder> {
    private File file;

    public PostFileBuilder file(File file) {
        this.file = file;
        return this;
    }

    @Override
    public RequestCall build() {
        // Always octet-stream; okhttputils also lets callers choose via mediaType().
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        return new RequestCall(new Request.Builder().url(url.trim()).post(body).build());
    }
}
