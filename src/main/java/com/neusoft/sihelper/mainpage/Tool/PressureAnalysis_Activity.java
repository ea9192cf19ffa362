/*
 * Lets the user pick a start and end date, posts them with the user's id to the server, and draws
 * two line charts from the reply: high and low pressure on one, heart rate on the other. init sets
 * both date fields to today and opens a date picker when either field is tapped. The search button
 * reaches sendRequestCmd through onClickEvent. For a "glucoseList" reply with app code 0,
 * receivedResponse replaces the four shared lists, sets xLength from the time rows, then calls
 * initLine, which builds datasets and renderers from that state.
 */
package com.neusoft.sihelper.mainpage.Tool;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.uiBase.BaseActivity;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 血压分析
 */
public class PressureAnalysis_Activity extends BaseActivity{
	/**
	 * The date fields are made non-focusable in init, so their text changes only through the date
	 * picker.
	 */
	private EditText starttimeText;
	private EditText endtimeText;
	/**
	 * Holds the dates last sent; both start as today in init and are overwritten on each search.
	 */
	String starttime = "";
	String endtime = "";
	/**
	 * Number of X-axis labels, read by both renderers; it stays 0 until a successful reply sets it
	 * from the time row count.
	 */
	private int xLength = 0;
	/**
	 * The four lists hold the rows of the last successful reply, each row a map keyed by column
	 * name such as HIGHPRESSURE; receivedResponse clears and refills them and the dataset builders
	 * read them.
	 */
	private ArrayList<HashMap<String, Object>> hightlistData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> lowlistData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> hearlistData = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> timelistData = new ArrayList<HashMap<String, Object>>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pressure_analysis_);
		init();
	}
	
	public void init(){
		createTitle("血压分析");
		Button search=(Button)findViewById(R.id.seachPress);
		starttimeText = (EditText) findViewById(R.id.starttime);
		endtimeText  = (EditText) findViewById(R.id.endtime);
		// Both dates default to today as yyyy-MM-dd, so a search without picking dates covers a
		// single day.
		Date date = new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		starttime =  sdf.format(date);
		endtime =  sdf.format(date);
		starttimeText.setText(starttime);
		endtimeText.setText(endtime);
		// Without this the keyboard would open on tap; with it, only the click listener's picker
		// edits the text.
		starttimeText.setFocusable(false);
		endtimeText.setFocusable(false);
		starttimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new picker is made per tap and given the field that receives the chosen date.
				DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(
						PressureAnalysis_Activity.this, null);
				dateTimePicKDialog.dateTimePicKDialog(starttimeText);
			}
		});
		endtimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(
						PressureAnalysis_Activity.this, null);
				dateTimePicKDialog.dateTimePicKDialog(endtimeText);
			}
		});
		// The shared listener from the base class dispatches to onClickEvent by view id.
		search.setOnClickListener(onClickListener);
	}
	public void initLine(){
		LinearLayout line = (LinearLayout) findViewById(R.id.line1);
		LinearLayout line1 = (LinearLayout) findViewById(R.id.line3);
		// Clearing both containers first makes a repeated search replace the charts instead of
		// stacking new ones below the old.
		line.removeAllViews();
		line1.removeAllViews();
		
		XYMultipleSeriesDataset dataset = creatSeriesDataset();
		XYMultipleSeriesRenderer renderer = buildBarRenderer();
		XYMultipleSeriesDataset dataset1 = creatSeriesDataset1();
		XYMultipleSeriesRenderer renderer1 = buildBarRenderer1();
		// Each dataset is paired with its renderer, whose series renderers follow the dataset's
		// series order.
		GraphicalView graphicalView2 = ChartFactory.getLineChartView(this, 
				dataset, renderer);
		GraphicalView graphicalView3 = ChartFactory.getLineChartView(this, 
				dataset1, renderer1);
		line.addView(graphicalView2);
		line1.addView(graphicalView3);
	}
	@Override
	public void onClickEvent(View v) {
		switch(v.getId()){
		case R.id.seachPress:
			 // Reads the field text at click time, so dates chosen in the picker are used.
			 starttime = starttimeText.getText().toString();
			 endtime = endtimeText.getText().toString();
			 sendRequestCmd(starttime,endtime);
			break;
		}
		
	}
	/**
	 * Uses parse with a ParsePosition, which returns null instead of throwing when the text does
	 * not match yyyy-MM-dd; text after a valid date is ignored.
	 */
	public static Date strToDate(String strDate) { 
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
		ParsePosition pos = new ParsePosition(0); 
		Date strtodate = formatter.parse(strDate, pos); 
		return strtodate; 
		} 
	/**
	 * X is the 1-based row index, so the third row plots at x=3; Y is the row's HIGHPRESSURE or
	 * LOWPRESSURE value parsed as a double. A row without that key throws on toString, and
	 * non-numeric text throws NumberFormatException.
	 */
	public XYMultipleSeriesDataset creatSeriesDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries("高压曲线图");
		XYSeries series1 = new XYSeries("低压曲线图");
		
		if (hightlistData != null&&lowlistData != null
				&& timelistData != null) {

			for (int i = 0; i < hightlistData.size(); i++) {
				series.add(i+1 , Double.parseDouble(hightlistData.get(i).get("HIGHPRESSURE").toString()));
			}
			for (int i = 0; i < lowlistData.size(); i++) {
				series1.add(i+1 , Double.parseDouble(lowlistData.get(i).get("LOWPRESSURE").toString()));
			}
		}
		// Both series are added even when empty, keeping two series to match the two series
		// renderers.
		dataset.addSeries(series);
		dataset.addSeries(series1);
		return dataset;
	}
	/**
	 * Same scheme as creatSeriesDataset with one series from HEARTRATE, e.g. a reading of "72" in
	 * row one plots at (1, 72).
	 */
	public XYMultipleSeriesDataset creatSeriesDataset1() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries("心率曲线图");
		
		if (  hearlistData != null && timelistData != null) {

			for (int i = 0; i < hearlistData.size(); i++) {
				series.add((double)(i+1), Double.parseDouble(hearlistData.get(i).get("HEARTRATE").toString()));
			}
		}
		dataset.addSeries(series);
		return dataset;
	}
	
	
	/**
	 * Y is fixed at 0–250 with 5 labels, X gets xLength labels, and pan and zoom are off so the
	 * chart stays as drawn.
	 */
	protected XYMultipleSeriesRenderer buildBarRenderer() {  
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();  
        renderer.setAxisTitleTextSize(25);  
        renderer.setChartTitleTextSize(25);  
        renderer.setLabelsTextSize(25);  
        renderer.setLegendTextSize(25);  
        renderer.setPointSize(1.5f);  
        renderer.setXLabels(xLength);
        renderer.setYLabels(5);  
        renderer.setYAxisMin(0);  
        renderer.setYAxisMax(250);  
        renderer.setPanEnabled(false, false); 
        renderer.setBackgroundColor(Color.WHITE); 
        renderer.setApplyBackgroundColor(true);
        // Alpha 0 makes the margin area transparent.
        renderer.setMarginsColor(Color.argb(0, 243, 243, 243));  
        renderer.setShowGrid(true);  
        renderer.setGridColor(Color.BLACK);  
        renderer.setMargins(new int[] { 50, 50, 50, 10 }); // 图表的外边框  
        renderer.setAxesColor(Color.BLACK);  
        renderer.setLabelsColor(Color.BLUE);  
        renderer.setChartTitle("血压变化趋势");  
        renderer.setXTitle("次数");
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYTitle("血压mmhg");
        renderer.setYLabelsColor(0,Color.BLACK); 
        renderer.setZoomEnabled(false, false);
        
        
        renderer.getSeriesRendererCount(); 
        // One series renderer per series in dataset order: high pressure blue, low pressure red.
        int[] colors=new int[]{Color.BLUE,Color.RED};
        
        for (int i = 0; i < colors.length; i++) { 
           XYSeriesRenderer r = new XYSeriesRenderer();  
           r.setPointStyle(PointStyle.DIAMOND); 
           r.setColor(colors[i]); 
           // Each point shows its value next to it.
           r.setDisplayChartValues(true); 
           renderer.addSeriesRenderer(r);  
       }  
        return renderer;  
    }  
	
	/**
	 * Same layout as buildBarRenderer, but Y runs 0–200, clicks and in-scroll handling are off,
	 * and the single series takes its color from the hui1 resource.
	 */
	protected XYMultipleSeriesRenderer buildBarRenderer1() {  
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();  
        renderer.setAxisTitleTextSize(25);  
        renderer.setChartTitleTextSize(25);  
        renderer.setLabelsTextSize(25); 
        renderer.setLegendTextSize(25);   
        renderer.setPointSize(1.5f); 
        renderer.setXLabels(xLength);
        renderer.setYLabels(5);
        renderer.setYAxisMin(0);  
        renderer.setYAxisMax(200);  
        renderer.setPanEnabled(false, false); 
        renderer.setClickEnabled(false);
        renderer.setInScroll(false);
        renderer.setBackgroundColor(Color.WHITE); 
        renderer.setApplyBackgroundColor(true);
        renderer.setMarginsColor(Color.argb(0, 243, 243, 243));  
        renderer.setShowGrid(true);  
        renderer.setGridColor(Color.BLACK);  
        renderer.setMargins(new int[] { 50, 50, 50, 10 }); // 图表的外边框  
        renderer.setAxesColor(Color.BLACK);  
        renderer.setLabelsColor(Color.BLUE);  
        renderer.setChartTitle("心率变化趋势");  
        renderer.setXTitle("次数");
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYTitle("心率bpm");
        renderer.setYLabelsColor(0,Color.BLACK); 
        renderer.setZoomEnabled(false, false);
        
        renderer.getSeriesRendererCount(); 
        
        
        int[] colors=new int[]{getResources().getColor(R.color.hui1)};
        for (int i = 0; i < colors.length; i++) { 
           XYSeriesRenderer r = new XYSeriesRenderer();  
           r.setPointStyle(PointStyle.DIAMOND); 
           
           r.setColor(colors[i]); 
           r.setDisplayChartValues(true); 
           renderer.addSeriesRenderer(r);  
       }  
        return renderer;  
    }  
	
	
	
	
	/**
	 * 发送请求指令
	 */
	private int sendRequestCmd(String starttime,String endtime) {
		// The package carries the message id under which the framework delivers the reply to
		// receivedResponse or dataRequestError.
		dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/PressureAction.do";
		reqPackage.method = "POST";
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		// aac001 stays empty when the user info has no such entry, and the request is still sent.
		String aac001 = "";
		if(Constant.userInfMap.get("aac001") != null){
			aac001 = Constant.userInfMap.get("aac001").toString();
		}
		reqParMap.put("method", "getBloodData");
		reqParMap.put("aac001", aac001);
		reqParMap.put("startime", starttime);
		reqParMap.put("endtime", endtime);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// receivedResponse matches this tag to recognise the reply.
		reqPackage.tagString = "glucoseList";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		// Shown after sending and dismissed by either dataRequestError or receivedResponse.
		showProgressIndicator(TAG, "数据加载中...");
		return 1;
	}

	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		// Closes the progress indicator and shows the error text taken from the bundle under
		// "errorMessage".
		super.dataRequestError(bundle, reqPackage);
		dismissProgressIndicator(TAG);
		showToast(bundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle,
			dataRequestPackage reqPackage) {
		// Dismissed before the tag check so the indicator closes for every reply.
		dismissProgressIndicator(TAG);
		if (reqPackage.tagString.equals("glucoseList")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = errMessage;
			// An app code of 0 means success; any other code shows the server's message detail as
			// a toast.
			if (appCode == 0) {
				messageStr = "数据获取成功";
			}
			if (appCode == 0) {
				ArrayList<HashMap<String, Object>> hightDatas = parser.getRowData1("HightDatas");
				ArrayList<HashMap<String, Object>> lowDatas = parser.getRowData1("LowDatas");
				ArrayList<HashMap<String, Object>> hearDatas = parser.getRowData1("HearDatas");
				ArrayList<HashMap<String, Object>> htimeDatas = parser.getRowData1("TimeDatas");
				System.out.println("sdsadsakfghjk45678ui"+ hightDatas.toString());
				
				// Clearing before refilling leaves only this reply's rows, so charts never mix two
				// searches.
				hightlistData.clear();
				lowlistData.clear();
				hearlistData.clear();
				timelistData.clear();
				
				for(HashMap<String,Object> map:hightDatas){
					hightlistData.add(map);
				}
				for(HashMap<String,Object> map:lowDatas){
					lowlistData.add(map);
				}
				for(HashMap<String,Object> map:hearDatas){
					hearlistData.add(map);
				}
				for(HashMap<String,Object> map:htimeDatas){
					timelistData.add(map);
				}
				// Set before initLine because both renderers read xLength when they are built.
				xLength=timelistData.size();
				initLine();
			} else {
				showToast(messageStr);
			}
		}
		// Returns true whatever the tag or outcome.
		return true;
	}
	
}
