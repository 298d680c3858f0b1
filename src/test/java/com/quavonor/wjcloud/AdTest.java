/*
 * Robolectric tests of the ad screens against ServerTest's server, run with native graphics so
 * that real JPEGs can be decoded and scaled. They cover listing ads with their images, deleting
 * only the checked ads, pick mode returning one ad to its caller, and adding an ad through the
 * gallery and then through the camera, each followed by a crop. Each test runs as uid "7". photo()
 * writes real JPEG files, assertSavedHalfOf() compares the saved upload file with the crop, and
 * MediaScanner answers the media-store call made for the camera's output file.
 */
package com.quavonor.wjcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavonor.wjcloud.activity.AdManageActivity;
import com.quavonor.wjcloud.activity.AddAdverActivity;
import com.quavonor.wjcloud.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes Bitmap compression, scaling and decoding work on real pixels, which
 * the size checks in assertSavedHalfOf rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdTest extends ServerTest {

	@Before
	public void signIn() {
		// Runs before each test, so every screen built here sees uid "7" in Constants.
		Constants.uid = "7";
	}

	private AdManageActivity adManage(Intent start) {
		// visible() attaches the window so the ListView lays out its rows and getChildAt can
		// return them. A null intent starts the plain list, without the "isselect" extra.
		return Robolectric.buildActivity(AdManageActivity.class, start).setup().visible().get();
	}

	@Test
	public void listShowsTheAdsWithTheirImages() throws Exception {
		ad("101", "tea");
		ad("102", "shoes");
		ListView list = list(adManage(null), R.id.ad_mana_ls, 2);
		assertEquals("广告名称:shoes", text(list.getChildAt(1), R.id.ad_item_title));
		assertEquals("广告链接地址:http://shoes.example/",
				text(list.getChildAt(1), R.id.ad_item_url));
		// Images arrive asynchronously, so each poll repopulates the rows. The wait passes once
		// the first row's ImageView holds a drawable.
		waitFor(() -> {
			shadowOf(list).populateItems();
			return ((ImageView) list.getChildAt(0).findViewById(R.id.ad_item_img)).getDrawable() != null;
		});
	}

	@Test
	public void deleteRemovesExactlyTheCheckedAds() throws Exception {
		ad("101", "tea");
		ad("102", "shoes");
		ad("103", "books");
		AdManageActivity manage = adManage(null);
		ListView list = list(manage, R.id.ad_mana_ls, 3);
		// The first tap on title_right2 is expected to show the row checkboxes. The second tap,
		// after rows 0 and 2 are checked, deletes them.
		manage.findViewById(R.id.title_right2).performClick();
		shadowOf(list).populateItems();
		((CheckBox) list.getChildAt(0).findViewById(R.id.cart_item_select)).setChecked(true);
		((CheckBox) list.getChildAt(2).findViewById(R.id.cart_item_select)).setChecked(true);
		manage.findViewById(R.id.title_right2).performClick();
		// Rows 0 and 2 were checked, so only ad 102 may remain, both in the list and on the
		// server.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("102", server.ads.get(0).get("id"));
		assertEquals(1, server.ads.size());

		// A second delete with nothing checked sends nothing and keeps the row.
		manage.findViewById(R.id.title_right2).performClick();
		manage.findViewById(R.id.title_right2).performClick();
		// No change is expected, so there is nothing to wait for: the test sleeps, then lets
		// pending work run before recounting the server's ads.
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals(1, server.ads.size());
		shadowOf(list).populateItems();
		assertEquals("广告名称:shoes", text(list.getChildAt(0), R.id.ad_item_title));
	}

	@Test
	public void pickModeReturnsTheTappedAd() throws Exception {
		ad("101", "tea");
		ad("102", "shoes");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AdManageActivity.class)
				.putExtra("isselect", true);
		AdManageActivity manage = adManage(start);
		ListView list = list(manage, R.id.ad_mana_ls, 2);
		// In pick mode, tapping row 1 finishes the screen at once with result code 2. The result
		// carries the ad's id and the server's upload path for 102.
		shadowOf(list).performItemClick(1);
		assertTrue(manage.isFinishing());
		assertEquals(2, shadowOf(manage).getResultCode());
		Intent result = shadowOf(manage).getResultIntent();
		assertEquals("http://localhost:" + server.port() + "/upload/102.jpg", result.getStringExtra("image"));
		assertEquals("102", result.getStringExtra("id"));
	}

	/** Writes a real JPEG of the given size and returns its file: URI. */
	private static Uri photo(File file, int width, int height) throws Exception {
		// The parent folder is made first, because neither the cache file's folder nor the camera
		// output's folder may exist yet.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), jpeg(width, height));
		return Uri.fromFile(file);
	}

	@Test
	public void addAdUploadsThePickedPhoto() throws Exception {
		ad("101", "shoes");
		AdManageActivity manage = adManage(null);
		// Waiting for the one seeded row first gives shown, whose count is checked again after the
		// reload.
		ListView shown = list(manage, R.id.ad_mana_ls, 1);
		manage.findViewById(R.id.title_right).performClick();
		IntentForResult open = shadowOf(manage).getNextStartedActivityForResult();
		AddAdverActivity add = Robolectric.buildActivity(AddAdverActivity.class, open.intent).setup().visible().get();
		// With every field empty the title toast comes first. Once title and link are typed, the
		// missing image is reported, so title is checked before image.
		add.findViewById(R.id.title_right).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.adv_title, "tea");
		type(add, R.id.adv_url, "http://tea.example/");
		add.findViewById(R.id.title_right).performClick();
		assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());

		// The gallery hands back a picture, then the crop hands back its cropped file.
		add.findViewById(R.id.adv_img).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_pick_photo).performClick();
		IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri picked = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"), 400, 300);
		// The gallery returns a 400 by 300 picture. The app must then start a crop on exactly that
		// URI.
		shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		// A crop result without data arrives first. The cropped file is written only after it, so
		// the image shown and saved must come from the second result.
		shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, null);
		Uri cropped = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped.jpg"), 200, 160);
		shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(cropped));
		assertNotNull(((ImageView) add.findViewById(R.id.adv_img)).getDrawable());
		// The saved upload file is expected to be the 200 by 160 crop halved, giving 100 by 80.
		assertSavedHalfOf(cropped);

		// With the server unreachable, the dialog closes and the failure is shown.
		String url = Constants.url;
		// Nothing listens on port 1, so the upload fails, and the test checks that the progress
		// dialog is closed and the network-error toast shown.
		Constants.url = "http://localhost:1/";
		add.findViewById(R.id.title_right).performClick();
		waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Constants.url = url;

		add.findViewById(R.id.title_right).performClick();
		waitFor(add::isFinishing);
		// Index 1, because ad 101 was seeded first and the new ad is appended after it.
		Map<String, String> ad = server.ads.get(1);
		assertEquals("tea", ad.get("ads_name"));
		assertEquals("http://tea.example/", ad.get("ads_link"));
		assertTrue(server.images.containsKey(ad.get("ads_image")));
		// Hands AddAdverActivity's result back to the list screen, which then reloads its ads.
		shadowOf(manage).receiveResult(open.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// The list view hears at once that the reload cleared its rows.
		assertEquals(shown.getAdapter().getCount(), shown.getCount());
		// After the reload the list holds both ads, with the new one second.
		ListView list = list(manage, R.id.ad_mana_ls, 2);
		assertEquals("广告名称:tea", text(list.getChildAt(1), R.id.ad_item_title));
	}

	/** Checks that the file the app saved for upload is the cropped picture halved. */
	private static void assertSavedHalfOf(Uri cropped) throws Exception {
		// getBitmap decodes the cropped file at full size. The file at cameraPath plus iconHead
		// must be half of it in each dimension, using integer division.
		Bitmap crop = MediaStore.Images.Media.getBitmap(RuntimeEnvironment.getApplication()
				.getContentResolver(), cropped);
		try (FileInputStream in = new FileInputStream(Constants.cameraPath + Constants.iconHead)) {
			Bitmap saved = BitmapFactory.decodeStream(in);
			assertEquals(crop.getWidth() / 2, saved.getWidth());
			assertEquals(crop.getHeight() / 2, saved.getHeight());
		}
	}

	/** The phone's media scanner, which Android asks for a camera's file: output under target 30. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call with a bundle whose EXTRA_STREAM is a file: URI for the given path, so
		 * the caller gets a URI for that same file.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The other operations do nothing and return null or 0.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void takenPhotoIsHalvedAndSaved() throws Exception {
		// Registers MediaScanner under the media-store authority before the activity starts, so
		// that the call made in the camera step is answered.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		AddAdverActivity add = Robolectric.buildActivity(AddAdverActivity.class).setup().visible().get();
		add.findViewById(R.id.adv_img).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		// The camera writes its photo to the URI it was given and returns no data; the crop
		// writes back over it and returns no intent.
		IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		// EXTRA_OUTPUT names the file the app expects the camera to write. The test writes a 300
		// by 200 JPEG there itself and returns no data.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(output.getPath()), 300, 200);
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(output, crop.intent.getData());
		// The crop rewrites the same file at 240 by 120, so the saved upload must be 120 by 60.
		// That shows it was read after the crop, not from the camera shot.
		photo(new File(output.getPath()), 240, 120);
		shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertSavedHalfOf(output);
	}
}
