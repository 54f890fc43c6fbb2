/*
 * An empty activity that inherits everything from BaseActivity unchanged.
 */
package com.zallelin.nologin;

public class DebugModeActivity extends BaseActivity {
}
