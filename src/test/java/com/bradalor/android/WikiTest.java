package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;

import com.bradalor.android.manager.SharedPreferencesManager;
import com.bradalor.android.model.Destination;
import com.bradalor.android.server.ApiServer;
import com.bradalor.android.wiki.activity.DestinationCountryActivity_;
import com.bradalor.android.wiki.activity.DestinationTipsActivity_;
import com.bradalor.android.wiki.activity.DestinationWikiDetailActivity_;
import com.bradalor.android.wiki.activity.WikiAccountActivity_;
import com.bradalor.android.wiki.activity.WikiAccountCostMapActivity_;
import com.bradalor.android.wiki.activity.WikiAddAccountActivity_;
import com.bradalor.android.wiki.activity.WikiExchangeRateActivity_;
import com.bradalor.android.wiki.activity.WikiSearchActivity_;
import com.bradalor.android.wiki.fragment.DestinationChestFragment;
import com.bradalor.android.wiki.activity.WikiVoiceActivity_;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WikiTest {

	@BeforeClass
	public static void serve() {
		TestServer.start();
	}

	/** The main screen's offline tabs ask for the download service. */
	@Before
	public void phone() {
		TestServer.bindServices();
	}

	private static String screen(Activity activity) {
		return TestServer.texts(activity.getWindow().getDecorView());
	}

	private static final String WIKI = "{\"api\": {\"wiki/destinations/3.json\": ["
			+ "{\"category_type\": 0, \"pages\": [{\"id\": 11, \"title\": \"Weather\", \"children\": [{\"id\": 111, \"title\": \"Seasons\","
			+ " \"sections\": [{\"title\": \"Spring\", \"description\": \"Mild and wet\"}]}]},"
			+ " {\"id\": 12, \"title\": \"Visa\", \"children\": [{\"id\": 121, \"title\": \"Entry\", \"sections\": [{\"title\": \"Stamps\"}]}]}]},"
			+ "{\"category_type\": 4, \"pages\": [{\"id\": 41, \"title\": \"Temples\", \"children\": [{\"id\": 411, \"title\": \"Old town\","
			+ " \"sections\": [{\"title\": \"Kiyomizu\", \"description\": \"On the hill\"}]}]}]}]},"
			+ " \"wiki\": {\"search/3.json\": [{\"id\": 111, \"title\": \"Seasons\", \"sections\": [{\"title\": \"Spring\"}]},"
			+ " {\"id\": 121, \"title\": \"Entry\", \"sections\": [{\"title\": \"Stamps\"}]}]}}";

	@Test
	public void wikiIndexOpensADetailPageAndPagesOn() {
		ApiServer server = TestServer.serve(WIKI);
		Destination kyoto = new Destination();
		kyoto.setId(3);
		kyoto.setNameZhCn("京都");
		Intent intent = DestinationTipsActivity_.intent(RuntimeEnvironment.getApplication()).destination(kyoto).get();
		Activity index = Robolectric.buildActivity(DestinationTipsActivity_.class, intent).setup().get();
		answered(server, "/api/wiki/destinations/3.json", 1);
		String shown = screen(index);
		assertTrue(shown, shown.contains("概况\nOverview\nWeather\nVisa\n景点\nSights\nTemples"));

		TestServer.find(index.getWindow().getDecorView(), "Temples").performClick();
		Activity detail = Robolectric.buildActivity(DestinationWikiDetailActivity_.class,
				shadowOf(index).getNextStartedActivity()).setup().get();
		TestServer.settle();
		assertEquals("Temples", detail.getActionBar().getTitle());
		assertTrue(screen(detail), screen(detail).contains("Old town\nKiyomizu\nOn the hill"));

		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(1);
		TestServer.settle();
		assertEquals("Visa", detail.getActionBar().getTitle());
		index = Robolectric.buildActivity(DestinationTipsActivity_.class, intent).setup().get();
		answered(server, "/api/wiki/destinations/3.json", 2);
		assertTrue(screen(index), screen(index).contains("Continue reading: Visa"));
	}

	@Test
	public void wikiSearchShowsWhatMatchesAndKeepsTheQuery() {
		ApiServer server = TestServer.serve(WIKI);
		Intent intent = WikiSearchActivity_.intent(RuntimeEnvironment.getApplication()).destinationId(3).get();
		Activity search = Robolectric.buildActivity(WikiSearchActivity_.class, intent).setup().get();
		((SearchView) search.getActionBar().getCustomView()).setQuery("entry", true);
		answered(server, "/wiki/search/3.json", 1);
		assertEquals("entry", server.requests().get(0).query.get("q"));
		String shown = screen(search);
		assertTrue(shown, shown.contains("Entry\nStamps"));
		assertFalse(shown, shown.contains("Seasons"));

		search = Robolectric.buildActivity(WikiSearchActivity_.class, intent).setup().get();
		assertEquals("entry", ((ListView) search.findViewById(R.id.historyList)).getAdapter().getItem(0));
	}

	/** Runs the looper until the server has received count requests for path and they are answered. */
	private static void answered(ApiServer server, String path, int count) {
		for (int i = 0; i < 20; i++) {
			TestServer.settle();
			int received = 0;
			for (ApiServer.Request request : server.requests()) {
				received += request.path.equals(path) ? 1 : 0;
			}
			if (received >= count) {
				TestServer.settle();
				return;
			}
		}
	}

	@Test
	public void toolboxPicksADestinationAndConvertsItsCurrency() {
		ApiServer server = TestServer.serve("{\"api\": {\"destinations.json\": [{\"category\": \"1\", \"destinations\": [{\"id\": 30, \"name_zh_cn\": \"日本\", \"name_en\": \"Japan\","
				+ " \"children\": [{\"id\": 3, \"name_zh_cn\": \"京都\"}]}]}]},"
				+ " \"wiki\": {\"chests/3.json\": {\"language_code\": \"jp\", \"country_name\": \"japan\", \"currency_code\": \"JPY\","
				+ " \"currency_display\": \"日元\", \"temp_min\": \"8\", \"temp_max\": \"15\", \"current_time\": \"09:30\"},"
				+ " \"exchanges.json\": [{\"key\": \"JPYCNY\", \"exchange_rate\": 0.05}, {\"key\": \"JPYUSD\", \"exchange_rate\": 0.007}]}}");
		FragmentActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		SocialTest.tab(main, DestinationChestFragment.class).getView().findViewById(R.id.open_country).performClick();
		Activity picker = Robolectric.buildActivity(DestinationCountryActivity_.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		answered(server, "/api/destinations.json", 1);
		ExpandableListView places = (ExpandableListView) picker.findViewById(R.id.expandlistview);
		places.expandGroup(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		places.performItemClick((View) TestServer.find(places, "京都").getParent(), 1, 0);
		assertTrue(picker.isFinishing());

		main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		View chest = SocialTest.tab(main, DestinationChestFragment.class).getView();
		answered(server, "/wiki/chests/3.json", 1);
		assertTrue(TestServer.texts(chest), TestServer.texts(chest).contains("京都\n8℃\n~\n15℃\nLocal time 09:30"));
		chest.findViewById(R.id.chest_exchange).performClick();
		Activity rate = Robolectric.buildActivity(WikiExchangeRateActivity_.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		for (int key : new int[] { R.id.one, R.id.two, R.id.zero, R.id.dot, R.id.five }) {
			rate.findViewById(key).performClick();
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String shown = screen(rate);
		assertTrue(shown, shown.contains("JPY\n日元\n120.50\nCNY\n人民币\n6.03\nUSD\n美元\n0.84"));
	}

	@Test
	public void expensesAreAddedListedAndSummed() {
		SharedPreferencesManager.getInstance().setExchangeRateByCurrencyCode("JPYCNY", 0.05f);
		Intent intent = WikiAccountActivity_.intent(RuntimeEnvironment.getApplication()).destinationID(31)
				.country_name("japan").currency_code("JPY").currency_display("日元").get();
		Activity book = Robolectric.buildActivity(WikiAccountActivity_.class, intent).setup().get();
		addExpense(book, "100", 2, "ramen");
		addExpense(book, "60", 1, null);

		book = Robolectric.buildActivity(WikiAccountActivity_.class, intent).setup().get();
		String listed = screen(book);
		assertTrue(listed, listed.startsWith("Transport\n") && listed.contains("\n60.0 日元\nFood\nramen，"));
		assertTrue(listed, listed.contains("\n100.0 日元\n"));

		shadowOf(book).clickMenuItem(R.id.action_account_cost);
		Activity cost = Robolectric.buildActivity(WikiAccountCostMapActivity_.class,
				shadowOf(book).getNextStartedActivity()).setup().get();
		String sums = screen(cost);
		assertTrue(sums, sums.contains("Transport（37.5%）\n3.0"));
		assertTrue(sums, sums.contains("Food（62.5%）\n5.0"));
		assertTrue(sums, sums.contains("Total\n8.0\n"));
	}

	@Test
	public void anAmountThatIsOnlyAPointIsNotSaved() {
		Intent intent = WikiAccountActivity_.intent(RuntimeEnvironment.getApplication()).destinationID(32)
				.country_name("japan").currency_code("JPY").currency_display("日元").get();
		Activity book = Robolectric.buildActivity(WikiAccountActivity_.class, intent).setup().get();
		shadowOf(book).clickMenuItem(R.id.action_new_account);
		Activity form = Robolectric.buildActivity(WikiAddAccountActivity_.class,
				shadowOf(book).getNextStartedActivity()).setup().get();
		((EditText) form.findViewById(R.id.money)).setText(".");
		shadowOf(form).clickMenuItem(R.id.action_add_account);
		assertFalse(form.isFinishing());
	}

	private static void addExpense(Activity book, String amount, int typePosition, String note) {
		shadowOf(book).clickMenuItem(R.id.action_new_account);
		Intent add = shadowOf(book).getNextStartedActivity();
		assertEquals(WikiAddAccountActivity_.class.getName(), add.getComponent().getClassName());
		Activity form = Robolectric.buildActivity(WikiAddAccountActivity_.class, add).setup().get();
		((EditText) form.findViewById(R.id.money)).setText(amount);
		GridView types = (GridView) form.findViewById(R.id.gv_gridview);
		types.performItemClick(types.getChildAt(typePosition), typePosition, typePosition);
		((EditText) form.findViewById(R.id.itemDetail)).setText(note);
		shadowOf(form).clickMenuItem(R.id.action_add_account);
		assertTrue(form.isFinishing());
	}

	@Test
	public void aTranslationIsFetchedAndKeptInTheHistory() {
		ApiServer server = TestServer.serve("{\"wiki\": {\"translate.json\": {\"en\": {\"早上好\": \"Good morning\"}}}}");
		Intent intent = WikiVoiceActivity_.intent(RuntimeEnvironment.getApplication()).languageCode("en").get();
		Activity voice = Robolectric.buildActivity(WikiVoiceActivity_.class, intent).setup().get();
		((EditText) voice.findViewById(R.id.comment_content)).setText("早上好");
		voice.findViewById(R.id.translate_submit).performClick();
		answered(server, "/wiki/translate.json", 1);

		ApiServer.Request request = server.requests().get(0);
		assertEquals("/wiki/translate.json", request.path);
		assertEquals("早上好", request.query.get("q"));
		assertEquals("auto", request.query.get("from"));
		assertEquals("en", request.query.get("to"));

		((EditText) voice.findViewById(R.id.comment_content)).setText("晚安");
		voice.findViewById(R.id.translate_submit).performClick();
		answered(server, "/wiki/translate.json", 2);
		assertEquals(voice.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

		Activity again = Robolectric.buildActivity(WikiVoiceActivity_.class, intent).setup().get();
		assertTrue(screen(again), screen(again).contains("早上好\nGood morning"));
		assertFalse(screen(again), screen(again).contains("晚安"));
	}
}
