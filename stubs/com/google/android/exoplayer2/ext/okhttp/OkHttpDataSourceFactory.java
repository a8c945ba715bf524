/*
 * Stand-in for ExoPlayer 2.5's okhttp extension's OkHttpDataSourceFactory: the client and user agent a stream is opened with, which no registry here serves.
 */
package com.google.android.exoplayer2.ext.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpDataSourceFactory {
    public final OkHttpClient client;
    public final String userAgent;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent, Object listener) {
        this.client = client;
        this.userAgent = userAgent;
    }
}
