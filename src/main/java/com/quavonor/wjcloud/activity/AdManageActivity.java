/*
 * Lists the current user's ads, fetched from the server, with image, name and link per row. The
 * add button opens a screen for a result, and any result code 2 clears and reloads the list. A
 * second header button toggles delete mode: the first tap shows checkboxes, the next hides them
 * and, if rows were checked, posts their ids and drops those rows on success. When started with
 * "isselect" true, tapping a row returns that ad to the caller instead. The activity and its inner
 * adapter share the mode flag and the two checked-row lists.
 */
package com.quavonor.wjcloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavonor.wjcloud.BaseActivity;
import com.quavonor.wjcloud.R;
import com.quavonor.wjcloud.bean.MyadVo;
import com.quavonor.wjcloud.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告管理
 * 
 */
public class AdManageActivity extends BaseActivity {
	private Context context = this;
	private ListView ad_mana_ls;
	private MyadvAdapter adapter;
	private FinalHttp fh = new FinalHttp();
	private List<MyadVo> ls = new ArrayList<MyadVo>();
	private TextView title_center;
	private View title_left, title_right, title_right2;
	/**
	 * Read from the intent extra; while false, row taps do nothing.
	 */
	private boolean isselect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_manage);
		isselect = getIntent().getBooleanExtra("isselect", false);
		initView();
		init();
	}

	private void initView() {
		ad_mana_ls = (ListView) findViewById(R.id.ad_mana_ls);
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("广告管理");
		title_left = findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_right = findViewById(R.id.title_right);
		title_right.setVisibility(View.VISIBLE);
		title_right.setBackgroundResource(R.drawable.add);
		title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(
						new Intent(context, AddAdverActivity.class), 1);
			}
		});

		title_right2 = findViewById(R.id.title_right2);
		title_right2.setVisibility(View.VISIBLE);
		title_right2.setBackgroundResource(R.drawable.recovery222);
		title_right2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is only filled in init, which also creates the adapter, so a non-empty
				// list means adapter is set.
				if (ls.size() != 0) {
					// Entering delete mode; notifying re-runs getView so each row shows its
					// checkbox.
					if (index == 0) {
						index = 1;
						adapter.notifyDataSetChanged();
					} else {
						index = 0;
						adapter.notifyDataSetChanged();
						// Leaving delete mode with nothing checked only hides the checkboxes; no
						// request is sent.
						if (deletels.size() != 0) {
							StringBuffer sb = new StringBuffer();
							// Example: checked ids "5", "9", "12" become "5,9,12", posted as
							// parameter "id".
							for (int i = 0; i < deletels.size(); i++) {
								if (i == 0) {
									sb.append(deletels.get(i));
								} else {
									sb.append("," + deletels.get(i));
								}
							}
							String newStr = sb.toString();
							System.out.println(newStr);
							AjaxParams aj = new AjaxParams();
							aj.put("id", newStr);
							fh.post(Constants.url
									+ "index.php/ads/and_ads_del", aj,
									new AjaxCallBack<String>() {
										@Override
										public void onSuccess(String t) {
											super.onSuccess(t);

											System.out.println(t);

											// The reply body is only printed; on any successful
											// response the checked rows are removed, highest
											// position first, and the checked lists emptied.
											Collections.sort(deletels2, Collections.reverseOrder());
											// Example: checked positions [1, 3] sort to [3, 1].
											// Removing index 3 first leaves index 1 on the same
											// row, whereas removing 1 first would shift the old
											// row 3 to index 2.
											for (int i = 0; i < deletels2.size(); i++) {
												// The int cast selects List.remove(int index); an
												// Integer argument would call remove(Object) and
												// search for an equal element.
												ls.remove((int) deletels2
														.get(i));
											}
											deletels.clear();
											deletels2.clear();
											index = 0;
											adapter.notifyDataSetChanged();
										}

									});

						}
					}
				}
			}
		});

		ad_mana_ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isselect) {
					Intent intent = new Intent();
					intent.putExtra("image", ls.get(position).getAds_image());
					intent.putExtra("id", ls.get(position).getId());
					// Hands the tapped ad's image URL and id back under result code 2 and closes.
					setResult(2, intent);
					finish();
				}
			}
		});
	}

	/**
	 * Expects a top-level JSON array; each element becomes an ad whose missing keys read as empty
	 * strings via optString. Results are appended to ls, so a reload must clear the list first.
	 * The adapter is created on the first successful load and only notified after that.
	 */
	private void init() {
		// url/index.php/ads/ads_list/{uid}
		fh.get(Constants.url + "index.php/ads/ads_list/" + Constants.uid,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						System.out.println(t);
						try {
							JSONArray json = new JSONArray(t);
							for (int i = 0; i < json.length(); i++) {
								JSONObject json1 = json.getJSONObject(i);
								MyadVo ad = new MyadVo();
								ad.setId(json1.optString("id"));
								ad.setAds_name(json1.optString("ads_name"));
								ad.setAds_image(json1.optString("ads_image"));
								ad.setAds_link(json1.optString("ads_link"));
								ls.add(ad);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = new MyadvAdapter(context, ls);
								ad_mana_ls.setAdapter(adapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * 0 means normal mode and 1 means delete mode; getView reads it to show or hide each row's
	 * checkbox.
	 */
	private int index = 0;
	/**
	 * Ids of checked rows in the order they were checked; they are joined into the delete request.
	 */
	private List<String> deletels = new ArrayList<String>();
	/**
	 * List positions of the same checked rows, used to remove them locally once the delete
	 * succeeds.
	 */
	private List<Integer> deletels2 = new ArrayList<Integer>();

	class MyadvAdapter extends BaseAdapter {
		/**
		 * The same list object as the activity's ls, so additions and removals there appear after
		 * a notify.
		 */
		private List<MyadVo> ls;
		private Context context;
		private TextView ad_item_title;
		private TextView ad_item_url;
		private ImageView ad_item_img;
		private CheckBox cart_item_select;

		private FinalBitmap fb;

		public MyadvAdapter(Context context, List<MyadVo> ls) {
			this.context = context;
			this.ls = ls;
			// Loads each row's image from its URL into the row's ImageView.
			fb = FinalBitmap.create(context);
		}

		@Override
		public int getCount() {

			return ls.size();
		}

		@Override
		public Object getItem(int position) {
			return ls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.ad_item,
					null);
			ad_item_title = (TextView) view.findViewById(R.id.ad_item_title);
			ad_item_url = (TextView) view.findViewById(R.id.ad_item_url);
			ad_item_img = (ImageView) view.findViewById(R.id.ad_item_img);

			fb.display(ad_item_img, ls.get(position).getAds_image());

			ad_item_title.setText("广告名称:" + ls.get(position).getAds_name());
			ad_item_url.setText("广告链接地址:" + ls.get(position).getAds_link());

			cart_item_select = (CheckBox) view
					.findViewById(R.id.cart_item_select);
			if (index == 1) {
				cart_item_select.setVisibility(View.VISIBLE);
			} else {
				cart_item_select.setVisibility(View.GONE);
			}
			cart_item_select
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking records the row's id and position. Unchecking removes the
							// first equal id and, through Integer.valueOf, the position as a value
							// rather than as an index.
							if (isChecked) {
								deletels.add(ls.get(position).getId());
								deletels2.add(position);
							} else {
								deletels.remove(ls.get(position).getId());
								deletels2.remove(Integer.valueOf(position));
							}
						}

					});

			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked. The list is cleared and the empty state shown before
		// init appends a fresh copy, so rows are not duplicated.
		if (resultCode == 2) {
			ls.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			init();
		}
	}

}
