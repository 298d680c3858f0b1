/*
 * Robolectric tests of the article screens against ServerTest's server. They cover the user's
 * release list and opening one article, adding an article with a picked ad and position, and the
 * statistics totals. Each test runs as uid "7". article() seeds server articles, some owned by uid
 * 8, so the tests can show those are neither listed nor counted.
 */
package com.quavonor.wjcloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quavonor.wjcloud.activity.AdManageActivity;
import com.quavonor.wjcloud.activity.AddArticleActivity;
import com.quavonor.wjcloud.activity.ArticleDetailActivity;
import com.quavonor.wjcloud.activity.MyRelease;
import com.quavonor.wjcloud.activity.StatisticsActivity;
import com.quavonor.wjcloud.utils.Constants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class ArticleTest extends ServerTest {

	@Before
	public void signIn() {
		Constants.uid = "7";
	}

	/**
	 * Adds one server-side article with a fixed creation time and an introduction built from the
	 * title. look and click are kept as strings.
	 */
	private void article(String id, String uid, String title, String look, String click) {
		server.articles.add(new HashMap<>(Map.of("id", id, "uid", uid, "title", title, "look", look,
				"ads_click", click, "create_time", "2026-12-01 10:00:00", "introduction", "关于" + title)));
	}

	@Test
	public void myReleasesListsTheArticlesAndOpensOne() throws Exception {
		article("31", "7", "春茶上市", "12", "3");
		article("32", "8", "别人的文章", "1", "1");
		MyRelease release = Robolectric.buildActivity(MyRelease.class).setup().visible().get();
		// Only article 31 belongs to uid 7, so exactly one row is expected.
		ListView list = list(release, R.id.myrelease_ls, 1);
		View row = list.getChildAt(0);
		assertEquals("春茶上市", text(row, R.id.myrelease_item_title));
		assertEquals("2026-12-01 10:00:00", text(row, R.id.myrelease_item_time));
		assertEquals("关于春茶上市", text(row, R.id.myrelease_item_about));
		// Looks and ad clicks share one line, taken from "look" and "ads_click" of article 31.
		assertEquals("浏览:12  广告点击:3", text(row, R.id.myrelease_item_count));

		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(release).getNextStartedActivity();
		ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, open).setup().get();
		// The detail screen is built from the intent the list started, so its id, title and about
		// extras come straight from the tapped row.
		assertEquals("31", open.getStringExtra("id"));
		assertEquals("春茶上市", text(detail, R.id.detail_title));
		assertEquals("关于春茶上市", text(detail, R.id.detail_about));
	}

	@Test
	public void addArticleCarriesThePickedAdAndPosition() throws Exception {
		ad("5", "tea");
		article("31", "7", "春茶上市", "12", "3");
		MyRelease release = Robolectric.buildActivity(MyRelease.class).setup().visible().get();
		ListView shown = list(release, R.id.myrelease_ls, 1);
		release.findViewById(R.id.title_right).performClick();
		IntentForResult openAdd = shadowOf(release).getNextStartedActivityForResult();
		AddArticleActivity add = Robolectric.buildActivity(AddArticleActivity.class, openAdd.intent).setup().get();
		add.findViewById(R.id.title_right).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.art_title, "新品推荐");
		add.findViewById(R.id.title_right).performClick();
		assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.art_img).performClick();
		IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		AdManageActivity ads = Robolectric.buildActivity(AdManageActivity.class, pick.intent).setup().visible().get();
		// Tapping the one ad in pick mode finishes AdManageActivity with a result, which is fed
		// back to the add screen as if it had returned.
		shadowOf(list(ads, R.id.ad_mana_ls, 1)).performItemClick(0);
		shadowOf(add).receiveResult(pick.intent, shadowOf(ads).getResultCode(), shadowOf(ads).getResultIntent());
		add.findViewById(R.id.title_right).performClick();
		// The ad now fills the image check, so the missing link is the next toast.
		assertEquals("链接不能为空", ShadowToast.getTextOfLatestToast());

		type(add, R.id.password_l, "http://article.example/1");
		type(add, R.id.password_l3, "今年的新茶");
		// add_art3 picks the third position, which reaches the server as position "3".
		add.findViewById(R.id.add_art3).performClick();
		add.findViewById(R.id.title_right).performClick();
		waitFor(add::isFinishing);
		// Index 1, because article 31 was seeded first.
		Map<String, String> article = server.articles.get(1);
		assertEquals("5", article.get("ads_id"));
		assertEquals("3", article.get("position"));
		assertEquals("http://article.example/1", article.get("links"));
		assertEquals("今年的新茶", article.get("introduction"));

		// Only the result code is passed back, and the release list reloads on it.
		shadowOf(release).receiveResult(openAdd.intent, shadowOf(add).getResultCode(), null);
		// The list view hears at once that the reload cleared its rows.
		assertEquals(shown.getAdapter().getCount(), shown.getCount());
		assertEquals("新品推荐", text(list(release, R.id.myrelease_ls, 2).getChildAt(1), R.id.myrelease_item_title));
	}

	@Test
	public void statisticsAddsUpTheUsersArticles() throws Exception {
		article("31", "7", "春茶上市", "12", "3");
		article("32", "7", "新品推荐", "30", "4");
		article("33", "8", "别人的文章", "100", "100");
		StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		// Article 33 belongs to uid 8 and is left out, so the totals are 12 + 30 = 42 looks and 3
		// + 4 = 7 clicks over 2 articles.
		waitFor(() -> text(statistics, R.id.statistics_count).equals("文章数:2"));
		assertEquals("总浏览量:42", text(statistics, R.id.statistics_look));
		assertEquals("广告总点击:7", text(statistics, R.id.statistics_click));
	}
}
