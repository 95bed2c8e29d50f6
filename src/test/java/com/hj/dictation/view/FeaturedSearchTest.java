/*
 * Tests three screens: the featured list inside the Dictation host, SearchActivity built from an
 * ACTION_SEARCH intent, and the ad strip of ProgramActivity. Rows are read through each
 * ListActivity adapter. Row taps are checked by the DictationDetail intent they start, whose extra
 * carries the ItemDetail. Checks that follow a load poll with TestSupport.waitFor for a row count
 * or a view state.
 */
package com.hj.dictation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.dictation.TestSupport;
import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation_cet.R;
import com.hj.utils.Const;
import com.hj.utils.DateUtil;
import com.hj.utils.PrefsUtil;
import com.umeng.xp.view.ExchangeViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

/** 精选列表 (5)、搜索 (17)、节目页广告关闭 (6)。 */
@RunWith(RobolectricTestRunner.class)
public class FeaturedSearchTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Returns the row count, or -1 while no adapter is set, so waitFor can poll before the first
	 * load without a NullPointerException.
	 */
	static int count(ListActivity screen) {
		return screen.getListAdapter() == null ? -1 : screen.getListAdapter().getCount();
	}

	/**
	 * Assumes the row holds an ItemDetail, as rows of the hot list and of search results do.
	 */
	static String id(ListActivity screen, int position) {
		return ((ItemDetail) screen.getListAdapter().getItem(position)).getId();
	}

	/** 点第 position 行, 返回它打开的 DictationDetail 所带的听力 */
	static ItemDetail tap(ListActivity screen, int position) {
		ListView list = screen.getListView();
		// The row view is built through getView and handed to performItemClick, which runs the
		// list's click listener. The intent the click started is then taken from the shadow
		// activity and must target DictationDetail.
		list.performItemClick(screen.getListAdapter().getView(position, null, list), position, position);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(DictationDetail.class.getName(), next.getComponent().getClassName());
		return (ItemDetail) next.getSerializableExtra(Const.BUNDLE_ITEM_DETAIL);
	}

	@Test
	public void featuredListPagesAndOpensAListen() throws Exception {
		Activity dictation = TestSupport.startDictation().get();
		// The featured tab must be clicked before the "hotlist" child is looked up.
		dictation.findViewById(R.id.tv_launch_tab_featured).performClick();
		final ListActivity hot = (ListActivity) TestSupport.child(dictation, "hotlist");
		TestSupport.waitFor("first page", () -> count(hot) == 10);
		String firstOfPage1 = id(hot, 0);
		((Button) ReflectionHelpers.getField(hot, "btn_getMore")).performClick();
		// 共 14 条: 第二页不足 10 条, "更多"去掉
		TestSupport.waitFor("second page", () -> count(hot) == 14);
		// Rows 10 to 13 come from the second page, and none of them equals page 1's first row, so
		// the second request did not return page 1 again.
		for (int i = 10; i < 14; i++) {
			assertNotEquals(firstOfPage1, id(hot, i));
		}
		assertEquals(0, hot.getListView().getFooterViewsCount());
		// The listen passed to the detail screen is the tapped row's own listen.
		assertEquals(id(hot, 12), tap(hot, 12).getId());
	}

	private static SearchActivity search(String words) {
		// The query goes in SearchManager.QUERY on an ACTION_SEARCH intent, the way the platform
		// delivers a search.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, words);
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	@Test
	public void searchFindsByTitleWordInTheDetailsLanguageAndLevel() throws Exception {
		final SearchActivity all = search("Weather");
		// With the search settings left as reset, this keyword matches two listens.
		TestSupport.waitFor("every language", () -> count(all) == 2);
		// 再次搜索开新的结果页 (singleTop 会把新关键字交给没有 onNewIntent 的旧页)
		assertEquals(ActivityInfo.LAUNCH_MULTIPLE, all.getPackageManager().getActivityInfo(all.getComponentName(), 0).launchMode);
		assertEquals("Weather", ((TextView) all.findViewById(R.id.tv_search_keywords)).getText().toString());
		assertEquals(0, all.getListView().getFooterViewsCount());

		// 从日语 2 级听力的详细页发起的搜索
		Const.SEARCH_LANG = 1;
		Const.SEARCH_LEVEL = "2";
		// SEARCH_LANG and SEARCH_LEVEL are static fields that are read when the search page is
		// built, so they are set first. The one result opens listen 1027.
		final SearchActivity jp = search("weather");
		TestSupport.waitFor("japanese level 2", () -> count(jp) == 1);
		assertEquals("1027", tap(jp, 0).getId());
		// The private onSearchEnable flag must be true again once results are shown.
		assertTrue(ReflectionHelpers.<Boolean>getField(jp, "onSearchEnable"));
	}

	@Test
	public void searchWithNoMatchShowsEmptyView() throws Exception {
		final SearchActivity none = search("zeppelin");
		// With no match, the progress bar is gone, the list is hidden and only the empty view
		// shows.
		TestSupport.waitFor("empty view", () -> none.findViewById(R.id.ll_search_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.pb_search_getResult).getVisibility());
		assertEquals(View.GONE, none.getListView().getVisibility());
	}

	/**
	 * Returns true when the ad container has a direct TextView child whose text equals
	 * ExchangeViewManager.PLACEHOLDER_TEXT. Nested views are not searched.
	 */
	private static boolean hasAd(Activity programs) {
		ViewGroup ad = (ViewGroup) programs.findViewById(R.id.ll_adContent);
		for (int i = 0; i < ad.getChildCount(); i++) {
			View v = ad.getChildAt(i);
			if (v instanceof TextView && ExchangeViewManager.PLACEHOLDER_TEXT.equals(((TextView) v).getText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void closedAdStaysClosedForTheDay() throws Exception {
		Activity programs = TestSupport.child(TestSupport.startDictation().get(), "program");
		assertTrue(hasAd(programs));
		assertEquals(View.VISIBLE, programs.findViewById(R.id.ll_adContent).getVisibility());
		// Closing the ad hides its container and stores today's date as yyyyMMdd in prefs.
		programs.findViewById(R.id.iv_closeAd).performClick();
		assertEquals(View.GONE, programs.findViewById(R.id.ll_adContent).getVisibility());
		assertEquals(DateUtil.getFormatDateString(new Date(), "yyyyMMdd"), PrefsUtil.getAdDate(programs));

		// A new ProgramActivity built on the same day must not show the placeholder.
		Activity later = Robolectric.buildActivity(ProgramActivity.class).setup().get();
		assertTrue(!hasAd(later));
	}
}
