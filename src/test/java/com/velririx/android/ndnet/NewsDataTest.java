/*
 * Runs the app's news chain against the local NewsServer: channel lists parsed from a bundled
 * asset, paged channel items fetched through NetUtil and turned into DataItems by DataProcUtil,
 * article detail parsed by NewsDataInfoHandler, and favourites and the last-read list stored
 * through DBUtil. Each test writes straight into the NDNetApplication's shared fields, such as
 * rssChannels and localDatas, before calling the converters, so those writes must come first. The
 * failure test stops the server and restarts it in a finally block, so later tests can still reach
 * it.
 */
package com.velririx.android.ndnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.velririx.android.ndnet.bean.ChannelItem;
import com.velririx.android.ndnet.bean.MainChannel;
import com.velririx.android.ndnet.bean.NewsDataInfo;
import com.velririx.android.ndnet.db.DBUtil;
import com.velririx.android.ndnet.net.XmlRequest;
import com.velririx.android.ndnet.utils.DataProcUtil;
import com.velririx.android.ndnet.utils.NetUtil;
import com.velririx.android.ndnet.xml.NewsDataInfoHandler;
import com.velririx.android.typeset.model.DataItem;

import newsstub.NewsServer;

/**
 * The news chain as the app joins it: NetUtil, XmlRequest and the SAX handlers against the stub
 * news server, DataProcUtil's conversions, and DBUtil's tables.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsDataTest {

	/**
	 * Feed for cateid 1, which holds 25 items in all: at 20 rows per page, page 1 returns 20 and
	 * page 2 returns the remaining 5.
	 */
	static final String CHANNEL_1 = "http://api.news.example/Api/xmldata.php?s=/xmldata/channel&cateid=1";

	@Rule
	public AppRule rule = new AppRule();

	private NDNetApplication app;
	private DataProcUtil util;

	@Before
	public void setUp() {
		// The tests set fields on app and expect util to see them, so util must be bound to this
		// same application object.
		app = (NDNetApplication) RuntimeEnvironment.getApplication();
		util = DataProcUtil.getInstance(app);
	}

	/**
	 * Builds the paging query with a fixed page size of 20, which is why a full page holds exactly
	 * 20 items.
	 */
	private static HashMap<String, String> page(int page) {
		HashMap<String, String> pairs = new HashMap<String, String>();
		pairs.put("page", String.valueOf(page));
		pairs.put("listRows", "20");
		return pairs;
	}

	@Test
	public void networkChannelsAreMarkedWhereSubscribed() throws Exception {
		// The asset is parsed without any network call and assigned before refreshRssChannels
		// runs, because that call derives netChannels from rssChannels.
		app.rssChannels = NetUtil.getInstance(app).getMainChannelListFromStream(null, app.getAssets().open("channelList.xml"));
		assertEquals("0", app.rssChannels.get(0).cateId);
		assertEquals("", app.rssChannels.get(0)._childUrl);
		util.refreshRssChannels();
		List<String> marked = new ArrayList<String>();
		for (MainChannel channel : app.netChannels) {
			marked.add(channel.cateId + (channel.isReserved ? "+" : "-"));
		}
		// Channel 0 is left out of netChannels; channels 1 to 3 are marked reserved and channel 4
		// is not.
		assertEquals(Arrays.asList("1+", "2+", "3+", "4-"), marked);
	}

	@Test
	public void channelItemsComePageByPageWithFavouritesMarked() {
		ChannelItem favourite = new ChannelItem();
		favourite.id = "1003";
		// Seeds favourites under key "0" with id 1003 only, so after conversion the third item is
		// flagged and the second is not.
		app.localDatas.put("0", new ArrayList<ChannelItem>(Arrays.asList(favourite)));

		List<DataItem> first = util.getAndConvertToDataItemsFromNet(CHANNEL_1, null, page(1));
		assertEquals(20, first.size());
		assertEquals("1001", first.get(0).getUnique_id());
		assertEquals("http://pics.news.example/images/cover-1001.png", first.get(0).getCover_image_url());
		// The local cover path has the form <id>/<id>.jpg; the second item has no such path, so
		// its getter returns null.
		assertTrue(first.get(0).getCover_image_local_path().endsWith("/1001/1001.jpg"));
		assertNull(first.get(1).getCover_image_local_path());
		assertTrue(first.get(2).isFavorite_flag());
		assertFalse(first.get(1).isFavorite_flag());
		assertTrue(first.get(0).getPubTime() != null);

		List<DataItem> second = util.getAndConvertToDataItemsFromNet(CHANNEL_1, null, page(2));
		assertEquals(5, second.size());
		assertEquals("1021", second.get(0).getUnique_id());

		// A keyword holding a space, an ampersand and non-ASCII text must not break the request,
		// so a full page still comes back.
		HashMap<String, String> search = page(1);
		search.put("keyword", "城市 轨道&交通");
		assertEquals(20, NetUtil.getInstance(app).getChannelItemsFromNet(null, CHANNEL_1, search).size());
	}

	@Test
	public void anArticleHasItsPhotoBeforeItsContent() {
		DataItem item = util.getAndConvertToDataItemsFromNet(CHANNEL_1, null, page(1)).get(0);
		// Fills title, author and content into the same DataItem. The content opens with the photo
		// paragraph, then the indented title, then the body.
		util.getDataInfoAndConvertToDataItemsFromNet(item);
		assertEquals("城市轨道交通新线路今日开通", item.getTitle());
		assertEquals("新华报道", item.getAuthor());
		assertTrue(item.getContent(), item.getContent().startsWith(
				"<p><img src='http://pics.newsportal.example/images/photo-1001.png' /></p><p>&nbsp;&nbsp;&nbsp;&nbsp;城市轨道交通新线路今日开通</p><p>城市轨道"));

		NewsDataInfoHandler handler = new NewsDataInfoHandler();
		// Parses a hand-written article with one photo item and one video item; only the photo
		// becomes a plugin, so the list has size 1.
		new XmlRequest(CHANNEL_1, null).parseXML(handler, new ByteArrayInputStream(("<news><id>7</id><plugin>"
				+ "<item type=\"photo\"><url>a.png</url></item><item type=\"video\"><url>v.mp4</url></item></plugin></news>")
				.getBytes(StandardCharsets.UTF_8)));
		assertEquals(1, handler.getDataInfo().plugins.size());

		// The second item has no photo, so its content starts directly with the body paragraph.
		DataItem plain = util.getAndConvertToDataItemsFromNet(CHANNEL_1, null, page(1)).get(1);
		util.getDataInfoAndConvertToDataItemsFromNet(plain);
		assertTrue(plain.getContent().startsWith("<p>多地发布"));
	}

	@Test
	public void favouritesAndTheLastReadListAreSavedReadAndDeleted() {
		DBUtil db = DBUtil.getInstance(app);
		// Index 4 is id 1005; its link is used to fetch the detail that is stored next to the
		// favourite.
		List<ChannelItem> items = NetUtil.getInstance(app).getChannelItemsFromNet(null, CHANNEL_1, page(1));
		assertTrue(db.saveFavoriteChannel(items.get(4)));
		NewsDataInfo info = NetUtil.getInstance(app).getDataInfoFromNet(items.get(4).link);
		assertTrue(db.saveNewsDataInfo(info));
		assertEquals("1005", db.getFavoriteChannels().get(0).id);
		assertEquals(info.content, db.getFavoriteNewsData("1005").content);
		assertTrue(db.deleteFavoriteChannel("1005"));
		assertTrue(db.deleteFavoriteNewsData("1005"));
		// Once the only favourite is deleted, the getters return null rather than an empty list.
		assertNull(db.getFavoriteChannels());
		assertNull(db.getFavoriteNewsData("1005"));

		assertTrue(db.saveLastReadedChannels(items.subList(0, 3)));
		assertEquals(3, db.getLastReadedChannels().size());
		assertTrue(db.deleteLastReadedChannels());
		// The last-read list behaves like favourites: it reads null after deletion.
		assertNull(db.getLastReadedChannels());
	}

	@Test
	public void anUnreachableServerOrAMalformedAnswerGivesEmptyResults() throws Exception {
		// With the server down, each call gives an empty list or null instead of throwing.
		NewsServer.stop();
		try {
			assertTrue(util.getAndConvertToDataItemsFromNet(CHANNEL_1, null, page(1)).isEmpty());
			assertNull(NetUtil.getInstance(app).getDataInfoFromNet(
					"http://api.news.example/Api/xmldata.php?s=/xmldata/news&id=1001"));
			assertTrue(NetUtil.getInstance(app).getMainChannelListFromNet(null).isEmpty());
		} finally {
			NewsServer.start();
		}
		// Truncated XML: the parse error does not escape and the result is an empty list.
		assertTrue(NetUtil.getInstance(app).getMainChannelListFromStream(null,
				new ByteArrayInputStream("<pages><page><_pageType>体育</_pag".getBytes(StandardCharsets.UTF_8))).isEmpty());
		// With the server running, id 9999 also gives null.
		assertNull(NetUtil.getInstance(app).getDataInfoFromNet(
				"http://api.news.example/Api/xmldata.php?s=/xmldata/news&id=9999"));
	}
}
