/*
 * Stand-in for ExoPlayer 2.5's ExoPlayerFactory, which no registry here serves.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public class ExoPlayerFactory {
    public static ExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
                                              TrackSelector trackSelector, LoadControl loadControl) {
        return new ExoPlayer();
    }
}
