/*
 * Declares no members; all of its behaviour comes from VisionControlActivity unchanged.
 */
package com.netease.bugo.sdk.ui.activity;

public class VisionControlLandActivity extends VisionControlActivity {

}
