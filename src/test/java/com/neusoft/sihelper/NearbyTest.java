/*
 * Drives the nearby tab: agency lists by category and by keyword, the detail page with its map
 * marker, and the route page. The location client's reported position can be set through system
 * properties, and tearDown clears them so a position set by one test does not reach the next.
 * nearbyTab logs in, opens the tab and waits until a latitude has been written to the local shared
 * preferences, because the lists read that stored position. Every list is an XListView whose first
 * adapter row is a header, so rows reads from index 1 and positions passed to openRow start at 1.
 */
package com.neusoft.sihelper;

import static com.neusoft.sihelper.AppDriver.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.neusoft.hrssapp.registration.NearbyOrgToOpenPayWithoutCard;
import com.neusoft.sihelper.login.LoginActivity;
import com.neusoft.sihelper.mainpage.AllAgenciesActivity;
import com.neusoft.sihelper.mainpage.LocalActivity;
import com.neusoft.sihelper.mainpage.MainPageActivityGroup;
import com.neusoft.sihelper.mainpage.localagency.DaoHangActivity;
import com.neusoft.sihelper.mainpage.localagency.LocalAgencyDetailActivity;
import com.neusoft.sihelper.mainpage.localagency.LocalAgencyListActivity;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The nearby tab: agencies by category and by keyword, their detail on the map and the route screen. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
	/**
	 * Set in nearbyTab or in the test itself rather than in setUp, because one test launches the
	 * app without logging in.
	 */
	private Activity controller;

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		AppDriver.resetApp();
	}

	@After
	public void tearDown() {
		System.clearProperty(LocationClient.PROP_LAT);
		System.clearProperty(LocationClient.PROP_LNG);
	}

	/** Logs in and opens the nearby tab once the location has been stored. */
	private Activity nearbyTab() {
		controller = AppDriver.launch();
		MainPageActivityGroup group = LoginTest.logIn(controller, "5301000001", "123456");
		AppDriver.click(group, R.id.bt_mp_local);
		Activity local = group.getLocalActivityManager().getActivity("localActivity1");
		// An empty latitude means no position has been stored yet.
		AppDriver.waitUntil("a fix", () -> !"".equals(local.getSharedPreferences("local", 0).getString("latitude", "")));
		return local;
	}

	/** The data rows the list shows (the XListView's header row left out). */
	@SuppressWarnings("unchecked")
	private static List<HashMap<String, Object>> rows(Activity page, int listId) {
		ListAdapter adapter = ((XListView) page.findViewById(listId)).getAdapter();
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// Starts after the header at index 0 and stops at the first null item, so the footer and
		// any row without data are left out.
		for (int i = 1; i < adapter.getCount() && adapter.getItem(i) != null; i++) {
			rows.add((HashMap<String, Object>) adapter.getItem(i));
		}
		return rows;
	}

	private static List<HashMap<String, Object>> waitForRows(Activity page, int listId, int count) {
		AppDriver.waitUntil(count + " rows", () -> rows(page, listId).size() == count);
		// Reads the rows again after the wait so the caller gets the list that met the count.
		return rows(page, listId);
	}

	private LocalAgencyDetailActivity openRow(Activity page, int listId, int position) {
		XListView list = (XListView) page.findViewById(listId);
		// Position 1 is the first data row because position 0 is the header.
		list.performItemClick(null, position, position);
		return AppDriver.waitForTop(controller, LocalAgencyDetailActivity.class);
	}

	private static BaiduMap map(Activity page, int id) {
		return ((MapView) page.findViewById(id)).getMap();
	}

	private static double km(HashMap<String, Object> row) {
		// The distance ends in a two-character unit; stripping it leaves the number, so a value
		// shown as 0.60 plus the unit gives 0.6.
		String dis = (String) row.get("DIS");
		assertTrue(dis, dis.endsWith("公里"));
		return Double.parseDouble(dis.substring(0, dis.length() - 2));
	}

	@Test
	public void hospitalsNearestFirstThenDetailOnTheMapThenRoute() {
		AppDriver.click(nearbyTab(), R.id.fjyiyuan);
		LocalAgencyListActivity list = AppDriver.waitForTop(controller, LocalAgencyListActivity.class);
		List<HashMap<String, Object>> rows = waitForRows(list, R.id.listView1, 10);
		assertEquals("昆明市妇幼保健院", rows.get(0).get("AGENCYNAME"));
		// The list is sorted nearest first, so the closest hospital comes first.
		assertEquals("0.60公里", rows.get(0).get("DIS"));

		LocalAgencyDetailActivity detail = openRow(list, R.id.listView1, 1);
		AppDriver.waitUntil("the detail", () -> text(detail, R.id.textView1).equals("昆明市妇幼保健院"));
		assertEquals("昆明市五华区华山西路36号", text(detail, R.id.textView19));
		assertEquals("0871-63140008", text(detail, R.id.textView17));
		BaiduMap map = map(detail, R.id.bmapView);
		AppDriver.waitUntil("the marker", () -> map.getMarkers().size() == 1);
		// The marker sits at the agency's coordinates, and the map is centred on the same point.
		assertEquals(25.04805, map.getMarkers().get(0).getPosition().latitude, 1e-5);
		assertEquals(102.72003, map.getMapStatus().target.longitude, 1e-5);

		AppDriver.click(detail, R.id.button1);
		DaoHangActivity route = AppDriver.waitForTop(controller, DaoHangActivity.class);
		AppDriver.waitUntil("the route", () -> text(route, R.id.textView1).contains("直线距离约"));
		// The route page gives the straight-line distance in metres; 596 metres is the same
		// distance the list rounded to 0.60.
		assertEquals("从当前位置（昆明市）到昆明市妇幼保健院直线距离约596米", text(route, R.id.textView1));
		// Two markers: one for the current position and one for the agency.
		assertEquals(2, map(route, R.id.map).getMarkers().size());
	}

	@Test
	public void keywordSearchListsEveryTypeNearestFirst() {
		AppDriver.click(nearbyTab(), R.id.bt_search);
		AllAgenciesActivity search = AppDriver.waitForTop(controller, AllAgenciesActivity.class);
		AppDriver.type(search, R.id.et_query, "东风西路");
		AppDriver.click(search, R.id.bt_search);
		// A keyword search covers every agency type, so the two matches come back as different
		// types.
		List<HashMap<String, Object>> rows = waitForRows(search, R.id.listView1, 2);
		assertEquals("一心堂药店（东风店）", rows.get(0).get("AGENCYNAME"));
		assertEquals("医保经办机构", rows.get(1).get("TYPE_NAME"));

		AppDriver.type(search, R.id.et_query, "儿童");
		AppDriver.click(search, R.id.bt_search);
		assertEquals("三级甲等", waitForRows(search, R.id.listView1, 1).get(0).get("HOSPITALLEVEL"));
		LocalAgencyDetailActivity detail = openRow(search, R.id.listView1, 1);
		AppDriver.waitUntil("the detail", () -> text(detail, R.id.textView1).equals("昆明市儿童医院"));
	}

	@Test
	public void olderGridAndCardlessPaymentPlacesWorkWhenStarted() {
		nearbyTab();
		SimpleActivityLaunchManager.getInstance().lanunch(LocalActivity.class, null);
		LocalActivity grid = AppDriver.waitForTop(controller, LocalActivity.class);
		GridView gridView = (GridView) grid.findViewById(R.id.gridView1);
		AppDriver.waitUntil("the grid", () -> gridView.getAdapter() != null && gridView.getAdapter().getCount() == 6);
		// Cell 3 of the older grid opens a category list that holds two shops.
		gridView.performItemClick(null, 3, 3);
		LocalAgencyListActivity shops = AppDriver.waitForTop(controller, LocalAgencyListActivity.class);
		assertEquals("明目眼镜店", waitForRows(shops, R.id.listView1, 2).get(0).get("AGENCYNAME"));

		// Started directly through the launch manager, since no button leads to it here.
		SimpleActivityLaunchManager.getInstance().lanunch(NearbyOrgToOpenPayWithoutCard.class, null);
		NearbyOrgToOpenPayWithoutCard places = AppDriver.waitForTop(controller, NearbyOrgToOpenPayWithoutCard.class);
		// With no query the page lists seven places; the query then narrows them to five
		// hospitals.
		assertEquals("一心堂药店（东风店）", waitForRows(places, R.id.orgListView, 7).get(0).get("AGENCYNAME"));
		AppDriver.type(places, R.id.et_query, "医院");
		AppDriver.click(places, R.id.btn_search);
		List<HashMap<String, Object>> hospitals = waitForRows(places, R.id.orgListView, 5);
		assertEquals("昆明市中医医院", hospitals.get(0).get("AGENCYNAME"));
		LocalAgencyDetailActivity detail = openRow(places, R.id.orgListView, 1);
		AppDriver.waitUntil("the detail", () -> text(detail, R.id.textView1).equals("昆明市中医医院"));
	}

	@Test
	public void listFollowsTheReportedPositionAcrossPages() {
		// Set before nearbyTab so the location client reports this position and the stored fix
		// reflects it.
		System.setProperty(LocationClient.PROP_LAT, "24.92");
		System.setProperty(LocationClient.PROP_LNG, "102.48");
		AppDriver.click(nearbyTab(), R.id.fjyiyuan);
		LocalAgencyListActivity list = AppDriver.waitForTop(controller, LocalAgencyListActivity.class);
		waitForRows(list, R.id.listView1, 10);
		// Calls onLoadMore directly rather than tapping the footer; the first page of 10 plus a
		// second page of 3 gives 13.
		list.onLoadMore();
		List<HashMap<String, Object>> rows = waitForRows(list, R.id.listView1, 13);
		assertEquals("安宁市人民医院", rows.get(0).get("AGENCYNAME"));
		assertEquals("曲靖市第一人民医院", rows.get(12).get("AGENCYNAME"));
		// Distances must not decrease across both pages, so the second page has to carry on the
		// ordering of the first.
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i - 1) + " before " + rows.get(i), km(rows.get(i - 1)) <= km(rows.get(i)));
		}
		// the short second page was the last one
		list.onLoadMore();
		// With no third page, the end-of-data toast appears and the count stays at 13.
		AppDriver.waitUntil("the end", () -> "已加载全部数据".equals(AppDriver.lastToast()));
		assertEquals(13, rows(list, R.id.listView1).size());
	}

	@Test
	public void emptyQueryAsksForOneAndSendsNothing() {
		AppDriver.click(nearbyTab(), R.id.bt_search);
		AllAgenciesActivity search = AppDriver.waitForTop(controller, AllAgenciesActivity.class);
		AppDriver.click(search, R.id.bt_search);
		// An empty query shows a prompt; the refresh after it must send nothing, and the sleep and
		// idle give any request time to come back before the empty list is checked.
		assertEquals("请输入查询条件", AppDriver.lastToast());
		search.onRefresh();
		AppDriver.sleep(500);
		AppDriver.idle();
		assertEquals(0, rows(search, R.id.listView1).size());
	}

	@Test
	public void unknownPositionListsWithoutDistanceAndRouteShowsOnlyThePlace() {
		// the nearby tab has never run, so no position is stored
		controller = AppDriver.launch();
		AppDriver.waitForTop(controller, LoginActivity.class);
		Bundle bundle = new Bundle();
		// The bundle carries the list type and title that the list page reads when it starts.
		bundle.putInt("listType", 2);
		bundle.putString("listTitle", "医院");
		SimpleActivityLaunchManager.getInstance().lanunch(LocalAgencyListActivity.class, bundle);
		LocalAgencyListActivity list = AppDriver.waitForTop(controller, LocalAgencyListActivity.class);
		List<HashMap<String, Object>> rows = waitForRows(list, R.id.listView1, 10);
		// Without a position the order differs from the nearest-first one, and rows carry no DIS
		// entry.
		assertEquals("昆明市第一人民医院", rows.get(0).get("AGENCYNAME"));
		assertFalse(rows.get(0).containsKey("DIS"));

		LocalAgencyDetailActivity detail = openRow(list, R.id.listView1, 1);
		AppDriver.click(detail, R.id.button1);
		DaoHangActivity route = AppDriver.waitForTop(controller, DaoHangActivity.class);
		// With no position the route page places only the agency's marker and shows a message
		// instead of a route.
		AppDriver.waitUntil("the place", () -> map(route, R.id.map).getMarkers().size() == 1);
		assertEquals("暂未获取到您的当前位置，无法显示路线", text(route, R.id.textView1));
	}
}
