/*
 * An activity adding no fields or methods to BaseActivity, a FragmentActivity.
 */
package com.zallelin.nologin;

public class UserIconActivity extends BaseActivity {
}
