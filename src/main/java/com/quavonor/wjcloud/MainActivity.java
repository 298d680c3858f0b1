/*
 * Home screen for publishing. On creation it asks the update agent to check for updates even off
 * Wi-Fi, wires the header and three tappable areas, and fetches an icon URL into the shared
 * Constants. Taps open the release list, ad management, or the personal screen. The personal
 * screen is started for a result, and a result code of 1 replaces this screen with the login
 * screen. Back key presses are intercepted, so two presses within two seconds are needed to leave.
 */
package com.quavonor.wjcloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavonor.wjcloud.activity.AdManageActivity;
import com.quavonor.wjcloud.activity.LoginActivity;
import com.quavonor.wjcloud.activity.MyRelease;
import com.quavonor.wjcloud.activity.PersonalActivity;
import com.quavonor.wjcloud.utils.Constants;
import com.umeng.update.UmengUpdateAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout ls1, My_release2;
	private Context context = this;
	private FinalHttp fh=new FinalHttp();
	private LinearLayout main_ll1, main_ll0;
	/**
	 * Time in milliseconds of the last back press that showed the exit prompt. It starts at 0, so
	 * the first press always shows the prompt.
	 */
	private long nowtime;
	private TextView title_center;
	private View title_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也进行更新提醒
		UmengUpdateAgent.update(this);
		initView();
		init();
	}

	/**
	 * Only success is handled. The reply's "data" object, when present, supplies "icon", which is
	 * stored in Constants.icon for other screens; malformed JSON is printed and otherwise ignored.
	 */
	private void init() {
		// 获取图标url
		fh.get(Constants.manageUrl + "index.php?m=service&c=data_app&a=getappdownpath&appname=" + Constants.userName,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject json1 = new JSONObject(t)
									.optJSONObject("data");
							// optJSONObject gives null when "data" is missing or not an object, so
							// any earlier icon value is kept.
							if (json1 != null) {
								Constants.icon = json1.optString("icon");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	private void initView() {
		ls1 = (RelativeLayout) findViewById(R.id.ls1);
		main_ll1 = (LinearLayout) findViewById(R.id.main_ll1);
		main_ll0 = (LinearLayout) findViewById(R.id.main_ll0);
		My_release2 = (RelativeLayout) findViewById(R.id.My_release2);
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("发 布");
		title_left = findViewById(R.id.title_left);
		title_left.setVisibility(View.INVISIBLE);
		ls1.setOnClickListener(this);
		My_release2.setOnClickListener(this);
		main_ll1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ls1:
			startActivity(new Intent(context, MyRelease.class));
			break;
		case R.id.My_release2:
			startActivity(new Intent(context, AdManageActivity.class));
			break;
		case R.id.main_ll1:
			Intent it = new Intent(context, PersonalActivity.class);
			startActivityForResult(it, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code. Finishing here removes this
		// screen from the back stack behind the login screen.
		if (resultCode == 1) {

			startActivity(new Intent(context, LoginActivity.class));
			finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean result = true;
		// Non-up back events are consumed here (result stays true), so the default back handling
		// does not see them; every other event goes to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			// Example: a press at 10000 ms shows the prompt and records 10000. A press at 11500 is
			// 1500 ms later, not over 2000, so the activity finishes; a press at 12500 would
			// prompt again and reset the timer.
			if (System.currentTimeMillis() - nowtime > 2000) {
				nowtime = System.currentTimeMillis();
				Toast.makeText(MainActivity.this, "再次点击退出应用", Toast.LENGTH_SHORT)
						.show();
			} else {
				finish();
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}
}
