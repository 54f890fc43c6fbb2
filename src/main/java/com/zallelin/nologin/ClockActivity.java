/*
 * An empty activity that inherits everything from BaseActivity unchanged.
 */
package com.zallelin.nologin;

public class ClockActivity extends BaseActivity {
}
