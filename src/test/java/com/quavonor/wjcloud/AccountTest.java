/*
 * Robolectric tests of the account screens against ServerTest's server. They cover logging in,
 * refilling saved login fields, QQ and WeChat sign-in, registration with its field checks, finding
 * a password by its security question, and resetting it. Each test seeds accounts with account()
 * and drives views with type() and performClick(). Because replies come back asynchronously, it
 * then waits with waitFor() before checking toasts, finishing, the next started activity,
 * Constants and the preferences from user().
 */
package com.quavonor.wjcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavonor.wjcloud.activity.FindPwdActivity;
import com.quavonor.wjcloud.activity.LoginActivity;
import com.quavonor.wjcloud.activity.RegisterActivity;
import com.quavonor.wjcloud.activity.ResetPwdActivity;
import com.quavonor.wjcloud.utils.Constants;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ServerTest {

	/**
	 * Builds a new LoginActivity, types the name and password, and taps login. The request is
	 * asynchronous, so callers must wait before checking the outcome.
	 */
	private LoginActivity logIn(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginname_l, name);
		type(login, R.id.password_l, password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void secondStartFillsTheSavedLogin() {
		// The fields are committed before the activity is built, so they are already stored when
		// the screen is created and fills its two fields.
		user().edit().putString("username", "alice").putString("pwd", "secret1").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("alice", text(login, R.id.loginname_l));
		assertEquals("secret1", text(login, R.id.password_l));
	}

	@Test
	public void logInSavesTheLoginAndOpensHome() throws Exception {
		account("7", "alice", "secret1");
		LoginActivity login = logIn("alice", "secret1");
		// Waiting for isFinishing makes sure the login reply has been handled before the started
		// activity, the uid and the saved fields are checked.
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted(login));
		assertEquals("7", Constants.uid);
		assertEquals("alice", user().getString("username", null));
		assertEquals("secret1", user().getString("pwd", null));
	}

	@Test
	public void wrongPasswordToastsAndEmptyFieldSendsNothing() throws Exception {
		account("7", "alice", "secret1");
		LoginActivity login = logIn("alice", "wrong");
		waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		ShadowToast.reset();
		LoginActivity empty = logIn("alice", "");
		// No toast is expected here, so there is nothing to wait for. The test sleeps to give any
		// request time to come back, then calls waitFor with an always-true condition before
		// checking that no toast appeared.
		Thread.sleep(200);
		waitFor(() -> true);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(empty.isFinishing());
	}

	@Test
	public void qqAndWeChatLogIn() throws Exception {
		// Until the server confirms, nobody is logged in and the screen stays.
		String url = Constants.url;
		// Nothing listens on port 1 of localhost, so the server step of this QQ sign-in fails. The
		// saved url is put back afterwards so the loop below reaches the test server.
		Constants.url = "http://localhost:1/";
		Intent first = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("intent", 1);
		LoginActivity offline = Robolectric.buildActivity(LoginActivity.class, first).setup().get();
		offline.findViewById(R.id.btn_qq_login).performClick();
		Thread.sleep(200);
		waitFor(() -> true);
		assertFalse(user().getBoolean("islogin", false));
		assertFalse(offline.isFinishing());
		Constants.url = url;

		// Each button is tried on its own new LoginActivity, started with the "intent" extra set
		// to 1, and each button is first checked to be visible under that start.
		for (int button : new int[] { R.id.btn_qq_login, R.id.btn_wechat_login }) {
			Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
					.putExtra("intent", 1);
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, start).setup().get();
			assertEquals(View.VISIBLE, login.findViewById(button).getVisibility());
			login.findViewById(button).performClick();
			// The wait ends once any activity has been started from this screen. The asserts then
			// compare the stored islogin, name and url, and the newest server account, with
			// Constants.
			waitFor(() -> nextStarted(login) != null);
			assertTrue(user().getBoolean("islogin", false));
			assertEquals(Constants.userName, user().getString("name", null));
			assertEquals(Constants.userImgurl, user().getString("url", null));
			Map<String, String> account = server.accounts.get(server.accounts.size() - 1);
			assertEquals(Constants.uid, account.get("uid"));
			assertEquals(Constants.userName, account.get("username"));
		}
		// Exactly two accounts exist, one per button, which shows the offline attempt added none.
		// Their open_id values must differ between the two services.
		assertEquals(2, server.accounts.size());
		assertFalse(server.accounts.get(0).get("open_id").equals(server.accounts.get(1).get("open_id")));
	}

	@Test
	public void registerKeepsTheAccount() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.register1, "bob");
		type(register, R.id.register3, "上海");
		type(register, R.id.register4, "123456");
		type(register, R.id.register5, "123456");
		// register2, the question, is still empty, so this tap is rejected with the
		// incomplete-info toast even though the other fields are filled.
		register.findViewById(R.id.register0).performClick();
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());

		register.findViewById(R.id.register2).performClick();
		ListView questions = (ListView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.pop_ls);
		// Item 11 of the question popup is picked. The server is later expected to receive problem
		// "12", one more than this zero-based index.
		shadowOf(questions).performItemClick(11);
		assertEquals("您的学号（或工号）是？", text(register, R.id.register2));
		// Five characters fail the length check. Seven characters then pass it, but no longer
		// match the confirmation field, which still holds six.
		type(register, R.id.register4, "12345");
		register.findViewById(R.id.register0).performClick();
		assertEquals("密码需为6-20位", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register4, "1234567");
		register.findViewById(R.id.register0).performClick();
		assertEquals("两次输入密码不相同", ShadowToast.getTextOfLatestToast());

		// Only when both password fields match again does the tap reach the server and finish the
		// screen.
		type(register, R.id.register4, "123456");
		register.findViewById(R.id.register0).performClick();
		waitFor(register::isFinishing);
		Map<String, String> account = server.accounts.get(0);
		assertEquals("bob", account.get("username"));
		assertEquals("12", account.get("problem"));
		assertEquals("上海", account.get("answer"));
		assertEquals("123456", account.get("password"));
	}

	@Test
	public void findPasswordAsksTheQuestionAndChecksTheAnswer() throws Exception {
		account("7", "张三", "secret1");
		FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
		type(find, R.id.loginname_l, "nobody");
		find.findViewById(R.id.next1).performClick();
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));

		type(find, R.id.loginname_l, "张三");
		find.findViewById(R.id.next1).performClick();
		waitFor(() -> find.findViewById(R.id.next2).getVisibility() == View.VISIBLE);
		// The question shown comes from the account seeded by account(). The first answer below
		// differs from the expected one only in its last digit, so it gets the wrong-answer toast
		// and the screen stays open.
		assertEquals("密保问题:您父亲的生日是？", text(find, R.id.find_pwd_problem));

		type(find, R.id.find_ed2, "1960/5/2");
		find.findViewById(R.id.next2).performClick();
		waitFor(() -> "回答错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(find.isFinishing());

		type(find, R.id.find_ed2, "1960/5/1");
		find.findViewById(R.id.next2).performClick();
		waitFor(find::isFinishing);
		Intent reset = shadowOf(find).getNextStartedActivity();
		assertEquals(ResetPwdActivity.class.getName(), reset.getComponent().getClassName());
		// The reset screen gets the account name as its "name" extra. That is the same extra
		// resetPasswordLetsTheNewOneLogIn uses to start ResetPwdActivity.
		assertEquals("张三", reset.getStringExtra("name"));
	}

	@Test
	public void resetPasswordLetsTheNewOneLogIn() throws Exception {
		account("7", "张三", "secret1");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ResetPwdActivity.class)
				.putExtra("name", "张三");
		ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, start).setup().get();
		// The new password contains '/' and '?', which have special meaning in URLs. Logging in
		// with it afterwards shows the reset stored it unchanged.
		type(reset, R.id.reset1, "new/pass?1");
		type(reset, R.id.reset2, "new/pass?1");
		reset.findViewById(R.id.reset).performClick();
		waitFor(reset::isFinishing);

		LoginActivity login = logIn("张三", "new/pass?1");
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted(login));
	}
}
