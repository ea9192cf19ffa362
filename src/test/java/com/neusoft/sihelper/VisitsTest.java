/*
 * Robolectric tests of this year's visits pages. Each test launches the app and logs in through
 * menu(), opens the visits menu from the mine tab and presses one entry. It then compares lists,
 * detail fields and pie slices with the server's seeded figures. rows() and waitForRows() read the
 * XListView's adapter, and tap() clicks a row and waits for the page it opens. amounts(), sum()
 * and pie() turn what is shown into values that can be compared. Content is read through
 * AppDriver.waitUntil, which polls until a condition holds.
 */
package com.neusoft.sihelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.neusoft.sihelper.login.LoginActivity;
import com.neusoft.sihelper.mainpage.MainPageActivityGroup;
import com.neusoft.sihelper.mainpage.thisyearinhospital.AccountingInfoActivity;
import com.neusoft.sihelper.mainpage.thisyearinhospital.BalanceInfoDetailActivity;
import com.neusoft.sihelper.mainpage.thisyearinhospital.BalanceInfoListActivity;
import com.neusoft.sihelper.mainpage.thisyearinhospital.BaseFeeRateActivity;
import com.neusoft.sihelper.mainpage.thisyearinhospital.InHospitalDetailActivity;
import com.neusoft.sihelper.mainpage.thisyearinhospital.InHospitalListActivity;
import com.neusoft.sihelper.mainpage.thisyearinhospital.LeaveHospitalDetailActivity;
import com.neusoft.sihelper.mainpage.thisyearinhospital.LeaveHospitalListActivity;
import com.neusoft.sihelper.mainpage.thisyearinhospital.SeekMedicalInfoActivity;
import com.neusoft.sihelper.mainpage.thisyearinhospital.ThisYearInHospitalActivity;
import com.neusoft.sihelper.mainpage.thisyearinhospital.VisDetailAnalysisActivity;
import com.neusoft.sihelper.mainpage.thisyearinhospital.VisDetailAnalysisDetailActivity;
import com.neusoft.sihelper.mainpage.thisyearinhospital.VisDetailAnalysisDetailListActivity;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** This year's settlements, admissions, discharges, visit details drilled down and the fee-share pies. */
@RunWith(RobolectricTestRunner.class)
public class VisitsTest {
	/**
	 * Set by menu() or by the logged-out test; open, tap and feeShares read it, so they work only
	 * after menu() has run.
	 */
	private Activity controller;

	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		AppDriver.resetApp();
	}

	/** Logs in as 张伟 and opens the visits menu from the mine tab's btn7. */
	private SeekMedicalInfoActivity menu() {
		controller = AppDriver.launch();
		MainPageActivityGroup main = LoginTest.logIn(controller, "5301000001", "123456");
		// The mine tab is the group's child activity "mineActivity1", so btn7 is clicked on that
		// child and not on the group itself.
		AppDriver.click(main.getLocalActivityManager().getActivity("mineActivity1"), R.id.btn7);
		return AppDriver.waitForTop(controller, SeekMedicalInfoActivity.class);
	}

	/** Presses a menu button and waits for the page it opens. */
	private <T extends Activity> T open(int button, Class<T> page) {
		// Goes through menu(), so every open launches and logs in afresh; a test should call it
		// once.
		AppDriver.click(menu(), button);
		return AppDriver.waitForTop(controller, page);
	}

	/** The data rows the list shows (the XListView's header left out). */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Activity page) {
		ListAdapter adapter = ((XListView) page.findViewById(R.id.listView1)).getAdapter();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// Starts at 1 because position 0 is the XListView header. It stops at the count or at the
		// first null item. A null adapter gives an empty list, so waitForRows keeps polling until
		// the adapter is set.
		for (int i = 1; adapter != null && i < adapter.getCount() && adapter.getItem(i) != null; i++) {
			rows.add((Map<String, Object>) adapter.getItem(i));
		}
		return rows;
	}

	private static List<Map<String, Object>> waitForRows(Activity page, int count) {
		// Waits for exactly count rows, so too many rows also keep it waiting, then reads the rows
		// again.
		AppDriver.waitUntil(count + " rows", () -> rows(page).size() == count);
		return rows(page);
	}

	/** Taps data row n (1 = the first) and waits for the page it opens. */
	private <T extends Activity> T tap(Activity list, int row, Class<T> page) {
		((XListView) list.findViewById(R.id.listView1)).performItemClick(null, row, row);
		// The click position equals row with no offset because the header sits at position 0. The
		// wait also requires a top other than list itself, because a drill-down opens another page
		// of the same class, as VisDetailAnalysisDetailListActivity does.
		AppDriver.waitUntil(page.getSimpleName() + " on top", () -> page.isInstance(AppDriver.top(controller)) && AppDriver.top(controller) != list);
		return page.cast(AppDriver.top(controller));
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString().trim();
	}

	private static void shows(Activity page, int id, String value) {
		// Tests call this on one field of a detail page first, so the other fields are read with
		// text() only after the data has arrived.
		AppDriver.waitUntil(value + " shown", () -> value.equals(text(page, id)));
	}

	/** Each level's rows by name with their amount (AKC227). */
	private static Map<String, String> amounts(List<Map<String, Object>> rows, String nameKey) {
		// A TreeMap makes toString list names in String order, so a whole level can be compared as
		// one string; a repeated name keeps its last amount.
		Map<String, String> out = new TreeMap<String, String>();
		for (Map<String, Object> row : rows) {
			out.put((String) row.get(nameKey), (String) row.get("AKC227"));
		}
		return out;
	}

	private static BigDecimal sum(List<Map<String, Object>> rows) {
		BigDecimal total = BigDecimal.ZERO;
		for (Map<String, Object> row : rows) {
			// Amounts are added as BigDecimal parsed from their strings, so cents stay exact; a
			// null or non-numeric amount throws.
			total = total.add(new BigDecimal((String) row.get("AKC227")));
		}
		return total;
	}

	/** The pie the page drew into its container: slice label -> fee. */
	private static Map<String, Double> pie(Activity page, int container) {
		LinearLayout layout = (LinearLayout) page.findViewById(container);
		// Waits until the container holds its single child, the chart view.
		AppDriver.waitUntil("the pie", () -> layout.getChildCount() == 1);
		CategorySeries series = ((GraphicalView) layout.getChildAt(0)).getCategorySeries();
		Map<String, Double> slices = new HashMap<String, Double>();
		for (int i = 0; i < series.getItemCount(); i++) {
			slices.put(series.getCategory(i), series.getValue(i));
		}
		return slices;
	}

	private static Activity child(Activity group, String id) {
		// LocalActivityManager.getActivity gives null for an id it has not started.
		return ((ActivityGroup) group).getLocalActivityManager().getActivity(id);
	}

	@Test
	public void settlementsListSearchedAndOneRead() {
		BalanceInfoListActivity list = open(R.id.jsxx, BalanceInfoListActivity.class);
		List<Map<String, Object>> rows = waitForRows(list, 3);
		assertEquals("昆明市第一人民医院", rows.get(0).get("HOSPITALNAME"));
		assertEquals("JS20250312001", rows.get(0).get("BALANCEID"));

		// A search for "中医" narrows the list to one settlement, and the empty query below brings
		// all three back.
		AppDriver.type(list, R.id.et_query, "中医");
		AppDriver.click(list, R.id.bt_search);
		assertEquals("JS20250905003", waitForRows(list, 1).get(0).get("BALANCEID"));
		AppDriver.type(list, R.id.et_query, "");
		AppDriver.click(list, R.id.bt_search);
		waitForRows(list, 3);

		BalanceInfoDetailActivity detail = tap(list, 1, BalanceInfoDetailActivity.class);
		// The rest of the fields are consistent with this total: 3060.00 over 9 days is the 340.00
		// per day.
		shows(detail, R.id.tv_akc264, "3060.00");
		assertEquals("9", text(detail, R.id.tv_akc271));
		assertEquals("340.00", text(detail, R.id.tv_feebyday));
		assertEquals("650.00", text(detail, R.id.tv_akc256));
		assertEquals("1600.00", text(detail, R.id.tv_akc260));
		assertEquals("1060.00", text(detail, R.id.tv_akc262));
		assertEquals("549.00", text(detail, R.id.tv_otherfee));
		assertEquals("3", text(detail, R.id.tv_totalnum));
	}

	@Test
	public void admissionsOfTheHospitalStays() {
		InHospitalListActivity list = open(R.id.rydj, InHospitalListActivity.class);
		// the outpatient settlement has no stay
		List<Map<String, Object>> rows = waitForRows(list, 2);
		assertEquals("五华区人民医院", rows.get(1).get("AKB021"));
		assertEquals("2025-06-15", rows.get(1).get("AKC192"));

		// Tapping row 2 opens the stay read above as rows.get(1).
		InHospitalDetailActivity detail = tap(list, 2, InHospitalDetailActivity.class);
		shows(detail, R.id.tv_akc190, "ZY2025061503");
		assertEquals("五华区人民医院", text(detail, R.id.tv_akb021));
		assertEquals("急性阑尾炎", text(detail, R.id.tv_akc193));
		assertEquals("在职", text(detail, R.id.tv_akc021));
		assertEquals("2025-06-15", text(detail, R.id.tv_akc192));
	}

	@Test
	public void dischargesOfTheHospitalStays() {
		LeaveHospitalListActivity list = open(R.id.cydj, LeaveHospitalListActivity.class);
		assertEquals("2025-03-10", waitForRows(list, 2).get(0).get("AKC194"));

		LeaveHospitalDetailActivity detail = tap(list, 1, LeaveHospitalDetailActivity.class);
		shows(detail, R.id.tv_akc194, "2025-03-10");
		assertEquals("呼吸内科", text(detail, R.id.tv_akc201));
		assertEquals("社区获得性肺炎", text(detail, R.id.tv_akc196));
		assertEquals("J18.9", text(detail, R.id.tv_aka120));
		assertEquals("9", text(detail, R.id.tv_zycr));
	}

	@Test
	public void visitDrilledDownLevelByLevelToTheLast() {
		VisDetailAnalysisActivity visits = open(R.id.jzmx, VisDetailAnalysisActivity.class);
		assertEquals("JS20250312001", waitForRows(visits, 3).get(0).get("BALANCEID"));

		VisDetailAnalysisDetailActivity types = tap(visits, 1, VisDetailAnalysisDetailActivity.class);
		// TextView10 shows the tapped settlement's total, which the four fee types below add up
		// to: 549 + 90 + 1937 + 484 = 3060.
		shows(types, R.id.TextView10, "3060.00");
		List<Map<String, Object>> rows = waitForRows(types, 4);
		assertEquals("{其他费用=549.00, 材料费=90.00, 药品费=1937.00, 诊疗费=484.00}", amounts(rows, "TYPENAME").toString());
		// compareTo ignores scale, so the sum matches "3060.00" whatever its scale; equals would
		// not.
		assertEquals(0, sum(rows).compareTo(new BigDecimal("3060.00")));

		// 药品费 -> 西药 -> 抗感染药: each level adds up to the row tapped above it
		VisDetailAnalysisDetailListActivity drugs = tap(types, 1, VisDetailAnalysisDetailListActivity.class);
		rows = waitForRows(drugs, 2);
		// Row 1 of the types was 药品费, and 540 + 1397 = 1937.
		assertEquals("{中成药=540.00, 西药=1397.00}", amounts(rows, "MATCHNAME").toString());
		assertEquals(0, sum(rows).compareTo(new BigDecimal("1937.00")));
		VisDetailAnalysisDetailListActivity western = tap(drugs, 1, VisDetailAnalysisDetailListActivity.class);
		// 650 + 747 = 1397, the 西药 row tapped above.
		assertEquals("{免疫调节药=650.00, 抗感染药=747.00}", amounts(waitForRows(western, 2), "MATCHNAME").toString());
		VisDetailAnalysisDetailListActivity items = tap(western, 1, VisDetailAnalysisDetailListActivity.class);
		// 315 + 432 = 747, the 抗感染药 row tapped above.
		rows = waitForRows(items, 2);
		assertEquals("{左氧氟沙星氯化钠注射液=315.00, 注射用头孢曲松钠=432.00}", amounts(rows, "MATCHNAME").toString());
		// The first item carries LEAFNODEFLAG "1", the last level.
		assertEquals("1", rows.get(0).get("LEAFNODEFLAG"));

		// an item is the last level: tapping it opens nothing
		((XListView) items.findViewById(R.id.listView1)).performItemClick(null, 1, 1);
		AppDriver.waitUntil("the toast", () -> ShadowToast.showedToast("最后一级"));
		// Running pending work first makes sure a late launch would already be on top before the
		// assertSame checks it.
		AppDriver.idle();
		assertSame(items, AppDriver.top(controller));
	}

	/** Opens the fee shares of the settlement in row n. */
	private BaseFeeRateActivity feeShares(int row) {
		AccountingInfoActivity list = open(R.id.fyzb, AccountingInfoActivity.class);
		// The third settlement at 174.00 is the outpatient one that the test with row 3 uses.
		assertEquals("174.00", waitForRows(list, 3).get(2).get("AKC264"));
		return tap(list, row, BaseFeeRateActivity.class);
	}

	private static Map<String, Double> slices(Object... labelsAndFees) {
		Map<String, Double> slices = new HashMap<String, Double>();
		for (int i = 0; i < labelsAndFees.length; i += 2) {
			// Pairs are label then fee, and each fee must be a Double literal such as 484.0; an
			// int fails the cast, and an odd count runs past the array.
			slices.put((String) labelsAndFees[i], (Double) labelsAndFees[i + 1]);
		}
		return slices;
	}

	@Test
	public void feeSharesAsThreePies() {
		BaseFeeRateActivity group = feeShares(1);
		Activity total = child(group, "TotalFeeRateActivity");
		// Labels carry the rounded share of 3060: 484 is 15.82%, giving 15.8; 90 is 2.94%, giving
		// 2.9; 1937 is 63.30%; 549 is 17.94%.
		assertEquals(slices("诊疗费:15.8%", 484.0, "材料费:2.9%", 90.0, "药品费:63.3%", 1937.0, "其他:17.9%", 549.0), pie(total, R.id.pie_show));
		assertEquals("总费用(3060.00)", text(total, R.id.tv_total_fee));

		// The drug pies are looked up only after their tab button is pressed.
		AppDriver.click(group, R.id.bt_yp_fee_rate);
		Activity drugs = child(group, "YpFeeRateActivity");
		Activity catalogue = child(drugs, "YbmlYpFeeRateActivity");
		// Of the 1937 in drugs, 1287 are in the catalogue, 66.44% shown as 66.4, and 650 are not,
		// 33.56% shown as 33.6.
		assertEquals(slices("医保目录药品:66.4%", 1287.0, "其他:33.6%", 650.0), pie(catalogue, R.id.ybml_pie_show));
		assertEquals("药品总费用(1937.00)", text(catalogue, R.id.tv_ybml_total_fee));
		AppDriver.click(drugs, R.id.bt_yplx_fee_rate);
		Activity classes = child(drugs, "YpLxFeeRateActivity");
		// 432 + 855 = 1287 catalogue drugs, and 432 of 1937 is 22.30% while 855 is 44.14%.
		assertEquals(slices("甲类药品:22.3%", 432.0, "乙类药品:44.1%", 855.0, "自费药品:33.6%", 650.0), pie(classes, R.id.yplx_pie_show));
	}

	@Test
	public void sharesAddUpToTheWholeWhenSomeFeesAreNone() {
		// the outpatient visit: no materials, no other fees, only 甲类 drugs
		BaseFeeRateActivity group = feeShares(3);
		Activity total = child(group, "TotalFeeRateActivity");
		Map<String, Double> pie = pie(total, R.id.pie_show);
		// 20 of 174 is 11.49% shown as 11.5, and 154 is 88.5%; empty fees show as "0%".
		assertEquals(slices("诊疗费:11.5%", 20.0, "材料费:0%", 0.0, "药品费:88.5%", 154.0, "其他:0%", 0.0), pie);
		// The slice values add up to the 174.00 total, within a rounding tolerance.
		assertEquals(174.0, pie.values().stream().mapToDouble(Double::doubleValue).sum(), 1e-9);
		Activity drugs = child(group, "YpFeeRateActivity");
		assertEquals(slices("医保目录药品:100%", 154.0, "其他:0%", 0.0), pie(child(drugs, "YbmlYpFeeRateActivity"), R.id.ybml_pie_show));
		assertEquals(slices("甲类药品:100%", 154.0, "乙类药品:0%", 0.0, "自费药品:0%", 0.0), pie(child(drugs, "YpLxFeeRateActivity"), R.id.yplx_pie_show));
	}

	@Test
	public void olderGridStartedByIntentOpensTheSameScreens() {
		// Called only to launch and log in; the older grid is then started through the launch
		// manager's lanunch and not from a menu button.
		menu();
		SimpleActivityLaunchManager.getInstance().lanunch(ThisYearInHospitalActivity.class, new Bundle());
		ThisYearInHospitalActivity grid = AppDriver.waitForTop(controller, ThisYearInHospitalActivity.class);
		GridView cells = (GridView) grid.findViewById(R.id.gridView1);
		AppDriver.waitUntil("the grid", () -> cells.getAdapter() != null);
		assertEquals(5, cells.getAdapter().getCount());
		// Cell 2 of the five opens the settlements list with its three rows.
		cells.performItemClick(null, 2, 2);
		waitForRows(AppDriver.waitForTop(controller, BalanceInfoListActivity.class), 3);
	}

	@Test
	public void loggedOutTheMenuShowsTheLoginNotice() {
		controller = AppDriver.launch();
		// button1 leads from the login page to the main group without entering credentials.
		AppDriver.click(AppDriver.waitForTop(controller, LoginActivity.class), R.id.button1);
		MainPageActivityGroup main = AppDriver.waitForTop(controller, MainPageActivityGroup.class);
		AppDriver.click(main.getLocalActivityManager().getActivity("mineActivity1"), R.id.btn7);
		SeekMedicalInfoActivity menu = AppDriver.waitForTop(controller, SeekMedicalInfoActivity.class);
		String screen = AppDriver.describe(menu.getWindow().getDecorView());
		// The described screen is the failure message, so a failing run shows what the menu
		// displayed instead.
		assertTrue(screen, screen.contains("去登录") && !screen.contains("结算信息查询"));
	}
}
