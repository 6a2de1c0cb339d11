// Stand-in for the YouTube Android Player API (not served on Maven Central): why a player or thumbnail could not start.
package com.google.android.youtube.player;

/**
 * Has no constants, unlike the YouTube API's enum.
 */
public enum YouTubeInitializationResult {
}
