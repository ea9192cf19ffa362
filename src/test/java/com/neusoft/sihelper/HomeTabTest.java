/*
 * Drives the running app through its home tab, each test starting from a reset app and a fresh
 * server, logged in with a card and PIN or entering as a guest. Small helpers read the group's
 * child pages by their local id and count, tap or read the data rows of an XListView, skipping its
 * header. Other helpers wait for text to load into a WebView and send the back key to the
 * top-level controller. The tests walk from a tab to the pages pushed above it and back to the
 * group, so most waits are on what sits on top of that controller.
 */
package com.neusoft.sihelper;

import static com.neusoft.sihelper.AppDriver.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.neusoft.sihelper.login.LoginActivity;
import com.neusoft.sihelper.mainpage.AllArticleListActivity;
import com.neusoft.sihelper.mainpage.GonggaoActivity;
import com.neusoft.sihelper.mainpage.MainPageActivity;
import com.neusoft.sihelper.mainpage.MainPageActivityGroup;
import com.neusoft.sihelper.mainpage.MessageActivity;
import com.neusoft.sihelper.mainpage.commonproblem.CommonProblemDetailActivity;
import com.neusoft.sihelper.mainpage.commonproblem.CommonProblemListActivity;
import com.neusoft.sihelper.mainpage.message.MyMessageDetailActivity;
import com.neusoft.sihelper.mainpage.message.PublicMessageDetailActivity;
import com.neusoft.sihelper.mainpage.public_srv.PublicNormalDetailActivity;
import com.neusoft.sihelper.mainpage.public_srv.PublicNormalListActivity;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.Base64;

