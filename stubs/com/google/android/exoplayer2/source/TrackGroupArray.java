/*
 * Stand-in for ExoPlayer 2.5's TrackGroupArray (nothing reads it), which no registry here serves.
 */
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
