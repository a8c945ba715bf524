/*
 * Stand-in for ExoPlayer 2.5's TrackSelectionArray (nothing reads it), which no registry here serves.
 */
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
