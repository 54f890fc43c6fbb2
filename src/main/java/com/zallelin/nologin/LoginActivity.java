/*
 * An activity declaring nothing itself; all its behaviour comes from BaseActivity's
 * FragmentActivity.
 */
package com.zallelin.nologin;

public class LoginActivity extends BaseActivity {
}
