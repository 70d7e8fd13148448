package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.bradalor.android.manager.SharedPreferencesManager;
import com.bradalor.android.server.ApiServer;
import com.bradalor.android.wiki.activity.WikiAccountActivity_;
import com.bradalor.android.wiki.activity.WikiAccountCostMapActivity_;
import com.bradalor.android.wiki.activity.WikiAddAccountActivity_;
import com.bradalor.android.wiki.activity.WikiExchangeRateActivity_;
import com.bradalor.android.wiki.activity.WikiVoiceActivity_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WikiTest {

	@BeforeClass
	public static void serve() {
		TestServer.start();
	}

	private static String screen(Activity activity) {
		return TestServer.texts(activity.getWindow().getDecorView());
	}

	@Test
	public void exchangeRateConvertsTheTypedAmountIntoEachCurrency() {
		SharedPreferencesManager.getInstance().setExchangeRateByCurrencyCode("JPYCNY", 0.05f);
		Intent intent = WikiExchangeRateActivity_.intent(RuntimeEnvironment.getApplication()).country_name("japan")
				.currency_code("JPY").currency_display("日元").get();
		Activity rate = Robolectric.buildActivity(WikiExchangeRateActivity_.class, intent).setup().get();
		for (int key : new int[] { R.id.one, R.id.two, R.id.zero, R.id.dot, R.id.five }) {
			rate.findViewById(key).performClick();
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		String shown = screen(rate);
		assertTrue(shown, shown.contains("JPY\n日元\n120.50"));
		assertTrue(shown, shown.contains("CNY\n人民币\n6.03"));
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
		ApiServer server = TestServer.serve("");
		Intent intent = WikiVoiceActivity_.intent(RuntimeEnvironment.getApplication()).languageCode("en").get();
		Activity voice = Robolectric.buildActivity(WikiVoiceActivity_.class, intent).setup().get();
		((EditText) voice.findViewById(R.id.comment_content)).setText("早上好");
		voice.findViewById(R.id.translate_submit).performClick();
		TestServer.settle();

		ApiServer.Request request = server.requests().get(0);
		assertEquals("/wiki/translate.json", request.path);
		assertEquals("早上好", request.query.get("q"));
		assertEquals("auto", request.query.get("from"));
		assertEquals("en", request.query.get("to"));

		Activity again = Robolectric.buildActivity(WikiVoiceActivity_.class, intent).setup().get();
		assertTrue(screen(again), screen(again).contains("早上好\n早上好"));
	}
}
