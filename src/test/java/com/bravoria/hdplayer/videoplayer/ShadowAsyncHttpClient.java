package com.bravoria.hdplayer.videoplayer;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps MainActivity's ad-list request off the network: the request is only recorded, so that a
 * test can answer it through the handler the app gave (robolectric.properties installs it).
 */
@Implements(AsyncHttpClient.class)
public class ShadowAsyncHttpClient {

    public static String lastUrl;

    public static ResponseHandlerInterface lastHandler;

    @Implementation
    protected RequestHandle get(String url, ResponseHandlerInterface handler) {
        lastUrl = url;
        lastHandler = handler;
        return null;
    }
}