/** The home tab: banners, articles, messages, push, the older FAQ, the tab bar and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	/**
	 * The top-level activity from AppDriver.launch, set by logIn or asGuest; every waitForTop call
	 * asks it which page is showing.
	 */
	private Activity controller;

	@Before
	public void setUp() throws Exception {
		// The server and app state are reset before each launch, so no login, cache or preference
		// from an earlier test leaks in.
		AppDriver.server();
		AppDriver.resetApp();
		// The exit flag is static, so a back press from an earlier test could otherwise make the
		// first press here quit at once.
		MainPageActivityGroup.isExit = false;
	}

	/**
	 * LoginTest.logIn waits for the login page itself, so this only needs a fresh launch first.
	 */
	private MainPageActivityGroup logIn(String card, String pin) {
		controller = AppDriver.launch();
		return LoginTest.logIn(controller, card, pin);
	}

	private MainPageActivityGroup asGuest() {
		controller = AppDriver.launch();
		// button1 on the login page skips login and opens the main group as a guest.
		AppDriver.click(AppDriver.waitForTop(controller, LoginActivity.class), R.id.button1);
		return AppDriver.waitForTop(controller, MainPageActivityGroup.class);
	}

	/**
	 * Looks a tab's child activity up by its id in the group's LocalActivityManager; the cast is
	 * unchecked, so asking for the wrong type fails where the caller assigns the result.
	 */
	private static <T extends Activity> T tab(Activity group, String id) {
		@SuppressWarnings("unchecked")
		T page = (T) ((android.app.ActivityGroup) group).getLocalActivityManager().getActivity(id);
		return page;
	}

	private static XListView list(Activity page) {
		return (XListView) page.findViewById(R.id.listView1);
	}

	/** data rows of an XListView (its header and footer left out) */
	private static int rows(ListView list) {
		// For example, a count of 12 with one header and one footer gives 10 data rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitRows(ListView list, int n) {
		AppDriver.waitUntil(n + " rows", () -> rows(list) == n);
	}

	/** taps data row i (0-based): the XListView's header comes first */
	private static void tapRow(ListView list, int i) {
		// Adapter position i + 1 skips the header, so tapRow(list, 1) clicks position 2, the
		// second data row.
		list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, 0);
	}

	private static String rowTitle(ListView list, int i, int titleId) {
		return ((TextView) list.getAdapter().getView(i + 1, null, list).findViewById(titleId)).getText().toString();
	}

	private static String html(Activity page, int id) {
		// Reads what the WebView last got through loadData; this is null until something is
		// loaded, which is why waitHtml checks for null first.
		return shadowOf((WebView) page.findViewById(id)).getLastLoadData().data;
	}

	private static void waitHtml(Activity page, int id, String part) {
		AppDriver.waitUntil("page text " + part, () -> shadowOf((WebView) page.findViewById(id)).getLastLoadData() != null
				&& html(page, id).contains(part));
	}

	private static boolean back(Activity controller) {
		// Returns whether the controller handled the key; the exit test relies on the first press
		// being handled.
		return controller.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void bannerNoticeOpensItsText() {
		MainPageActivityGroup group = logIn("5301000001", "123456");
		MainPageActivity home = tab(group, "mainpageActivity");
		AppDriver.waitUntil("greeting", () -> text(home, R.id.textView1).startsWith("张伟 "));
		SharedPreferences pic = home.getSharedPreferences("pic", Context.MODE_PRIVATE);
		// pic4 is waited on as a sign that the whole banner set has been stored.
		AppDriver.waitUntil("banners", () -> !pic.getString("pic4", "").isEmpty());
		assertEquals("2024032801", pic.getString("picversion", ""));
		byte[] png = Base64.getMimeDecoder().decode(pic.getString("pic1", ""));
		// The decoded bytes 1 to 3 of a PNG file hold its signature letters, so this proves the
		// stored text is a Base64 image.
		assertEquals("PNG", new String(png, 1, 3));
		assertTrue(home.findViewById(R.id.pic1).getBackground() instanceof BitmapDrawable);

		AppDriver.click(home, R.id.pic2);
		GonggaoActivity notice = AppDriver.waitForTop(controller, GonggaoActivity.class);
		waitHtml(notice, R.id.gonggao, "清明节放假通知");
	}

	@Test
	public void unchangedBannerVersionUsesTheCachedPictures() {
		// The cached text isn't a real picture; it only shows whether the cache was rewritten.
		String cached = Base64.getEncoder().encodeToString(new byte[] { 1, 2, 3 });
		RuntimeEnvironment.getApplication().getSharedPreferences("pic", Context.MODE_PRIVATE).edit()
				.putString("picversion", "2024032801").putString("pic1", cached).commit();
		MainPageActivity home = tab(asGuest(), "mainpageActivity");
		// The banner view still gets a bitmap background, built from the cache since no fetch is
		// made.
		AppDriver.waitUntil("cached banner", () -> home.findViewById(R.id.pic1).getBackground() instanceof BitmapDrawable);
		// no getPicture: the cache stays as it was
		assertEquals(cached, home.getSharedPreferences("pic", Context.MODE_PRIVATE).getString("pic1", ""));
		// A guest gets no greeting, so the greeting text stays empty.
		assertEquals("", text(home, R.id.textView1));
	}

	@Test
	public void articlesByCategoryWithSearchAndPaging() {
		MainPageActivity home = tab(asGuest(), "mainpageActivity");
		// The grid's adapter is set only once the categories arrive, so it is waited on before the
		// first item is read.
		AppDriver.waitUntil("grid", () -> ((GridView) home.findViewById(R.id.gridView1)).getAdapter() != null);
		GridView grid = (GridView) home.findViewById(R.id.gridView1);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_app_center_item_image).performClick();
		PublicNormalListActivity news = AppDriver.waitForTop(controller, PublicNormalListActivity.class);
		assertEquals("医保动态", ((TextView) news.middleButton).getText().toString());
		XListView list = list(news);
		// The list pages by 10: the second load adds the last 2 rows, and a third finds nothing
		// more and shows the toast.
		waitRows(list, 10);
		news.onLoadMore();
		waitRows(list, 12);
		news.onLoadMore();
		assertEquals("已加载全部数据", AppDriver.lastToast());

		AppDriver.type(news, R.id.et_query, "门诊");
		AppDriver.click(news, R.id.bt_search);
		waitRows(list, 2);
		assertEquals("门诊共济保障机制改革启动", rowTitle(list, 0, R.id.tv_message_inf_title));
		// The second row of the two search results, not the first one whose title is checked
		// above.
		tapRow(list, 1);
		PublicNormalDetailActivity detail = AppDriver.waitForTop(controller, PublicNormalDetailActivity.class);
		waitHtml(detail, R.id.webView2, "新增病种6个");
		assertEquals("门诊慢特病病种目录调整", text(detail, R.id.textView1));
		assertEquals("市医保局", text(detail, R.id.textView2));
		assertEquals("2024-02-28", text(detail, R.id.TextView01));
	}

	@Test
	public void searchAllArticlesFromTheHomeFeed() {
		MainPageActivity home = tab(asGuest(), "mainpageActivity");
		// the feed pages by 5
		XListView feed = list(home);
		waitRows(feed, 5);
		home.onLoadMore();
		waitRows(feed, 10);

		AppDriver.click(home, R.id.bt_search);
		AllArticleListActivity search = AppDriver.waitForTop(controller, AllArticleListActivity.class);
		AppDriver.type(search, R.id.et_query, "异地就医");
		AppDriver.click(search, R.id.bt_search);
		XListView list = list(search);
		waitRows(list, 3);
		// emptied, the search asks for a term and shows no old row
		AppDriver.type(search, R.id.et_query, "");
		AppDriver.click(search, R.id.bt_search);
		assertEquals("请输入查询条件", AppDriver.lastToast());
		assertEquals(0, rows(list));
		AppDriver.type(search, R.id.et_query, "异地就医");
		AppDriver.click(search, R.id.bt_search);
		waitRows(list, 3);
		tapRow(list, 0);
		PublicNormalDetailActivity detail = AppDriver.waitForTop(controller, PublicNormalDetailActivity.class);
		waitHtml(detail, R.id.webView2, "备案后即时生效");
		assertEquals("异地就医备案办理指南", text(detail, R.id.textView1));
	}

	@Test
	public void personalAndPublicMessages() {
		MainPageActivityGroup group = logIn("5301000002", "654321");
		// Switches the main pager to the message tab; its page is itself a group of two list
		// pages.
		AppDriver.click(group, R.id.bt_mp_message);
		MessageActivity messages = tab(group, "messageActivity");
		Activity mine = tab(messages, "MyMessageListActivity");
		XListView myList = list(mine);
		// only 李娜's own messages
		waitRows(myList, 2);
		tapRow(myList, 0);
		MyMessageDetailActivity my = AppDriver.waitForTop(controller, MyMessageDetailActivity.class);
		waitHtml(my, R.id.webView2, "申请已受理");
		assertEquals("门诊慢特病申请已受理", text(my, R.id.textView1));
		// Backing out of a detail page returns to the group, which must be on top before its
		// buttons are used again.
		back(controller);
		AppDriver.waitForTop(controller, MainPageActivityGroup.class);

		AppDriver.click(messages, R.id.bt_mp_util);
		// bt_mp_util moves the message tab's inner pager to its second page, the public list.
		assertEquals(1, ((ViewPager) messages.findViewById(R.id.vp_mainpage_container)).getCurrentItem());
		XListView pubList = list(tab(messages, "PublicMessageListActivity"));
		waitRows(pubList, 3);
		tapRow(pubList, 1);
		PublicMessageDetailActivity pub = AppDriver.waitForTop(controller, PublicMessageDetailActivity.class);
		waitHtml(pub, R.id.webView2, "8:00-20:00");
		assertEquals("医保服务热线调整", text(pub, R.id.textView1));
	}

	@Test
	public void guestSeesOnlyPublicMessages() {
		MessageActivity messages = tab(asGuest(), "messageActivity");
		BaseActivity mine = tab(messages, "MyMessageListActivity");
		// the public list is asked for after the personal one would have been
		waitRows(list(tab(messages, "PublicMessageListActivity")), 3);
		// Lets any late reply land, so an empty personal list means none was shown, not that none
		// had arrived yet.
		AppDriver.idle();
		assertEquals(0, rows(list(mine)));
		((XListView.IXListViewListener) mine).onLoadMore();
		((XListView.IXListViewListener) mine).onRefresh();
		AppDriver.idle();
		assertEquals(0, rows(list(mine)));
	}

	@Test
	public void pushedMessageOpensItsDetail() {
		logIn("5301000001", "123456");
		Context context = RuntimeEnvironment.getApplication();
		// The broadcast is tied to the app's package, so only its own receivers get the
		// notification click.
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(context.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_TITLE, "医保待遇到账").putExtra(PushMessageReceiver.EXTRA_CONTENT, "本月门诊补助已到账"));
		MyMessageDetailActivity detail = AppDriver.waitForTop(controller, MyMessageDetailActivity.class);
		assertEquals("医保待遇到账", text(detail, R.id.textView1));
		assertEquals("本月门诊补助已到账", html(detail, R.id.webView2));

		// a pass-through message has no title
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(context.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, "系统维护通知"));
		// The second message must open a new detail page, so the test waits until the first one is
		// no longer on top.
		AppDriver.waitUntil("second detail", () -> AppDriver.top(controller) != detail);
		MyMessageDetailActivity second = AppDriver.waitForTop(controller, MyMessageDetailActivity.class);
		assertEquals("", text(second, R.id.textView1));
		assertEquals("系统维护通知", html(second, R.id.webView2));
	}

	@Test
	public void olderFaqWorksWhenStartedByIntent() {
		asGuest();
		Bundle bundle = new Bundle();
		bundle.putInt("listType", 2);
		bundle.putString("listTitle", "常见问题");
		// Started through the launch manager with listType 2 and a title, the way the older FAQ is
		// opened.
		SimpleActivityLaunchManager.getInstance().lanunch(CommonProblemListActivity.class, bundle);
		CommonProblemListActivity faq = AppDriver.waitForTop(controller, CommonProblemListActivity.class);
		XListView list = list(faq);
		waitRows(list, 4);
		AppDriver.type(faq, R.id.et_query, "医保");
		AppDriver.click(faq, R.id.bt_search);
		waitRows(list(faq), 2);
		tapRow(list(faq), 0);
		CommonProblemDetailActivity detail = AppDriver.waitForTop(controller, CommonProblemDetailActivity.class);
		waitHtml(detail, R.id.webView2, "补办");
		assertEquals("问:  医保卡丢失怎么办？", text(detail, R.id.textView1));
	}

	@Test
	public void tabButtonsAndTheMenuSwitchPagesFromATabAndFromAPageAboveIt() {
		MainPageActivityGroup group = asGuest();
		ViewPager pager = (ViewPager) group.findViewById(R.id.vp_mainpage_container);
		// bt_mp_local shows pager item 2; the chosen tab's label takes one color while the others
		// keep the unselected one.
		AppDriver.click(group, R.id.bt_mp_local);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(0xFFFF5000, ((TextView) group.findViewById(R.id.tv3)).getCurrentTextColor());
		assertEquals(0xFF5E5E5E, ((TextView) group.findViewById(R.id.tv1)).getCurrentTextColor());

		// the "..." menu of a tab page
		BaseActivity home = tab(group, "mainpageActivity");
		pickFromMenu(home, R.id.rl_mine);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(group.findViewById(R.id.bt_mp_mine).isSelected());

		// the "..." menu of a page pushed above the tabs
		AppDriver.click(home, R.id.bt_search);
		BaseActivity search = AppDriver.waitForTop(controller, AllArticleListActivity.class);
		pickFromMenu(search, R.id.rl_service);
		// Picking from the menu of a pushed page first pops back to the group, then switches its
		// pager.
		assertSame(group, AppDriver.top(controller));
		assertEquals(4, pager.getCurrentItem());

		// a tab page pops through the navigation controller: to its root, the login page
		home.popToMainPage();
		AppDriver.waitForTop(controller, LoginActivity.class);
	}

	private static void pickFromMenu(BaseActivity page, int item) {
		// The "..." button opens a dialog menu; after an item is tapped the looper is run so its
		// dismissal has taken effect.
		page.rightButton.performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(item).performClick();
		AppDriver.idle();
		assertFalse(menu.isShowing());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
		MainPageActivityGroup group = asGuest();
		assertTrue(back(controller));
		assertEquals("再按一次退出程序", AppDriver.lastToast());
		// after two seconds a press asks again
		Thread.sleep(2300);
		org.robolectric.shadows.ShadowToast.reset();
		back(controller);
		assertEquals("再按一次退出程序", AppDriver.lastToast());

		SecurityManager before = System.getSecurityManager();
		// -1 stays if exit is never called, which tells it apart from exit code 0.
		int[] status = { -1 };
		// Everything else is allowed so that restoring the old manager works; checkExit records
		// the code and throws so System.exit doesn't end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			back(controller);
		} catch (SecurityException expected) {
		} finally {
			// Restored in finally so the stubbed manager never outlives this test.
			System.setSecurityManager(before);
		}
		assertEquals(0, status[0]);
		// The group is finished before the exit call, so it is already finishing.
		assertTrue(group.isFinishing());
	}
}
