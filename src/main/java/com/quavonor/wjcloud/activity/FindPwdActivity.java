/*
 * Runs a two-step password recovery. In the first step the entered login name is sent to the
 * forget_pwd endpoint. A "data" value of "0" means the user does not exist; any other value is
 * shown as the security question, and the first panel is swapped for the second. In the second
 * step the same name and the typed answer are sent to check_problem_answer. A "data" value of "2"
 * means a wrong answer; anything else opens ResetPwdActivity with the name and closes this screen.
 * The name field links the two steps: the first click sets it and the second step reuses it.
 */
package com.quavonor.wjcloud.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavonor.wjcloud.BaseActivity;
import com.quavonor.wjcloud.R;
import com.quavonor.wjcloud.utils.Constants;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity{
	private TextView find_pwd_problem;
	private EditText loginname_l;
	private EditText find_ed2;
	private TextView next1;
	private TextView next2;
	private TextView title_center;
	private View title_left;
	private LinearLayout find_pwd_ll2;
	private RelativeLayout find_pwd_ll1;
	
	private Context context=this;
	private FinalHttp fh=new FinalHttp();	
	/**
	 * Holds the "data" field of whichever response arrived last; each callback overwrites it.
	 */
	private String data="";
	/**
	 * Set only when next1 is clicked. next2 becomes visible only after step one succeeds, so name
	 * is already set when the answer request builds its URL.
	 */
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd);
		initView();
		init();
	}

	private void init() {
		next1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				name=loginname_l.getText().toString();
				// Only the exact empty string is rejected, so a name of only spaces is still sent.
				if (!name.equals("")) {
					// Uri.encode escapes the name, so characters such as "/" or spaces stay inside
					// one path segment of the request URL.
					fh.get(Constants.url+"index.php/member/forget_pwd/"+Uri.encode(name),new AjaxCallBack<String>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// A failed request only reaches the base class; the user sees no
							// message and the panel stays on step one.
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								JSONObject json=new JSONObject(t);
								// optString returns "" when the key is missing. "" is not "0", so
								// such a reply goes to the else branch and shows an empty
								// question.
								data=json.optString("data");
								if (data.equals("0")) {
									Toast.makeText(context, "用户不存在", Toast.LENGTH_LONG).show();
								}else {
									find_pwd_problem.setText("密保问题:"+data);
									// Hiding the name panel and next1 while showing the answer
									// panel and next2 moves the screen to step two without
									// starting a new activity.
									find_pwd_ll1.setVisibility(View.GONE);
									next1.setVisibility(View.GONE);
									find_pwd_ll2.setVisibility(View.VISIBLE);
									next2.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					});
				}else {
					Toast.makeText(context, "用户名不能为空", Toast.LENGTH_LONG).show();
				}
			}
		});
		next2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (find_ed2.getText().toString().equals("")) {
					Toast.makeText(context, "答案不能为空", Toast.LENGTH_LONG).show();
				}else {
					// Both the saved name and the answer are encoded as separate path segments, in
					// the order name then answer.
					fh.get(Constants.url+"index.php/member/check_problem_answer/"+Uri.encode(name)+"/"+Uri.encode(find_ed2.getText().toString()),new AjaxCallBack<String>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								JSONObject json=new JSONObject(t);
								data=json.optString("data");	
								// Only "2" counts as a wrong answer; any other value, including an
								// empty one from a missing key, leads to the reset screen.
								if (data.equals("2")) {
									Toast.makeText(context, "回答错误", Toast.LENGTH_LONG).show();
								}else {
									Intent in=new Intent(context,ResetPwdActivity.class);
									in.putExtra("name", name);
									startActivity(in);
									// Finishing here keeps this screen off the back stack, so
									// leaving the reset screen does not return to the question.
									FindPwdActivity.this.finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					});
				}
			}
		});
	}
	private void initView() {
		find_pwd_problem=(TextView) findViewById(R.id.find_pwd_problem);
		loginname_l=(EditText) findViewById(R.id.loginname_l);
		find_pwd_ll1=(RelativeLayout) findViewById(R.id.find_pwd_ll1);
		find_pwd_ll2=(LinearLayout) findViewById(R.id.find_pwd_ll2);
		find_ed2=(EditText) findViewById(R.id.find_ed2);
		next1=(TextView) findViewById(R.id.next1);
		next2=(TextView) findViewById(R.id.next2);
		title_center=(TextView) findViewById(R.id.title_center);
		title_center.setText("找回密码");
		title_left=findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});		
	}
	
}
