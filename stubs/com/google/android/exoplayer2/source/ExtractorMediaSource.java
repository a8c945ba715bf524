/*
 * Stand-in for ExoPlayer 2.5's ExtractorMediaSource: the stream's address and how to open it, which no registry here serves.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

public class ExtractorMediaSource implements MediaSource {
    public final Uri uri;
    public final OkHttpDataSourceFactory dataSourceFactory;

    public ExtractorMediaSource(Uri uri, OkHttpDataSourceFactory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }
}
