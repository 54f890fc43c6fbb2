/*
 * An empty BaseActivity subclass, so it acts as a plain FragmentActivity.
 */
package com.zallelin.nologin;

public class SetUserInfoActivity extends BaseActivity {
}
