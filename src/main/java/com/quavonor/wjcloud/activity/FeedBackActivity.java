/*
 * Sends the typed feedback text and email to the server when the title bar's submit button is
 * pressed. The screen closes when the reply's data is 2. initView binds the two inputs, and init
 * sets up the title bar handlers that read those inputs when clicked.
 */
package com.quavonor.wjcloud.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavonor.wjcloud.BaseActivity;
import com.quavonor.wjcloud.R;
import com.quavonor.wjcloud.utils.Constants;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity {
	private EditText feedback_et;
	private EditText email_l;
	private TextView title_center;
	private View title_left;
	private TextView title_right;
	private FinalHttp fh = new FinalHttp();
	private Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initView();
		init();
	}

	private void init() {
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("反馈管理");
		// Kept as a plain View, since only its click is used.
		title_left = findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		title_right = (TextView) findViewById(R.id.title_right);
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("提交");
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are sent exactly as typed, even when empty. No progress dialog is
				// shown, so each further tap sends another request.
				AjaxParams ajax = new AjaxParams();
				ajax.put("content", feedback_et.getText().toString());
				ajax.put("email", email_l.getText().toString());
				fh.post(Constants.url + "index.php/member/feedback", ajax, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject json=new JSONObject(t);
							int data=json.optInt("data");
							// A data value of 2 means the feedback was accepted. Other values,
							// including a missing key read as 0, show a failure toast and leave
							// the text in place for editing.
							if(data==2){
								Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
								finish();
							}else{
								Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
	      				
				} );
			}
		});
	}
	private void initView() {
		feedback_et = (EditText) findViewById(R.id.feedback_et);
		email_l = (EditText) findViewById(R.id.email_l);
	}

}
