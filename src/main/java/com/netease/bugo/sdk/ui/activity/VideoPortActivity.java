/*
 * Declares no members; all of its behaviour comes from VideoActivity unchanged.
 */
package com.netease.bugo.sdk.ui.activity;

public class VideoPortActivity extends VideoActivity {
}
