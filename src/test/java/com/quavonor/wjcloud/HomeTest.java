package com.quavonor.wjcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.quavonor.wjcloud.activity.AdManageActivity;
import com.quavonor.wjcloud.activity.FeedBackActivity;
import com.quavonor.wjcloud.activity.LoginActivity;
import com.quavonor.wjcloud.activity.MyRelease;
import com.quavonor.wjcloud.activity.PersonalActivity;
import com.quavonor.wjcloud.activity.StatisticsActivity;
import com.quavonor.wjcloud.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends ServerTest {

	private MainActivity home() {
		Constants.uid = "7";
		Constants.userName = "alice";
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void homeOpensItsEntriesAndLooksUpTheIcon() throws Exception {
		account("7", "alice", "secret1").put("icon", "http://localhost/alice.png");
		Constants.icon = null;
		MainActivity home = home();
		waitFor(() -> "http://localhost/alice.png".equals(Constants.icon));
		home.findViewById(R.id.ls1).performClick();
		assertEquals(MyRelease.class.getName(), nextStarted(home));
		home.findViewById(R.id.My_release2).performClick();
		assertEquals(AdManageActivity.class.getName(), nextStarted(home));
		home.findViewById(R.id.main_ll1).performClick();
		assertEquals(PersonalActivity.class.getName(), nextStarted(home));
	}

	@Test
	public void backTwiceWithinTwoSecondsCloses() throws Exception {
		MainActivity home = home();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100);
		home.dispatchKeyEvent(back);
		assertFalse(home.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void personalPageShowsTheUserAndSignsOut() throws Exception {
		server.images.put("upload/1.jpg", jpeg(40, 30));
		Constants.userImgurl = "http://localhost:" + server.port() + "/upload/1.jpg";
		MainActivity home = home();
		home.findViewById(R.id.main_ll1).performClick();
		Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, open).setup().get();
		assertEquals("alice", text(personal, R.id.personal_username));
		ImageView picture = (ImageView) personal.findViewById(R.id.personal_img);
		waitFor(() -> picture.getDrawable() != null);
		personal.findViewById(R.id.per1).performClick();
		assertEquals(StatisticsActivity.class.getName(), nextStarted(personal));
		personal.findViewById(R.id.per2).performClick();
		assertEquals(FeedBackActivity.class.getName(), nextStarted(personal));

		personal.findViewById(R.id.sign_out).performClick();
		assertTrue(personal.isFinishing());
		assertEquals(1, shadowOf(personal).getResultCode());
		shadowOf(home).receiveResult(open, 1, null);
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(home));
	}

	@Test
	public void feedbackIsKept() throws Exception {
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		type(feedback, R.id.feedback_et, "列表加载慢");
		type(feedback, R.id.email_l, "alice@example.com");
		feedback.findViewById(R.id.title_right).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("列表加载慢", server.feedback.get(0).get("content"));
		assertEquals("alice@example.com", server.feedback.get(0).get("email"));
	}
}
