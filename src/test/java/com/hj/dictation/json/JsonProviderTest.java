/*
 * Checks that JsonProvider reads server replies into ItemDetail, Program and History lists, and
 * that a reply that is not a JSON array, or a 404, gives an empty list instead of throwing. It
 * also checks that DBManager stores listens and returns them by ID. Each test first calls
 * TestSupport.reset.
 */
package com.hj.dictation.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hj.dictation.TestSupport;
import com.hj.dictation.bean.History;
import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.bean.Program;
import com.hj.dictation.db.DBManager;
import com.hj.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 服务器替身的 JSON 读成对象, 坏的应答得空列表; 已下载听写在数据库里的存取。 */
@RunWith(RobolectricTestRunner.class)
public class JsonProviderTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	/**
	 * Builds a request map from alternating key and value arguments. For example, params("ID",
	 * "1001") gives {ID=1001} and params() gives an empty map. An odd argument count reads past
	 * the array and throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2)
			map.put(keyValues[i], keyValues[i + 1]);
		return map;
	}

	@Test
	public void serverRepliesAreReadAndBadRepliesGiveEmptyLists() {
		// A detail request for ID 1001 must yield exactly one item, and each field must match the
		// reply text as written.
		List<ItemDetail> one = JsonProvider.getItemData(Const.GET_LISTEN_DETAIL, params("ID", "1001"));
		assertEquals(1, one.size());
		ItemDetail item = one.get(0);
		assertEquals("1001", item.getId());
		assertEquals("101", item.MenuID);
		assertEquals("每日英语新闻 第1期", item.getcTitle());
		assertEquals("Volcano Wakes Up Near Naples", item.getsTitle());
		assertEquals("107", item.getDuration());
		// The release date stays the raw reply string and is not parsed.
		assertEquals("/Date(1330560000000)/", item.getReleaseDate());
		assertEquals("http://listen.example/files/sample.mp3", item.getAudioUrl());
		assertEquals("en", item.getLang());
		assertEquals("1", item.getListenLevel());

		// The menu list is requested for level 1, and every returned program must carry that
		// level, not just the first.
		List<Program> programs = JsonProvider.getProgramData(Const.GET_MENU_LIST,
				params("Lang", "en", "level", "1", "page", "1"));
		assertTrue(programs.size() > 0);
		assertEquals("101", programs.get(0).getId());
		assertEquals("English Daily News", programs.get(0).getName());
		assertEquals("http://listen.example/files/logo.png", programs.get(0).getLogo());
		for (Program p : programs)
			assertEquals("1", p.getLevel());

		// Page 1 of a test user's history holds exactly ten entries, and the first is article 1011
		// with score 72.
		List<History> history = JsonProvider.getHistoryData(Const.GET_USER_LISTEN_LIST,
				params("userID", "alice", "page", "1"));
		assertEquals(10, history.size());
		assertEquals("1011", history.get(0).getArticleID());
		assertEquals("Glacier Shrinks Again", history.get(0).getArticleTitle());
		assertEquals("en", history.get(0).getLang());
		assertEquals("72", history.get(0).getScore());

		// "true"/"false" 文本不是 JSON 数组; 未知路径是 404
		String notJson = "http://app.example/listen/api/Mobile.asmx/MenuIsSub";
		assertEquals(0, JsonProvider.getItemData(notJson, params("userID", "alice", "menuID", "101")).size());
		// All three readers share this fallback, and each returns an empty list rather than null,
		// since size() is called on the result.
		assertEquals(0, JsonProvider.getProgramData("http://listen.example/nothing/here", params()).size());
		assertEquals(0, JsonProvider.getHistoryData(notJson, params()).size());
	}

	@Test
	public void storedListensComeBackByIdReplacedAndMissingOnesSkipped() throws Exception {
		// The first page of latest listens, exactly ten items, supplies the rows written to the
		// database below.
		List<ItemDetail> items = JsonProvider.getItemData(Const.GET_LATEST_LISTEN_LIST, params("Lang", "en", "page", "1"));
		assertEquals(10, items.size());
		DBManager dbManager = new DBManager(RuntimeEnvironment.getApplication());
		// Items 0 to 2 are stored together. Item 1 is then stored again with a changed title, and
		// item 5 is stored alone, so one ID has been written twice.
		dbManager.insertItems(items.subList(0, 3));
		items.get(1).cTitle = "changed";
		dbManager.insertItem(items.get(1));
		dbManager.insertItem(items.get(5));

		// A new DBManager does the reading. The request order is 5, unknown, 0, 1, 7, and the
		// result must keep that order and drop IDs never stored, giving 5, 0, 1. Three rows and
		// not four show that the second insert of item 1 replaced its row.
		List<ItemDetail> back = new DBManager(RuntimeEnvironment.getApplication()).getItemsByIds(
				Arrays.asList(items.get(5).ID, "no-such-id", items.get(0).ID, items.get(1).ID, items.get(7).ID));
		List<ItemDetail> expected = Arrays.asList(items.get(5), items.get(0), items.get(1));
		assertEquals(expected.size(), back.size());
		// Every public field of ItemDetail is compared by reflection, with the field name as the
		// failure message, so a field that is lost on storage fails by name.
		for (int i = 0; i < back.size(); i++)
			for (Field f : ItemDetail.class.getFields())
				assertEquals(f.getName(), f.get(expected.get(i)), f.get(back.get(i)));
		// Index 2 is item 1, and it must carry the title from its second insert.
		assertEquals("changed", back.get(2).getcTitle());
	}
}
