package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.destination.DestinationAddTipActivity;
import com.bradalor.android.destination.DestinationPlanDetailActivity;
import com.bradalor.android.destination.DestinationPlanListActivity;
import com.bradalor.android.destination.DestinationPlanMapActivity;
import com.bradalor.android.destination.DestinationTipsActivity;
import com.bradalor.android.destination.DestnationArticleCommentActivity;
import com.bradalor.android.destination.fragment.PlanListFragment;
import com.bradalor.android.map.MapFragment;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.server.ApiServer;
import com.bradalor.android.trip.TripVerticalTrainFlowActivity;
import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.datepicker.DatePicker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ContentTest {
	static final String ANN = "{\"id\": 1, \"name\": \"Ann\", \"token\": \"t1\", \"mobilephone\": \"5550100\"}";
	static final String BO = "{\"id\": 2, \"name\": \"Bo\"}";

	@BeforeClass
	public static void serve() {
		TestServer.start();
	}

	@Before
	public void signIn() {
		TestServer.bindServices();
		BradaLorApplication.setCurrentUser(GsonHelper.jsonToType(ANN, CurrentUser.class));
		BradaLorApplication.getInstance().updateToken();
	}

	static ApiServer serve(String api) {
		return TestServer.serve("{\"users\": [" + ANN.replace("}", ", \"email\": \"a@b.c\", \"password\": \"pw\"}") + ", "
				+ BO + "], \"api\": {" + api + "}}");
	}

	static Map<String, String> last(ApiServer server, String method, String path) {
		List<ApiServer.Request> requests = server.requests();
		for (int i = requests.size() - 1; i >= 0; i--) {
			if (requests.get(i).method.equals(method) && requests.get(i).path.equals(path)) {
				return requests.get(i).form;
			}
		}
		return null;
	}

	static Map<String, String> form(String... pairs) {
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			form.put(pairs[i], pairs[i + 1]);
		}
		return form;
	}

	@Test
	public void aNewTipReachesTheServer() {
		ApiServer server = serve("");
		FragmentActivity activity = Robolectric.buildActivity(DestinationAddTipActivity.class, new Intent()
				.putExtra("name", "Rome-Food").putExtra("target_type", "DestinationTip").putExtra("target_id", 7L))
				.setup().get();
		activity.findViewById(R.id.tips_suggestion_date).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("DialogDatePickerFragment")).getDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2025, 2, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String date = TestServer.texts(activity.findViewById(R.id.tips_suggestion_date));
		assertTrue(date, date.contains("2025.3"));
		((EditText) activity.findViewById(R.id.tips_suggestion_content)).setText("Eat late");
		shadowOf(activity).clickMenuItem(R.id.menu_submit);
		TestServer.settle();
		assertEquals(form("target_type", "DestinationTip", "target_id", "7", "text", "Eat late", "travel_date", "202503"),
				last(server, "POST", "/api/tips_feedbacks.json"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anArticleCommentIsPosted() {
		ApiServer server = serve("\"trip_comments.json\": [{\"id\": 3, \"text\": \"Lovely\", \"commentable_type\": \"Article\", "
				+ "\"commentable_id\": 9, \"user\": " + BO + "}]");
		Activity activity = Robolectric.buildActivity(DestnationArticleCommentActivity.class,
				new Intent().putExtra("id", 9L).putExtra("commentsCount", 1)).setup().get();
		TestServer.settle();
		assertTrue(TestServer.texts(activity.findViewById(R.id.content)).contains("Lovely"));

		((EditText) activity.findViewById(R.id.comment_content)).setText("Worth the walk");
		activity.findViewById(R.id.comment_submit_container).performClick();
		TestServer.settle();
		assertEquals(form("commentable_id", "9", "commentable_type", "Article", "text", "Worth the walk"),
				last(server, "POST", "/api/trip_comments.json"));
		String shown = TestServer.texts(activity.findViewById(R.id.content));
		assertTrue(shown, shown.indexOf("Worth the walk") < shown.indexOf("Lovely"));
		activity.finish();
		assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("commentsCount", 0));
	}

	static final String PLAN = "{\"id\": 31, \"name\": \"Rome in two days\", \"description\": \"Old town\", \"budget\": 300, "
			+ "\"tips\": \"Carry water\", \"plan_days\": [{\"memo\": \"Start early\", \"plan_nodes\": ["
			+ "{\"position\": 0, \"entry_id\": 100, \"entry_type\": \"Attraction\", \"entry_name\": \"Colosseum\", \"tips\": \"Book ahead\", \"lat\": 41.89, \"lng\": 12.49, "
			+ "\"destination\": {\"name_zh_cn\": \"Rome\"}}, "
			+ "{\"position\": 1, \"candidate\": true, \"entry_id\": 101, \"entry_type\": \"Attraction\", \"entry_name\": \"Forum\", \"lat\": 41.892, \"lng\": 12.485}]}, "
			+ "{\"plan_nodes\": [{\"position\": 0, \"entry_id\": 102, \"entry_type\": \"Attraction\", \"entry_name\": \"Pantheon\", \"lat\": 41.898, \"lng\": 12.476, "
			+ "\"destination\": {\"name_zh_cn\": \"Rome\"}}]}]}";

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void thePlansListPagesThroughTheServersPlans() {
		StringBuilder plans = new StringBuilder();
		for (int i = 1; i <= 12; i++) {
			plans.append(i > 1 ? ", " : "").append("{\"id\": ").append(i).append(", \"name\": \"Plan ").append(i)
					.append("\", \"plan_days_count\": 2}");
		}
		ApiServer server = serve("\"destinations/plans/5.json\": [" + plans + "]");
		FragmentActivity activity = Robolectric.buildActivity(DestinationPlanListActivity.class,
				new Intent().putExtra("id", 5L).putExtra("name", "Rome")).setup().get();
		TestServer.settle();
		PullToRefreshListView list = (PullToRefreshListView) ((PlanListFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.content)).getPullToRefreshListView();
		ListView listView = list.getRefreshableView();
		assertEquals(10, listView.getAdapter().getCount());
		assertTrue(TestServer.texts(listView).startsWith("Plan 1\n2 days\n"));
		TestServer.scrollToTheEnd(list);
		TestServer.settle();
		assertEquals(12, listView.getAdapter().getCount());
		assertEquals("2", server.requests().get(server.requests().size() - 1).query.get("page"));
		listView.setSelection(0);
		listView.layout(0, 0, 480, 800);
		listView.getChildAt(0).findViewById(R.id.content_layout).performClick();
		Intent plan = nextStarted();
		assertEquals(DestinationPlanDetailActivity.class.getName(), plan.getComponent().getClassName());
		assertEquals(1L, plan.getLongExtra("id", 0));
	}

	@Test
	public void aPlanOpensWithItsDaysAndPlaces() {
		serve("\"plans/31.json\": " + PLAN);
		FragmentActivity activity = Robolectric.buildActivity(DestinationPlanDetailActivity.class, new Intent()
				.putExtra("isFromUser", false).putExtra("id", 31L).putExtra("name", "Rome in two days")).setup().get();
		TestServer.settle();
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
		String shown = TestServer.texts(list);
		assertTrue(shown, shown.contains("DAY1\nRome\nMemo\nStart early\n1. Colosseum\nBook ahead\nOr: Forum\n"
				+ "DAY2\nRome\n1. Pantheon\nTips\nBudget: 300 per person\nCarry water\n"));
		for (int position : new int[] { list.getCount() - 1, 0 }) {
			list.setSelection(position);
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 500);
		}
		assertTrue(TestServer.texts(list).contains("DAY1\nRome\n"));
		activity.findViewById(R.id.navigation_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DAY1  Rome\nColosseum\nOr: Forum\nDAY2  Rome\nPantheon\nThe end\n",
				TestServer.texts(activity.findViewById(R.id.navigation_list)));
	}

	@Test
	public void aPlanWithNoPlaceOnTheMapStillOpens() {
		serve("\"plans/31.json\": " + PLAN.replaceAll(", \"lat\": [\\d.]+, \"lng\": [\\d.]+", ""));
		FragmentActivity activity = Robolectric.buildActivity(DestinationPlanDetailActivity.class, new Intent()
				.putExtra("isFromUser", false).putExtra("id", 31L)).setup().get();
		TestServer.settle();
		String shown = TestServer.texts(((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView());
		assertTrue(shown, shown.contains("DAY1\nRome\n"));
	}

	@Test
	public void aPlanFromATripEndsWithTheTrip() {
		serve("\"plans/31.json\": " + PLAN.replace("\"tips\"", "\"trip\": {\"id\": 7, \"name\": \"Rome in May\", \"days\": 2, "
				+ "\"start_date\": \"2025-05-01\", \"user\": " + BO + "}, \"tips\""));
		FragmentActivity activity = Robolectric.buildActivity(DestinationPlanDetailActivity.class, new Intent()
				.putExtra("isFromUser", true).putExtra("id", 31L)).setup().get();
		TestServer.settle();
		View trip = activity.findViewById(R.id.trip_item_name);
		assertEquals("Rome in May", ((android.widget.TextView) trip).getText().toString());
		((View) trip.getParent().getParent().getParent()).performClick();
		Intent reader = nextStarted();
		assertEquals(TripVerticalTrainFlowActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(7L, reader.getLongExtra("trip_id", 0));
	}

	@Test
	public void thePlanMapShowsThePlacesDayByDay() {
		serve("\"plans/31.json\": " + PLAN);
		FragmentActivity plan = Robolectric.buildActivity(DestinationPlanDetailActivity.class,
				new Intent().putExtra("id", 31L)).setup().get();
		TestServer.settle();
		plan.findViewById(R.id.mask_view).performClick();
		FragmentActivity activity = Robolectric.buildActivity(DestinationPlanMapActivity.class, nextStarted()).setup().get();
		TestServer.settle();
		assertEquals("[Colosseum, Forum, Pantheon]", markers(activity));
		activity.findViewById(R.id.next_day_btn).performClick();
		assertEquals("Day 1", activity.getActionBar().getTitle().toString());
		assertEquals("[Colosseum, Forum]", markers(activity));
		activity.findViewById(R.id.next_day_btn).performClick();
		assertEquals("[Pantheon]", markers(activity));
		assertEquals(1, ((HListView) activity.findViewById(R.id.plan_map_node_list)).getAdapter().getCount());
	}

	static String markers(FragmentActivity activity) {
		MapFragment map = (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
		List<Marker> markers = ReflectionHelpers.getField(ReflectionHelpers.getField(map.getMap(), "mGoogleMap"), "mMarkers");
		List<String> titles = new ArrayList<String>();
		for (Marker marker : markers) {
			titles.add(marker.getTitle());
		}
		return titles.toString();
	}

	@Test
	public void aDestinationsTipsShowAndOpenTheAddTipScreen() {
		serve("\"destinations/tips/5.json\": {\"name_zh_cn\": \"Rome\", \"tips\": [{\"id\": 1, \"name\": \"Food\", "
				+ "\"description_html\": \"<p>Eat late</p>\", \"users\": [" + BO + "]}, {\"id\": 2, \"name\": \"Money\", "
				+ "\"users\": []}], \"weather\": [{\"rain_days\": 3, \"min_temperature\": 4, \"max_temperature\": 12}]}");
		Activity activity = Robolectric.buildActivity(DestinationTipsActivity.class,
				new Intent().putExtra("id", 5L).putExtra("name", "Rome")).setup().get();
		TestServer.settle();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.destination_tips_ex_listview);
		assertEquals("Food\nMoney\nWeather\n", TestServer.texts(list));
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestServer.texts(list), TestServer.texts(list).contains("Money\nNo tips yet\n"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestServer.texts(list), TestServer.texts(list).startsWith("Food\nEat late\nWritten by\n"));
		assertEquals(1, ((HListView) list.findViewById(R.id.user_list)).getAdapter().getCount());
		list.findViewById(R.id.add_tips_btn).performClick();
		Intent add = nextStarted();
		assertEquals(DestinationAddTipActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("Rome-Food", add.getStringExtra("name"));
		assertEquals(1L, add.getLongExtra("target_id", 0));
	}

	static final String ARTICLE = "{\"id\": 9, \"name\": \"Rome\", \"title\": \"Three squares\", \"comments_count\": 2, "
			+ "\"article_sections\": [{\"description\": \"Where to start\"}, {\"title\": \"Navona\", "
			+ "\"description\": \"Fountains, said @2 today\", \"description_user_ids\": {\"2\": \"Bo\"}, "
			+ "\"attraction\": {\"id\": 100, \"name_zh_cn\": \"Piazza Navona\"}}, {\"title\": \"Campo\", "
			+ "\"description\": \"Market\", \"attraction\": {\"id\": 101, \"name_zh_cn\": \"Campo Square\"}}]}";

	@Test
	public void anArticleShowsItsSectionsAndPlaces() {
		serve("\"articles/9.json\": " + ARTICLE);
		FragmentActivity activity = Robolectric.buildActivity(ArticleActivity.class,
				new Intent().putExtra("article_id", 9L).putExtra("article_title", "Three squares")).setup().get();
		TestServer.settle();
		ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list)).getListView();
		String shown = TestServer.texts(list);
		assertTrue(shown, shown.contains("Rome\nThree squares\n"));
		assertTrue(shown, shown.contains("Where to start\nNavona\nPiazza Navona\nFountains, said @Bo today\nCampo\nCampo Square\nMarket\n"));
		assertEquals(2, ((HListView) activity.findViewById(R.id.poi_list)).getAdapter().getCount());
		assertTrue(shown, shown.endsWith("2 comments\n"));

		TextView navona = (TextView) TestServer.find(list, "Fountains, said @Bo today");
		((Spanned) navona.getText()).getSpans(0, navona.length(), ClickableSpan.class)[0].onClick(navona);
		Intent user = nextStarted();
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		activity.findViewById(R.id.comment_count).performClick();
		Intent comments = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DestnationArticleCommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(9L, comments.getLongExtra("id", 0));
	}

	@Test
	public void anArticleSectionWithoutTextAndANameWithADollarShow() {
		serve("\"articles/9.json\": " + ARTICLE.replace("{\"title\": \"Campo\"", "{\"title\": \"Trevi\"}, {\"title\": \"Campo\"")
				.replace("\"Bo\"}", "\"Bo$1\"}"));
		FragmentActivity activity = Robolectric.buildActivity(ArticleActivity.class,
				new Intent().putExtra("article_id", 9L)).setup().get();
		TestServer.settle();
		String shown = TestServer.texts(((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.list)).getListView());
		assertTrue(shown, shown.contains("Fountains, said @Bo$1 today\nTrevi\n") && shown.contains("Campo Square\nMarket\n"));
	}

	@Test
	public void theArticlePushOpensTheArticle() {
		serve("");
		Activity main = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("sub_page_type", "Article")
				.putExtra("article_id", 9L).putExtra("article_title", "Three squares")).setup().get();
		Intent article = shadowOf(main).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(9L, article.getLongExtra("article_id", 0));
		assertEquals("Three squares", article.getStringExtra("article_title"));
	}
}
