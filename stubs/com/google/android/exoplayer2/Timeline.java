/*
 * Stand-in for ExoPlayer 2.5's Timeline (nothing reads it), which no registry here serves.
 */
package com.google.android.exoplayer2;

public class Timeline {
}
