/*
 * Stand-in for ExoPlayer 2.5's PlaybackParameters (nothing reads them), which no registry here serves.
 */
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
