package com.quavonor.wjcloud;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.quavonor.wjcloud.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void secondStartFillsTheSavedLogin() {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
				.putString("username", "alice").putString("pwd", "secret1").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("alice", ((EditText) login.findViewById(R.id.loginname_l)).getText().toString());
		assertEquals("secret1", ((EditText) login.findViewById(R.id.password_l)).getText().toString());
	}
}
