/*
 * Robolectric tests that drive the catalogue screens against the server returned by
 * AppDriver.server(). Each test logs in, reaches a catalogue page, waits for the list rows to
 * load, then searches, pages or opens detail pages and checks the texts shown. The controller
 * field is set only by open(), and press, the waits and the back-navigation pops all read it, so
 * every test calls open() first, directly or through another helper. Rows are read from the
 * XListView's adapter with the header and footer positions skipped, and each row is flattened to
 * one line from AppDriver.describe's output.
 */
package com.neusoft.sihelper;

import static com.neusoft.sihelper.AppDriver.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.neusoft.sihelper.mainpage.public_srv.catalogue.CatalogueActivity;
import com.neusoft.sihelper.mainpage.public_srv.catalogue.CatalogueGroupActivity;
import com.neusoft.sihelper.mainpage.public_srv.catalogue.DiseaseCatalogueGroupActivity;
import com.neusoft.sihelper.mainpage.public_srv.catalogue.DiseaseDetailActivity;
import com.neusoft.sihelper.mainpage.public_srv.catalogue.MaterialDetailActivity;
import com.neusoft.sihelper.mainpage.public_srv.catalogue.MaterialListActivity;
import com.neusoft.sihelper.mainpage.public_srv.catalogue.MedicinalDetailActivity;
import com.neusoft.sihelper.mainpage.public_srv.catalogue.MedicinalListActivity;
import com.neusoft.sihelper.mainpage.public_srv.catalogue.TmbMedicinalDetailActivity;
import com.neusoft.sihelper.mainpage.public_srv.catalogue.TreatmentDetailActivity;
import com.neusoft.sihelper.mainpage.public_srv.catalogue.TreatmentListMainActivity;

