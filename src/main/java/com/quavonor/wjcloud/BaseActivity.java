/*
 * Shared base Activity for the app's screens; its onCreate only calls the platform implementation.
 */
package com.quavonor.wjcloud;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
