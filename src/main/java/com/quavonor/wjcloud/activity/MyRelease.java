/*
 * Lists the articles published by the current user and lets them open one or add a new one. init
 * fetches a JSON array for Constants.uid, turns each element into a MyReleaseVo appended to the
 * shared list, and binds or refreshes MyReleaseAdapter over that same list. Tapping a row passes
 * its id, title and about text to ArticleDetailActivity. The add button starts AddArticleActivity
 * for a result, and a result code of 2 clears the list and fetches again.
 */
package com.quavonor.wjcloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.quavonor.wjcloud.BaseActivity;
import com.quavonor.wjcloud.R;
import com.quavonor.wjcloud.adapter.MyReleaseAdapter;
import com.quavonor.wjcloud.bean.MyReleaseVo;
import com.quavonor.wjcloud.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRelease extends BaseActivity {
	private ListView myrelease_ls;
	private TextView title_center, title_left, title_right;
	private MyReleaseAdapter adapter;
	/**
	 * Shared by the adapter and the row click handler, so a clicked row position indexes straight
	 * into it.
	 */
	private List<MyReleaseVo> list = new ArrayList<MyReleaseVo>();
	private Context context = this;
	private FinalHttp fh = new FinalHttp();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myrelease);
		initView();
		init();
	}

	/**
	 * Appends to list rather than replacing it, so a caller that wants a fresh view must clear it
	 * first, as onActivityResult does. Server keys map onto the bean under other names: ads_click
	 * becomes like, create_time becomes time and introduction becomes about. There is no onFailure
	 * override, so a failed request leaves the list as it was.
	 */
	private void init() {
		fh.get(Constants.url + "index.php/article/article_list/"
				+ Constants.uid, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println(t);
				try {
					JSONArray array = new JSONArray(t);
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						MyReleaseVo vo = new MyReleaseVo();
						vo.setId(json.optString("id"));
						vo.setTitle(json.optString("title"));
						vo.setLook(json.optString("look"));
						vo.setLike(json.optString("ads_click"));
						vo.setTime(json.optString("create_time"));
						vo.setAbout(json.optString("introduction"));
						list.add(vo);
					}
					// The adapter is built on the first load only; later loads reuse it, since it
					// already holds the list reference that was just filled.
					if (adapter == null) {
						adapter = new MyReleaseAdapter(list, context);
						myrelease_ls.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	private void initView() {
		myrelease_ls = (ListView) findViewById(R.id.myrelease_ls);
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("我的发布");
		title_left = (TextView) findViewById(R.id.title_left);
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_right = (TextView) findViewById(R.id.title_right);
		title_right.setVisibility(View.VISIBLE);
		title_right.setBackgroundResource(R.drawable.add);
		title_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddArticleActivity.class);
				MyRelease.this.startActivityForResult(intent, 1);
			}
		});
		myrelease_ls.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, ArticleDetailActivity.class);
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("title", list.get(position).getTitle());
				intent.putExtra("about", list.get(position).getAbout());
				startActivity(intent);

			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any child that returns code 2 triggers the reload.
		if (resultCode == 2) {
			// 刷新
			list.clear();
			// Notifying right after the clear keeps the list view from showing rows of the emptied
			// list while the new request is in flight.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			init();
		}
	}

}