import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseNavigationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drug, treatment, material and chronic-disease catalogues. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	/**
	 * The launched root activity. waitForTop looks up the top page through it, and the tests cast
	 * it to BaseNavigationController to pop back one page.
	 */
	private Activity controller;

	/**
	 * Every test starts from the server and a freshly reset app, so no test depends on a login or
	 * page left over by another.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		AppDriver.resetApp();
	}

	/** Logs in and opens the catalogue page as the home grid's 目录查询 does. */
	private CatalogueActivity open() {
		// This is the only place controller is assigned. The login must succeed before the launch
		// manager pushes CatalogueActivity.
		controller = AppDriver.launch();
		LoginTest.logIn(controller, "5301000001", "123456");
		SimpleActivityLaunchManager.getInstance().lanunch(CatalogueActivity.class, new Bundle());
		return AppDriver.waitForTop(controller, CatalogueActivity.class);
	}

	/**
	 * next fixes the return type, so callers get the right page class without a cast. The wait
	 * runs against controller, so open() must have run first.
	 */
	private <T extends Activity> T press(Activity page, int id, Class<T> next) {
		AppDriver.click(page, id);
		return AppDriver.waitForTop(controller, next);
	}

	/** Opens 特慢病目录 and waits for its two tab pages, which it starts 100 ms later. */
	private DiseaseCatalogueGroupActivity diseaseTabs(CatalogueActivity catalogue) {
		DiseaseCatalogueGroupActivity group = press(catalogue, R.id.tmb, DiseaseCatalogueGroupActivity.class);
		// The group names its tab pages in its LocalActivityManager. getActivity returns null
		// until the drug tab has been started, so the test polls until it is non-null.
		AppDriver.waitUntil("the tabs", () -> group.getLocalActivityManager().getActivity("tmbMedicinalListActivity") != null);
		return group;
	}

	/**
	 * The cast fails with ClassCastException if the id belongs to a view that is not an XListView.
	 */
	private static XListView list(Activity page, int id) {
		return (XListView) page.findViewById(id);
	}

	/** What each data row of the list shows (the header and footer rows left out). */
	private static List<String> rows(XListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// Positions run from 1 to getCount()-2. For example, an adapter of 12 positions yields
		// rows 1 to 10, which is ten data rows: position 0 is the header and the last position is
		// the 查看更多 footer. Each row view is built fresh through getView(i, null, list), so rows
		// that are not on screen are read as well.
		for (int i = 1; i < adapter.getCount() - 1; i++) {
			rows.add(shown(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** What each data row the list draws after layout shows. */
	private static List<String> drawn(XListView list) {
		List<String> rows = new ArrayList<String>();
		// Unlike rows(), this reads only the row views the list has actually laid out. A short
		// screen would draw fewer rows, which is why a test that uses it sets a tall screen
		// qualifier.
		for (View row : AppDriver.drawnRows(list)) {
			rows.add(shown(row));
		}
		return rows;
	}

	private static String shown(View row) {
		// describe marks each text with "[text] "; those marks are dropped and line breaks become
		// spaces. A row therefore reads, for example, "高血压病 病种编码： MB001", with its fields
		// separated by single spaces.
		return AppDriver.describe(row).replace("[text] ", "").trim().replace('\n', ' ');
	}

	private static void waitForRows(XListView list, int count) {
		// Polls until the number of data rows is exactly count; both a smaller and a larger count
		// keep the wait going.
		AppDriver.waitUntil(count + " rows", () -> rows(list).size() == count);
	}

	/** Taps the data row that shows the text (position 0 is the list's header row). */
	private static void tap(XListView list, String text) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			// A row matches when it equals text or starts with text followed by a space. So
			// "硝苯地平缓释片" matches a drug row "硝苯地平缓释片 编码：…" but not a longer name that only begins
			// with the same characters. The first match wins.
			if (rows.get(i).startsWith(text + " ") || rows.get(i).equals(text)) {
				// Index i in rows() is adapter position i+1, because rows() skipped the header.
				// The same number is passed as both position and id.
				int position = i + 1;
				list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
				return;
			}
		}
		// The message includes the rows the list held, so a failure shows what was on screen.
		throw new AssertionError("no row " + text + " in " + rows);
	}

	/** Searches and waits for the reply, which stamps the list's 上次更新时间. */
	private static void search(Activity page, String text) {
		// The update-time label sits in the list's header. Blanking it first makes the wait below
		// fire only on the stamp from this search's reply, not on the one left by the initial
		// load.
		TextView stamp = (TextView) page.findViewById(R.id.listView1).findViewById(R.id.xlistview_header_time);
		stamp.setText("");
		AppDriver.type(page, R.id.et_query, text);
		AppDriver.click(page, R.id.bt_search);
		AppDriver.waitUntil("the search reply", () -> stamp.getText().length() > 0);
	}

	/** Taps the list's 查看更多 footer. */
	static void more(XListView list) {
		((View) ReflectionHelpers.getField(list, "footerView")).performClick();
		// The footer is reached through XListView's private footerView field by reflection. idle
		// lets the work queued by the click run before the caller checks the rows or a toast.
		AppDriver.idle();
	}

	private static void waitForText(Activity page, int id, String text) {
		// The expected text is the receiver of equals, so a null from text(page, id) only keeps
		// the wait going instead of throwing.
		AppDriver.waitUntil(text, () -> text.equals(text(page, id)));
	}

	@Test
	public void drugIsFoundByPartOfItsNameAndOpened() {
		// The drug list first shows a page of 10 rows. Searching for 双胍 leaves two rows, and the
		// second of them is checked field by field and then opened.
		MedicinalListActivity list = press(open(), R.id.ypml, MedicinalListActivity.class);
		waitForRows(list(list, R.id.listView1), 10);
		search(list, "双胍");
		waitForRows(list(list, R.id.listView1), 2);
		assertEquals("二甲双胍缓释片 编码： X000102 类别： 乙类 剂型： 缓释片 单位： 片 规格： 0.5g×30片 自付比例： 10%",
				rows(list(list, R.id.listView1)).get(1));
		tap(list(list, R.id.listView1), "二甲双胍缓释片");
		MedicinalDetailActivity detail = AppDriver.waitForTop(controller, MedicinalDetailActivity.class);
		// The detail page fills in from its own reply, so the name is waited for before any other
		// field is read.
		waitForText(detail, R.id.TextView01, "二甲双胍缓释片");
		assertEquals("乙类", text(detail, R.id.TextView05));
		assertEquals("0.5g×30片", text(detail, R.id.TextView12));
		assertEquals("口服降糖药", text(detail, R.id.TextView16));
	}

	@Test
	public void treatmentIsListedAndOpened() {
		TreatmentListMainActivity list = press(open(), R.id.zlmu, TreatmentListMainActivity.class);
		waitForRows(list(list, R.id.listView1), 10);
		// No search is done here, so 磁共振平扫 must be among the first page of ten rows.
		tap(list(list, R.id.listView1), "磁共振平扫");
		TreatmentDetailActivity detail = AppDriver.waitForTop(controller, TreatmentDetailActivity.class);
		waitForText(detail, R.id.TextView01, "磁共振平扫");
		assertEquals("胶片", text(detail, R.id.TextView07));
		assertEquals("限二级及以上医院", text(detail, R.id.TextView14));
		assertEquals("检查费", text(detail, R.id.TextView15));
	}

	@Test
	public void materialIsListedAndOpened() {
		MaterialListActivity list = press(open(), R.id.clmu, MaterialListActivity.class);
		waitForRows(list(list, R.id.listView1), 10);
		search(list, "支架");
		// Searching for 支架 leaves exactly one row. Its detail shows the price, the self-pay share
		// and the restriction.
		waitForRows(list(list, R.id.listView1), 1);
		tap(list(list, R.id.listView1), "冠状动脉药物洗脱支架");
		MaterialDetailActivity detail = AppDriver.waitForTop(controller, MaterialDetailActivity.class);
		waitForText(detail, R.id.TextView01, "冠状动脉药物洗脱支架");
		assertEquals("7000.00", text(detail, R.id.TextView99));
		assertEquals("30%", text(detail, R.id.TextView13));
		assertEquals("限冠脉介入治疗", text(detail, R.id.TextView66));
	}

	/** A chronic disease shows its drugs, and one of them, opened from the drug tab, lists that disease. */
	@Test
	@Config(qualifiers = "w360dp-h800dp") // a phone's screen, tall enough to draw both of the drug's disease lists
	public void diseaseDrugsAndDrugDiseasesAgree() {
		DiseaseCatalogueGroupActivity group = diseaseTabs(open());
		Activity diseases = group.getLocalActivityManager().getActivity("diseaseListActivity");
		// The list holds 34 rows: the 特殊病 heading at index 0 and the special diseases after it,
		// then the 慢性病 heading at index 21 with 高血压病 right after it at index 22.
		waitForRows(list(diseases, R.id.listView1), 34);
		List<String> shown = rows(list(diseases, R.id.listView1));
		assertEquals("特殊病", shown.get(0));
		assertEquals("慢性病", shown.get(21));
		assertEquals("高血压病", shown.get(22));
		tap(list(diseases, R.id.listView1), "高血压病");

		DiseaseDetailActivity drugs = AppDriver.waitForTop(controller, DiseaseDetailActivity.class);
		// The disease's detail lists 5 drugs, and 硝苯地平缓释片 comes first.
		waitForRows(list(drugs, R.id.listView1), 5);
		assertTrue(rows(list(drugs, R.id.listView1)).get(0).startsWith("硝苯地平缓释片 "));
		((BaseNavigationController) controller).pop();
		// The group must be on top again before its tab button is clicked.
		AppDriver.waitForTop(controller, DiseaseCatalogueGroupActivity.class);

		// bt_mp_util switches the group to its drug tab. That tab's page is then fetched by its
		// name.
		AppDriver.click(group, R.id.bt_mp_util);
		Activity drugTab = group.getLocalActivityManager().getActivity("tmbMedicinalListActivity");
		waitForRows(list(drugTab, R.id.listView1), 10);
		search(drugTab, "硝苯地平");
		waitForRows(list(drugTab, R.id.listView1), 1);
		tap(list(drugTab, R.id.listView1), "硝苯地平缓释片");
		TmbMedicinalDetailActivity detail = AppDriver.waitForTop(controller, TmbMedicinalDetailActivity.class);
		assertEquals("硝苯地平缓释片", text(detail, R.id.TextView01));
		// These are the two chronic diseases drawn in listView2. The drug's special disease
		// appears in listView1 instead, as the last assertion shows.
		List<String> chronic = List.of("高血压病 病种编码： MB001", "冠心病 病种编码： MB003");
		AppDriver.waitUntil("the chronic diseases", () -> drawn(list(detail, R.id.listView2)).equals(chronic));
		search(detail, "");
		// An empty search on the detail page reloads it. The wait checks that the chronic list is
		// drawn again with the same two rows, neither doubled nor lost.
		AppDriver.waitUntil("the chronic diseases again", () -> drawn(list(detail, R.id.listView2)).equals(chronic));
		assertEquals("[慢性肾功能衰竭(非透析) 病种编码： TS008]", rows(list(detail, R.id.listView1)).toString());
	}

	/** CatalogueGroupActivity, which no page opens, opens each catalogue from its grid. */
	@Test
	public void gridFormOpensEachCatalogue() {
		// Only the login and the controller assignment are needed here; the returned catalogue
		// page is not used.
		open();
		SimpleActivityLaunchManager.getInstance().lanunch(CatalogueGroupActivity.class, new Bundle());
		CatalogueGroupActivity grid = AppDriver.waitForTop(controller, CatalogueGroupActivity.class);
		AdapterView<?> cells = (AdapterView<?>) grid.findViewById(R.id.gridView1);
		// The grid cells, in positions 0 to 3, and the page each one opens. Each page is popped
		// before the next cell is pressed.
		List<Class<? extends Activity>> opened = Arrays.asList(MedicinalListActivity.class, TreatmentListMainActivity.class,
				MaterialListActivity.class, DiseaseCatalogueGroupActivity.class);
		for (int i = 0; i < opened.size(); i++) {
			cells.performItemClick(cells.getAdapter().getView(i, null, cells), i, i);
			AppDriver.waitForTop(controller, opened.get(i));
			((BaseNavigationController) controller).pop();
			AppDriver.waitForTop(controller, CatalogueGroupActivity.class);
		}
	}

	@Test
	public void listsPageBySizeTheirServerPages() {
		CatalogueActivity catalogue = open();
		MedicinalListActivity drugs = press(catalogue, R.id.ypml, MedicinalListActivity.class);
		XListView drugList = list(drugs, R.id.listView1);
		waitForRows(drugList, 10);
		// Drug pages arrive from the server 10 at a time. Two taps give 20 rows and then 25, so
		// the last page holds 5. A third tap adds nothing and toasts 已加载全部数据.
		more(drugList);
		waitForRows(drugList, 20);
		more(drugList);
		waitForRows(drugList, 25);
		assertEquals("奥美拉唑肠溶胶囊", rows(drugList).get(24).split(" ")[0]);
		more(drugList);
		assertEquals("已加载全部数据", AppDriver.lastToast());
		assertEquals(25, rows(drugList).size());

		// the disease list pages by 20 special diseases; a new search starts its paging over
		((BaseNavigationController) controller).pop();
		Activity diseases = diseaseTabs(catalogue).getLocalActivityManager().getActivity("diseaseListActivity");
		XListView diseaseList = list(diseases, R.id.listView1);
		waitForRows(diseaseList, 34);
		more(diseaseList);
		// The next disease page adds 4 rows, led again by its own 特殊病 heading, taking the list
		// from 34 to 38.
		waitForRows(diseaseList, 38);
		assertEquals("[特殊病, 儿童孤独症, 慢性髓性白血病, 肾病综合征]", rows(diseaseList).subList(34, 38).toString());
		// The empty search starts paging over: the list falls back to 34 rows, and one more tap
		// loads the same second page, 38 rows, rather than a third page.
		search(diseases, "");
		waitForRows(diseaseList, 34);
		more(diseaseList);
		waitForRows(diseaseList, 38);
	}

	@Test
	public void searchWithoutHitShowsNoRows() {
		CatalogueActivity catalogue = open();
		MedicinalListActivity drugs = press(catalogue, R.id.ypml, MedicinalListActivity.class);
		waitForRows(list(drugs, R.id.listView1), 10);
		search(drugs, "不存在的药");
		// search() returns only after the reply has stamped the header, so the empty list can be
		// asserted without a further wait.
		assertEquals(0, rows(list(drugs, R.id.listView1)).size());

		// neither group of the disease list shows its heading
		((BaseNavigationController) controller).pop();
		Activity diseases = diseaseTabs(catalogue).getLocalActivityManager().getActivity("diseaseListActivity");
		waitForRows(list(diseases, R.id.listView1), 34);
		// With no hit, the disease list shows neither the 特殊病 nor the 慢性病 heading row, so it has
		// zero data rows.
		search(diseases, "不存在的病");
		assertEquals(0, rows(list(diseases, R.id.listView1)).size());
	}
}
