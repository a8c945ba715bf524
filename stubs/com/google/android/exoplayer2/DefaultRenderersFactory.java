/*
 * Stand-in for ExoPlayer 2.5's DefaultRenderersFactory (the stand-in player renders nothing), which no registry here serves.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
