/*
 * An activity with no members of its own, behaving exactly as BaseActivity, a FragmentActivity.
 */
package com.zallelin.nologin;

public class EcgActivityWatch extends BaseActivity {
}
