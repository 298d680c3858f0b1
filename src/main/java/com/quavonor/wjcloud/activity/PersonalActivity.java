/*
 * Shows the signed-in user's avatar and name, both read from Constants, and sends taps on per1 and
 * per2 to the statistics and feedback screens. Signing out does no work here: it finishes with
 * result code 1 and leaves the calling screen to act on it.
 */
package com.quavonor.wjcloud.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavonor.wjcloud.BaseActivity;
import com.quavonor.wjcloud.R;
import com.quavonor.wjcloud.utils.Constants;

import net.tsz.afinal.FinalBitmap;

public class PersonalActivity extends BaseActivity {
	private RelativeLayout per1, per2;
	private TextView title_center, personal_username, sign_out;
	private View title_left;
	private Context context = this;
	private FinalBitmap fb;
	private ImageView personal_img;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);
		// Must be created before initView, which uses it to load the avatar.
		fb = FinalBitmap.create(context);
		initView();
		init();
	}

	private void initView() {
		per1 = (RelativeLayout) findViewById(R.id.per1);
		per2 = (RelativeLayout) findViewById(R.id.per2);
		personal_username = (TextView) findViewById(R.id.personal_username);
		sign_out = (TextView) findViewById(R.id.sign_out);
		personal_img = (ImageView) findViewById(R.id.personal_img);
		// display starts a load from the URL; the cache lookup below then shows an already cached
		// bitmap at once, and is skipped when no URL is set.
		fb.display(personal_img, Constants.userImgurl);
		if (Constants.userImgurl != null) {
			Bitmap bm = fb.getBitmapFromCache(Constants.userImgurl);
			if (bm != null)
				personal_img.setImageBitmap(bm);
		}
		personal_username.setText(Constants.userName);
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("我的资料");
		title_left = findViewById(R.id.title_left);
		sign_out.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller reads result code 1 as the sign-out signal; the back button finishes
				// without setting any result.
				setResult(1);
				finish();
			}
		});
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Runs after initView because its listeners go on per1 and per2, which initView looks up.
	 */
	private void init() {
		per2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FeedBackActivity.class);
				PersonalActivity.this.startActivity(intent);
			}
		});
		per1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StatisticsActivity.class);
				PersonalActivity.this.startActivity(intent);
			}
		});
	}
}
