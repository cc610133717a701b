/*
 * Declares no members; all of its behaviour comes from UpdateBaseActivity unchanged.
 */
package com.netease.bugo.sdk.ui.activity;

public class UpdateLandActivity extends UpdateBaseActivity {
}
