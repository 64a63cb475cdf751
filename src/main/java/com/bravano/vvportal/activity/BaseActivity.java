package com.bravano.vvportal.activity;

import android.app.Activity;

/**
 * Root of the app's activities.
 */
public class BaseActivity extends Activity {
}
