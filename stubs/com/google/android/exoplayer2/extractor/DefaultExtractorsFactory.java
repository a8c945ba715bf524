/*
 * Stand-in for ExoPlayer 2.5's DefaultExtractorsFactory (the stand-in player parses no media), which no registry here serves.
 */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
