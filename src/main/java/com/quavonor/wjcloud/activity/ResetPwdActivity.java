/*
 * Sets a new password for the account name passed in the "name" intent extra, which is shown in
 * reset0. The submit handler requires a non-empty password longer than 5 characters that matches
 * the confirmation. It then issues a GET to the reset endpoint with the name and password as path
 * segments. A data value of 2 in the JSON reply counts as success and finishes the screen.
 */
package com.quavonor.wjcloud.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavonor.wjcloud.BaseActivity;
import com.quavonor.wjcloud.R;
import com.quavonor.wjcloud.utils.Constants;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends BaseActivity {
	private TextView reset, title_center, title_left, reset0;
	private EditText reset1, reset2;
	private String name = "";
	private Context context = this;
	private FinalHttp fh = new FinalHttp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_pwd);
		// Read before initView and init, so init can show it and build the request URL from it.
		name = getIntent().getStringExtra("name");
		initView();
		init();
	}

	private void init() {
		reset0.setText(name);
		reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reset1.getText().length() != 0) {
					if (reset1.getText().length() > 5) {
						if (reset1.getText().toString()
								.equals(reset2.getText().toString())) {
							// Both values go through Uri.encode, so characters such as '/' or
							// spaces cannot split or break the path.
							fh.get(Constants.url
									+ "index.php/member/reset_pwd/" + Uri.encode(name)
									+ "/" + Uri.encode(reset1.getText().toString()),
									new AjaxCallBack<String>() {
										// A failed request only shows a toast; this screen uses no
										// progress dialog, so there is nothing to dismiss.
										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											super.onFailure(t, errorNo, strMsg);
											Toast.makeText(context, "网络错误", Toast.LENGTH_LONG)
													.show();
										}

										@Override
										public void onSuccess(String t) {
											super.onSuccess(t);
											try {
												JSONObject json1 = new JSONObject(
														t);

												// As with registration, any data value other than 2,
												// including a missing key read as 0, keeps the
												// screen open with the failure toast.
												if (json1.optInt("data") == 2) {

													Toast.makeText(context,
															"修改密码成功", Toast.LENGTH_LONG).show();
													finish();
												} else {
													Toast.makeText(context,
															"修改密码失败", Toast.LENGTH_LONG).show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}
									});
						} else {
							Toast.makeText(context, "两次输入密码不相同", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, "密码需为6-20位", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, "请完善信息", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void initView() {
		reset = (TextView) findViewById(R.id.reset);
		reset0 = (TextView) findViewById(R.id.reset0);
		reset1 = (EditText) findViewById(R.id.reset1);
		reset2 = (EditText) findViewById(R.id.reset2);
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("重置密码");
		title_left = (TextView) findViewById(R.id.title_left);
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
