package com.zallelin.nologin;

import android.support.v4.app.FragmentActivity;

/** The activities' base class. */
public class BaseActivity extends FragmentActivity {
}
