/*
 * Lets the user pick an ad image by camera or gallery, crop it, and submit it with a title and a
 * link. Tapping the image opens a popup that starts a capture or a pick. onActivityResult then
 * starts a crop, and when the crop returns it decodes, halves, previews, compresses and saves the
 * bitmap. Confirm needs a title and a non-null smallBitmap; it uploads the saved file, then posts
 * the ad with the returned image path. When the reply's data is 2, it hands a MyadVo back with
 * result code 2. The tempName preference carries the camera file name across these steps.
 */
package com.quavonor.wjcloud.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavonor.wjcloud.BaseActivity;
import com.quavonor.wjcloud.R;
import com.quavonor.wjcloud.bean.MyadVo;
import com.quavonor.wjcloud.utils.BitMapUtil;
import com.quavonor.wjcloud.utils.Constants;
import com.quavonor.wjcloud.utils.FileUtil;
import com.quavonor.wjcloud.utils.ImageTools;
import com.quavonor.wjcloud.utils.Util;
import com.quavonor.wjcloud.weight.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAdverActivity extends BaseActivity {
    private EditText adv_title;
    private ImageView adv_img;
    private EditText adv_url;

    private TextView title_center;
    private TextView title_left;
    private TextView title_right;
    /**
     * Reference to this activity for toasts and the progress dialog. Inside the anonymous
     * callbacks, this would mean the callback instead.
     */
    private Context context = this;
    private String iconPath;
    /**
     * One client shared by the image upload and by the ad post that follows it.
     */
    private FinalHttp fh = new FinalHttp();

    /**
     * Full-size decode of the crop result, recycled as soon as the halved copy exists.
     */
    private Bitmap photo;
    /**
     * Halved and then compressed copy of the crop. Its being non-null is what the confirm button
     * checks before uploading, and a live one is recycled when a new selection starts.
     */
    private Bitmap smallBitmap;
    private BitmapDrawable bitMapdrawable;
    /**
     * Divides both sides after cropping. For example, a 2000x2000 crop becomes 1000x1000, and an
     * odd width of 1001 becomes 500 by integer division.
     */
    private static final int SCALE = 2;// 照片缩小比例
    /**
     * CROP_TAKE is the camera capture and CROP_PICTURE the gallery pick, and each leads on to a
     * crop. TAKE and PICTURE are the crop requests for those two sources, and each selects how the
     * cropped result is read back.
     */
    private static final int CROP_TAKE = 2;
    private static final int CROP_PICTURE = 3;
    private static final int TAKE = 4;
    private static final int PICTURE = 5;

    private SelectPicPopupWindow menuWindow;
    /**
     * Shown during the image upload and dismissed when that upload ends either way, before the ad
     * post starts.
     */
    private ProgressDialog pro;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_adv);
        initView();
        init();
    }

    private void init() {

    }

    private void initView() {
        adv_title = (EditText) findViewById(R.id.adv_title);
        adv_img = (ImageView) findViewById(R.id.adv_img);
        adv_url = (EditText) findViewById(R.id.adv_url);
        // 选择广告图片
        adv_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(AddAdverActivity.this, itemsOnClick);
                // 显示窗口
                menuWindow.showAtLocation((View) AddAdverActivity.this.findViewById(R.id.main), Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
            }
        });
        title_center = (TextView) findViewById(R.id.title_center);
        title_center.setText("新增广告");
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
                // The checks run title first, then image, and only the first failure is shown. The
                // link may be empty.
                final String advTitle = adv_title.getText().toString();
                final String advUrl = adv_url.getText().toString();
                if (advTitle.equals("")) {
                    Toast.makeText(context, "标题不能为空", Toast.LENGTH_LONG).show();
                } else if (smallBitmap == null) {
                    Toast.makeText(context, "图片不能为空", Toast.LENGTH_LONG).show();
                } else {
                    AjaxParams params = new AjaxParams();
                    try {
                        // The image goes up as a file read from this path, not as the in-memory
                        // smallBitmap, so the server receives whatever file is there. A
                        // FileNotFoundException is only printed, and the post still goes ahead.
                        params.put("adimage", new File(Constants.cameraPath + Constants.iconHead));

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    pro = Util.ShowProgressDialog(context, "", "正在提交...", false);
                    fh.post(Constants.url + "index.php/ads/upload_img",
                            params, new AjaxCallBack<String>() {
                                // Server path of the uploaded image, kept on this callback so the
                                // nested ad-post callback can build the returned MyadVo from it.
                                private String imagePath;

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    pro.dismiss();
                                    Toast.makeText(context, "网络错误", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onSuccess(String t) {
                                    super.onSuccess(t);
                                    pro.dismiss();
                                    // Drops the first and last character of the reply, so a
                                    // 12-character body yields its middle 10. A body shorter than
                                    // two characters makes substring throw.
                                    imagePath = t.substring(1, t.length() - 1);
                                    AjaxParams params = new AjaxParams();
                                    // The second request ties the uploaded image path to the
                                    // current uid, with the title and link captured when confirm
                                    // was pressed.
                                    params.put("uid", Constants.uid);
                                    params.put("ads_name", advTitle);
                                    params.put("ads_image", imagePath);
                                    params.put("ads_link", advUrl);
                                    fh.post(
                                            Constants.url + "index.php/ads/ads_add",
                                            params, new AjaxCallBack<String>() {

                                                @Override
                                                public void onSuccess(String t) {
                                                    super.onSuccess(t);
                                                    try {
                                                        JSONObject json = new JSONObject(t);
                                                        int data = json.optInt("data");
                                                        // A data value of 2 means the ad was stored. Any
                                                        // other value, including a missing key that optInt
                                                        // reads as 0, shows a failure toast and keeps the
                                                        // screen open.
                                                        if (data == 2) {
                                                            Toast.makeText(context, "上传成功", Toast.LENGTH_LONG).show();
                                                            MyadVo ad = new MyadVo();
                                                            ad.setAds_name(advTitle);
                                                            // The returned ad gets an absolute image address
                                                            // built from a fixed host prefix plus the server
                                                            // path, so the caller can load it directly.
                                                            ad.setAds_image("http://adcloud.example/"+imagePath);
                                                            ad.setAds_link(advUrl);
                                                            Intent intent = new Intent();
                                                            intent.putExtra("ad", ad);
                                                            // Result code 2 with the ad extra is what the
                                                            // calling screen receives. putExtra only accepts
                                                            // MyadVo because it is Serializable or Parcelable.
                                                            setResult(2, intent);
                                                            finish();
                                                        } else {
                                                            Toast.makeText(context, "上传失败", Toast.LENGTH_LONG).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }

                                            });
                                }

                            });
                }
            }
        });
    }

    /**
     * Handles the popup buttons: it closes the popup, frees the previous image and starts the
     * chosen source. Any other view id only closes the popup.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            menuWindow.dismiss();

            // Only a present, still-live bitmap is recycled, so the first selection with nothing
            // picked passes through.
            if (smallBitmap != null && !smallBitmap.isRecycled()) {
                smallBitmap.recycle();
            }
            iconPath = null;
            switch (v.getId()) {
                case R.id.btn_take_photo: {
                    /** 拍照 */
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Removes the file from the last capture, named in the temp preferences,
                    // before a new name is recorded.
                    SharedPreferences mySharedPreferences1 = getSharedPreferences("temp",
                            Context.MODE_PRIVATE);
                    ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory()
                            .getAbsolutePath(), mySharedPreferences1.getString("tempName", ""));
                    // The millisecond-timestamp .jpg name is committed synchronously. The
                    // CROP_TAKE and TAKE branches read it back when the camera or crop returns no
                    // usable data.
                    String fileName = System.currentTimeMillis() + ".jpg";
                    SharedPreferences.Editor editor = mySharedPreferences1.edit();
                    editor.putString("tempName", fileName);
                    editor.commit();
                    Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 将拍取的照片保存到指定URI
                    // Starts the capture under CROP_TAKE, so the crop step follows in
                    // onActivityResult.
                    startActivityForResult(intent, CROP_TAKE);

                    break;
                }
                case R.id.btn_pick_photo: {
                    /** 从相册中选择 */
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Picks any image from external media. The chosen URI returns in the result
                    // Intent under CROP_PICTURE.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, CROP_PICTURE);

                    break;
                }

                default:
                    break;
            }

        }
    };

    /**
     * Launches the system crop action on uri at the requested output size. For TAKE, the crop
     * writes back to the same URI, so that branch can reread the captured file. For other codes,
     * no inline bitmap is requested, and the result is read from the returned Intent's data URI.
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        if (requestCode == TAKE) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else
            intent.putExtra("return-data", false);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled step leaves the current image and file as they were.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Dispatch happens in two stages: capture and pick results start a 2000x2000 crop, and
        // crop results are decoded and stored.
        switch (requestCode) {
            // 如果是直接从相册获取
            case CROP_PICTURE:
                Uri uri;
                // Gallery results normally carry the URI in data. The stored camera file name is
                // the fallback when data is null.
                if (data != null) {
                    uri = data.getData();

                } else {
                    SharedPreferences mySharedPreferences = getSharedPreferences("temp",
                            Context.MODE_PRIVATE);
                    String fileName = mySharedPreferences.getString("tempName", "");
                    uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));

                }
                cropImage(uri, 2000, 2000, PICTURE);

                break;
            // 如果是调用相机拍照时
            case CROP_TAKE:
                Uri uri2;
                // A camera given EXTRA_OUTPUT may return null data, and then the file named in the
                // temp preferences is used. When data is present, its URI is taken instead.
                if (data != null) {
                    uri2 = data.getData();
                    System.out.println("Data");
                } else {
                    SharedPreferences mySharedPreferences = getSharedPreferences("temp",
                            Context.MODE_PRIVATE);
                    String fileName = mySharedPreferences.getString("tempName", "");
                    uri2 = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
                }

                cropImage(uri2, 2000, 2000, TAKE);

                break;
            // 取得裁剪后的图片
            case PICTURE:
                ContentResolver pictureResolver = getContentResolver();
                // A null result Intent or a missing URI leaves the current image and saved file
                // untouched.
                Uri pictureUri = data == null ? null : data.getData();
                if (pictureUri != null) {
                    try {
                        photo = MediaStore.Images.Media.getBitmap(pictureResolver, pictureUri);
                        if (photo != null) {
                            // A half-size copy is kept, and the full decode is freed at once to
                            // limit memory held by two large bitmaps.
                            smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / SCALE, photo.getHeight() / SCALE);
                            photo.recycle();

                            // 将处理过的图片显示在界面上，并保存到本地

                            bitMapdrawable = new BitmapDrawable(BitMapUtil.toRoundCorner(smallBitmap, Constants.headRound));
                            adv_img.setImageDrawable(bitMapdrawable);
                            // The order matters here. The rounded preview is built from the
                            // uncompressed bitmap, and only then is smallBitmap replaced by the
                            // compressImage result that saveFile writes for the later upload.
                            smallBitmap = BitMapUtil.compressImage(smallBitmap);
                            FileUtil.saveFile(smallBitmap, Constants.iconHead);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case TAKE:
                 /* 拿到图片的URI */

                ContentResolver resolver = getContentResolver();

                try {
                    Uri originalUri;
                    // A non-blank action string is parsed as the cropped image's URI. Otherwise,
                    // the crop wrote over the captured file, whose name comes from the temp
                    // preferences.
                    if (data != null && data.getAction() != null && !data.getAction().trim().equals("")) {
                        originalUri = Uri.parse(data.getAction());
                    } else {
                        SharedPreferences mySharedPreferences = getSharedPreferences("temp",
                                Context.MODE_PRIVATE);
                        String fileName = mySharedPreferences.getString("tempName", "");
                        originalUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
                    }
                    photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                    if (photo != null) {
                        // These are the same decode, halve, preview, compress and save steps as in
                        // the PICTURE branch.
                        smallBitmap = ImageTools.zoomBitmap(photo, photo.getWidth() / SCALE, photo.getHeight() / SCALE);
                        photo.recycle();

                        // 将处理过的图片显示在界面上，并保存到本地

                        bitMapdrawable = new BitmapDrawable(BitMapUtil.toRoundCorner(smallBitmap, Constants.headRound));
                        adv_img.setImageDrawable(bitMapdrawable);
                        smallBitmap = BitMapUtil.compressImage(smallBitmap);
                        FileUtil.saveFile(smallBitmap, Constants.iconHead);

                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                break;
        }

        // The superclass is notified after handling. Cancelled results return earlier and skip
        // this call.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
