/*
 * Collects a username, a security question, its answer and a password typed twice, then posts them
 * to the member register endpoint. initView wires the fields. initPop builds a popup list of the
 * questions, and choosing one stores its position in index and shows its text in register2. The
 * submit handler checks the input in a fixed order, shows a progress dialog during the request,
 * and finishes the screen when the server's data field is 2.
 */
package com.quavonor.wjcloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavonor.wjcloud.BaseActivity;
import com.quavonor.wjcloud.R;
import com.quavonor.wjcloud.utils.Constants;
import com.quavonor.wjcloud.utils.Util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private TextView title_left, title_center, register0, register2, to_login;
	private EditText register1, register3, register4, register5;
	private Context context = this;
	private PopupWindow pop;
	private ListView pop_ls;
	/**
	 * Row order matters: the server receives the position plus one, so the third entry is sent as
	 * "3".
	 */
	private String[] questions = new String[] { "您的出生地是？", "您父亲的生日是？",
			"您父亲的名字是？", "您母亲的名字是？", "您母亲的生日是？", "您初中班主任的名字是？", "您的姓名是？",
			"您的生日是？", "您的身份证号是？", "您配偶的生日是？", "您的出生地是？", "您的学号（或工号）是？" };
	/**
	 * -1 means no question has been picked yet; submission is refused until the popup sets it.
	 */
	private int index = -1;
	private FinalHttp fh = new FinalHttp();
	private ProgressDialog prodialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
		// initPop runs after initView because its row handler writes to register2.
		initPop();
		init();
	}

	private void init() {
	}

	private void initPop() {
		View popView = LayoutInflater.from(context).inflate(R.layout.sercet_pop,
				null);
		pop_ls = (ListView) popView.findViewById(R.id.pop_ls);
		pop_ls.setAdapter(new MyAdapter());
		pop_ls.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (pop.isShowing()) {
					pop.dismiss();
				}
				index = position;
				register2.setText(questions[position]);
			}
		});
		// Sized as a fraction of what Util returns: 4/5 of the width and 3/10 of the height. The
		// multiply happens before the integer divide, so a width of 1080 gives 1080*4 = 4320, then
		// 4320/5 = 864.
		pop = new PopupWindow(popView, Util.getWidth(context) * 4 / 5,
				Util.getHeight(context) * 3 / 10);
		// Focusable plus a background drawable and outside touch lets a tap outside the popup
		// dismiss it.
		pop.setFocusable(true);
		pop.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.frame_e));
		pop.setOutsideTouchable(true);
	}

	private void initView() {
		register0 = (TextView) findViewById(R.id.register0);
		register2 = (TextView) findViewById(R.id.register2);
		register1 = (EditText) findViewById(R.id.register1);
		register3 = (EditText) findViewById(R.id.register3);
		register4 = (EditText) findViewById(R.id.register4);
		register5 = (EditText) findViewById(R.id.register5);
		to_login = (TextView) findViewById(R.id.to_login);
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("注册");
		title_left = (TextView) findViewById(R.id.title_left);
		register2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown under the question field, offset 20 pixels down.
				pop.showAsDropDown(v, 0, 20);
			}
		});
		to_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		register0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order. First, a question must be chosen and the username, password
				// and answer must be non-empty. Second, the password must be longer than 5
				// characters. Third, the two passwords must match. The first check that fails
				// picks the toast shown, and no request is sent.
				if (index != -1 && register1.getText().length() != 0
						&& register4.getText().length() != 0
						&& register3.getText().length() != 0) {
					if (register4.getText().length() > 5) {
						if (register4.getText().toString()
								.equals(register5.getText().toString())) {
							prodialog = ProgressDialog
									.show(context, "", "正在注册...");
							AjaxParams par = new AjaxParams();
							par.put("username", register1.getText().toString());
							// Sends the 1-based question number, not the 0-based list position.
							par.put("problem", (index + 1) + "");
							par.put("answer", register3.getText().toString());
							par.put("password", register4.getText().toString());
							fh.post(Constants.url + "index.php/member/register/",
									par, new AjaxCallBack<String>() {
										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											super.onFailure(t, errorNo, strMsg);
											Toast.makeText(context, "网络错误", Toast.LENGTH_LONG)
													.show();
											// The dialog is dismissed in both callbacks, so it
											// does not stay up after the request ends.
											if (prodialog.isShowing()) {
												prodialog.dismiss();
											}
										}

										@Override
										public void onSuccess(String t) {
											super.onSuccess(t);
											System.out.println("aaa" + t);
											if (prodialog.isShowing()) {
												prodialog.dismiss();
											}
											try {
												JSONObject json1 = new JSONObject(
														t);

												// A data value of 2 is the one success case. Any
												// other value, including a missing key that optInt
												// reads as 0, shows the failure toast and keeps the
												// form. A body that is not JSON shows no toast at
												// all.
												if (json1.optInt("data") == 2) {

													Toast.makeText(context,
															"注册成功", Toast.LENGTH_LONG).show();
													finish();
												} else {
													Toast.makeText(context,
															"注册失败", Toast.LENGTH_LONG).show();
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

	class MyAdapter extends BaseAdapter {
		private TextView tv;

		@Override
		public int getCount() {
			return questions.length;
		}

		@Override
		public Object getItem(int position) {
			return questions[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.pop_item,
					null);
			tv = (TextView) view.findViewById(R.id.pop_item_tv);
			tv.setText(questions[position]);
			return view;
		}
	}
}
