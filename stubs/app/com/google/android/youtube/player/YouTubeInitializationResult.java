/*
 * STAND-IN for com.google.android.youtube.player.YouTubeInitializationResult of the YouTube
 * Android Player API, which cannot be had in this build.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING,
    INTERNAL_ERROR
}
