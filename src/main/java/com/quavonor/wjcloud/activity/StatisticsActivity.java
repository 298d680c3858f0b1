/*
 * Fetches the signed-in user's article list from the server and shows three totals. onCreate
 * inflates the layout, binds the views in initView, and then calls init. init sends a GET to
 * Constants.url plus the article-list path and Constants.uid. The callback parses the reply as a
 * JSON array, sums each entry's "look" and "ads_click", and writes the count and both sums into
 * the views. initView has to run before init, because the callback writes into the views that
 * initView finds.
 */
package com.quavonor.wjcloud.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quavonor.wjcloud.BaseActivity;
import com.quavonor.wjcloud.R;
import com.quavonor.wjcloud.utils.Constants;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计: the user's article count, with their looks and ad clicks added up.
 */
public class StatisticsActivity extends BaseActivity {
	private TextView title_center, title_left, statistics_count, statistics_look,
			statistics_click;
	private FinalHttp fh = new FinalHttp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);
		initView();
		init();
	}

	private void initView() {
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("数据统计");
		title_left = (TextView) findViewById(R.id.title_left);
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		statistics_count = (TextView) findViewById(R.id.statistics_count);
		statistics_look = (TextView) findViewById(R.id.statistics_look);
		statistics_click = (TextView) findViewById(R.id.statistics_click);
	}

	private void init() {
		// Nothing is filtered here: every entry in the reply is counted, so the path with
		// Constants.uid alone decides whose articles are added up.
		fh.get(Constants.url + "index.php/article/article_list/" + Constants.uid,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONArray array = new JSONArray(t);
							int look = 0, click = 0;
							for (int i = 0; i < array.length(); i++) {
								JSONObject json = array.getJSONObject(i);
								// optInt gives 0 for a missing or non-numeric field, so such an
								// entry adds nothing. Entries with look 12 and 30 give a total of
								// 42.
								look += json.optInt("look");
								click += json.optInt("ads_click");
							}
							statistics_count.setText("文章数:" + array.length());
							statistics_look.setText("总浏览量:" + look);
							statistics_click.setText("广告总点击:" + click);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
