/*
 * Creates an article from a title, a link, an optional introduction, a chosen ad and one of three
 * positions, then posts it to the server. Tapping the image opens AdManageActivity in select mode.
 * Its result code 2 supplies the ad image URL, which FinalBitmap displays, and the ad id. Confirm
 * validates title, image and link, posts the fields with the selected position, and finishes with
 * result code 2 when the reply's data is 2.
 */
package com.quavonor.wjcloud.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavonor.wjcloud.BaseActivity;
import com.quavonor.wjcloud.R;
import com.quavonor.wjcloud.utils.Constants;
import com.quavonor.wjcloud.utils.Util;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建文章
 * 
 */
public class AddArticleActivity extends BaseActivity {
	private EditText art_title;
	private EditText art_link;
	private EditText art_intro;
	private ImageView art_img;
	private TextView title_center;
	private TextView title_left;
	private TextView title_right;
	private Context context = this;
	private TextView add_art1;
	private TextView add_art2;
	private TextView add_art3;
	/**
	 * Selected position from 1 to 3, sent as text. It starts at 1, so position 1 is sent if no
	 * position button is tapped.
	 */
	private int index = 1;
	private ProgressDialog pro;
	private FinalHttp fh = new FinalHttp();
	/**
	 * Ad id returned by the selection screen, sent as ads_id.
	 */
	private String id;
	/**
	 * Ad image URL from the selection screen. While it is null, no ad has been picked, and
	 * submission is blocked.
	 */
	private String image;
	/**
	 * Loads the picked ad's image from its URL into art_img.
	 */
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addarticle);
		fb = FinalBitmap.create(context);
		initView();
		init();
	}

	private void initView() {
		art_title = (EditText) findViewById(R.id.art_title);
		art_link = (EditText) findViewById(R.id.password_l);
		art_intro = (EditText) findViewById(R.id.password_l3);
		art_img = (ImageView) findViewById(R.id.art_img);
		add_art1 = (TextView) findViewById(R.id.add_art1);
		add_art2 = (TextView) findViewById(R.id.add_art2);
		add_art3 = (TextView) findViewById(R.id.add_art3);
		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText("新增文章");
		title_left = (TextView) findViewById(R.id.title_left);
		title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		title_right = (TextView) findViewById(R.id.title_right);
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("确定");
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String advTitle = art_title.getText().toString();
				final String advUrl = art_link.getText().toString();
				// The checks run title, image, then link, and only the first failure is shown. The
				// introduction is optional and is sent as typed.
				if (advTitle.equals("")) {
					Toast.makeText(context, "标题不能为空", Toast.LENGTH_LONG).show();
				} else if (image == null) {
					Toast.makeText(context, "图片不能为空", Toast.LENGTH_LONG).show();
				} else if (advUrl.equals("")) {
					Toast.makeText(context, "链接不能为空", Toast.LENGTH_LONG).show();
				} else {
					AjaxParams ajax = new AjaxParams();
					ajax.put("uid", Constants.uid);
					ajax.put("title", advTitle);
					ajax.put("introduction", art_intro.getText().toString());
					ajax.put("links", advUrl);
					ajax.put("ads_id", id);
					ajax.put("position", index + "");
					System.out.println("" + ajax);
					pro = Util.ShowProgressDialog(context, "", "正在提交...",
							false);
					fh.post(Constants.url + "index.php/article/article_add",
							ajax, new AjaxCallBack<String>() {

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									// A network failure only dismisses the dialog and logs the
									// message, so the form stays filled for another try.
									pro.dismiss();
									System.out.println("error" + strMsg);
								}

								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									pro.dismiss();
									try {
										JSONObject json = new JSONObject(t);
										int data = json.optInt("data");
										// A data value of 2 is success. Any other value, or a
										// missing key read as 0, shows the parameter-error toast
										// and keeps the screen open.
										if (data == 2) {
											Toast.makeText(context, "发布成功",
													Toast.LENGTH_LONG).show();
											Intent intent = new Intent();
											setResult(2, intent);
											finish();
										} else {
											Toast.makeText(context,
													"发布失败，参数有误",
													Toast.LENGTH_LONG).show();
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

	/**
	 * Resets all three position buttons to their unselected backgrounds, so each click handler can
	 * then highlight only its own.
	 */
	private void clear() {
		add_art1.setBackgroundResource(R.drawable.a2);
		add_art2.setBackgroundResource(R.drawable.b2);
		add_art3.setBackgroundResource(R.drawable.c2);
	}

	private void init() {
		art_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AdManageActivity.class);
				intent.putExtra("isselect", true);
				// Request code 1 is not checked on return, because onActivityResult keys on the
				// result code instead.
				startActivityForResult(intent, 1);
			}
		});
		// 位置1
		add_art1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clear();
				add_art1.setBackgroundResource(R.drawable.a1);
				index = 1;

			}
		});
		// 位置2
		add_art2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clear();
				add_art2.setBackgroundResource(R.drawable.b1);
				index = 2;

			}
		});
		// 位置3
		add_art3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clear();
				add_art3.setBackgroundResource(R.drawable.c1);
				index = 3;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 is handled, so a cancelled selection keeps the previous image and id.
		switch (resultCode) {
		case 2:
			image = data.getStringExtra("image");
			id = data.getStringExtra("id");
			fb.display(art_img, image);
			break;

		}
	}
}
