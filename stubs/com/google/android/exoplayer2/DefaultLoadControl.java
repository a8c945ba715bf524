/*
 * Stand-in for ExoPlayer 2.5's DefaultLoadControl (the stand-in player keeps no buffer), which no registry here serves.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
