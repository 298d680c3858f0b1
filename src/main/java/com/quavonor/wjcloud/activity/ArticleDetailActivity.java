/*
 * Shows one article. onCreate inflates the layout and then runs initView. initView sets the header
 * text and makes the left header view close the screen. It fills the title and about views from
 * the starting intent's string extras "title" and "about".
 */
package com.quavonor.wjcloud.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quavonor.wjcloud.BaseActivity;
import com.quavonor.wjcloud.R;

/**
 * 文章详情: shows the article handed in the extras title and about.
 */
public class ArticleDetailActivity extends BaseActivity {
	private TextView title_center, title_left, detail_title, detail_about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail);
		initView();
	}

	private void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("文章详情");
		title_left = (TextView) findViewById(R.id.title_left);
		// Tapping the left header view finishes the activity, which returns to the screen that
		// started it.
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		detail_title = (TextView) findViewById(R.id.detail_title);
		detail_about = (TextView) findViewById(R.id.detail_about);
		detail_title.setText(getIntent().getStringExtra("title"));
		detail_about.setText(getIntent().getStringExtra("about"));
	}
}
