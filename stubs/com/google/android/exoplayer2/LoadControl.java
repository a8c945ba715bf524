/*
 * Stand-in for ExoPlayer 2.5's LoadControl, which no registry here serves.
 */
package com.google.android.exoplayer2;

public interface LoadControl {
}
