/*
 * Feeds a ListView one row per MyReleaseVo. It keeps a reference to the list it was given rather
 * than a copy. getView fills the title, time and about fields, plus one count line that joins
 * looks and ad clicks.
 */
package com.quavonor.wjcloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavonor.wjcloud.R;
import com.quavonor.wjcloud.bean.MyReleaseVo;

import java.util.List;

/**
 * Rows of MyRelease: one article a row with its title, time, introduction, looks and ad clicks.
 */
public class MyReleaseAdapter extends BaseAdapter {
	private List<MyReleaseVo> list;
	private Context context;

	public MyReleaseAdapter(List<MyReleaseVo> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is also its id, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so rows are never
		// recycled.
		View view = LayoutInflater.from(context).inflate(R.layout.myrelease_item, null);
		// The count line shows the like field as the ad-click number. For example, look "12" and
		// like "3" give 浏览:12  广告点击:3.
		MyReleaseVo vo = list.get(position);
		((TextView) view.findViewById(R.id.myrelease_item_title)).setText(vo.getTitle());
		((TextView) view.findViewById(R.id.myrelease_item_time)).setText(vo.getTime());
		((TextView) view.findViewById(R.id.myrelease_item_about)).setText(vo.getAbout());
		((TextView) view.findViewById(R.id.myrelease_item_count)).setText("浏览:" + vo.getLook()
				+ "  广告点击:" + vo.getLike());
		return view;
	}
}
