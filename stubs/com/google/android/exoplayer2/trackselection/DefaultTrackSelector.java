/*
 * Stand-in for ExoPlayer 2.5's DefaultTrackSelector (the stand-in player selects no tracks), which no registry here serves.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
}
