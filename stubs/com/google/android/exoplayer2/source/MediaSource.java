/*
 * Stand-in for ExoPlayer 2.5's MediaSource, which no registry here serves.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
