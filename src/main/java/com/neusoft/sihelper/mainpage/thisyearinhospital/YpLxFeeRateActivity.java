/*
 * Requests the drug-fee breakdown of one settlement and shows it as a three-slice pie chart plus
 * plain fee figures. onCreate pulls BALANCEID from the launching intent and posts a
 * getDrugCategoryRate request. The network framework later calls receivedResponse or
 * dataRequestError on this activity. On success the response parameters fill the total-fee label,
 * and a label-to-fee map becomes a CategorySeries. getMulRenderer supplies a matching three-colour
 * renderer, and ChartFactory builds the pie view that goes into the layout.
 */
package com.neusoft.sihelper.mainpage.thisyearinhospital;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.uiBase.BaseActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class YpLxFeeRateActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yplx_fee_rate);
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		// The intent carries a Bundle under "parameterBundle" that itself holds a HashMap under
		// the same key. Concatenating with "" turns a missing BALANCEID into the text "null"
		// rather than a null reference.
		String balanceId = ""+((HashMap<String, String>)bundle.get("parameterBundle")).get("BALANCEID");
		sendArticleListCmd(balanceId);
	}
	/**
	 * Adds one slice per map entry in the map's iteration order, with the key as the slice label
	 * and the value as its size. An empty map yields an empty series.
	 */
	protected CategorySeries buildCategoryDataset(HashMap<String, Double> category) {  
	        CategorySeries series = new CategorySeries("title");  
	        for (String  key : category.keySet()) {
	        	series.add(key, category.get(key));  
	        }
	        return series;  
	    }  
	  
	    
	    /**
	     * Starts from buildCategoryRenderer, so its settings must come after that call; the black
	     * label colour here replaces the red one set there. The three colours give one series
	     * renderer for each of the three categories built in receivedResponse.
	     */
	    public   DefaultRenderer getMulRenderer(){        
	          
	          int[] colors = new int[] {Color.RED,Color.GREEN,Color.BLUE};        
	          DefaultRenderer renderer = buildCategoryRenderer(colors);  
	          renderer.setApplyBackgroundColor(true);
	          renderer.setBackgroundColor(Color.WHITE);
	          renderer.setLabelsColor(Color.BLACK);  
	          renderer.setPanEnabled( false );     //拖动
	          renderer.setZoomEnabled( false );    //缩放
	          return renderer;        
	    } 
	   
	    public   DefaultRenderer buildCategoryRenderer(int[] colors) {  
	         DefaultRenderer renderer = new  DefaultRenderer();  
	         renderer.setLabelsTextSize(12);    //设置pie图块上的字体大小  
	         renderer.setLabelsColor(Color.RED);   //设置pie图块上的字体颜色  
	         renderer.setDisplayValues(true);
	         renderer.setLegendTextSize(16);  
	         renderer.setShowGrid(true);    
	         renderer.setFitLegend( true );  
	         renderer.setShowLegend(true );  
	         renderer.setShowLabels(true );  
	         // A zero-filled four-element array, so the chart has no margin on any side.
	         renderer.setMargins( new   int [ 4 ]);  
	        // Each colour becomes one series renderer, which the chart applies to slices by
	        // position.
	        for  ( int  color : colors) {  
	             SimpleSeriesRenderer r = new  SimpleSeriesRenderer();  
	             r.setColor(color);  
	             renderer.addSeriesRenderer(r);  
	        }  
	        return  renderer;  
	    }

	/**
	 * Builds the POST to the accounting-analysis action with the settlement id, plus aac001, pwd
	 * and aab034_code from the logged-in user map. The tagString lets receivedResponse recognise
	 * the reply, and the return value is always 1.
	 */
	private int sendArticleListCmd(String balanceid) {

		dataRequestPackage reqPackage = new dataRequestPackage(
				MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

		reqPackage.host = Constant.serverURL;

		reqPackage.url = "/AccountingAnalysisAction.do";

		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		String aab034 = (String) Constant.userInfMap.get("aab034_code");

		reqParMap.put("method", "getDrugCategoryRate");
		reqParMap.put("balanceid", balanceid);
		String aac001 = (String) Constant.userInfMap.get("aac001");
		String pwd = (String) Constant.userInfMap.get("pwd");
		reqParMap.put("aac001", aac001);
		reqParMap.put("pwd", pwd);
		reqParMap.put("aab034", aab034);

		reqPackage.reqParMap = reqParMap;

		reqPackage.reqTimeout = 30;

		reqPackage.tagString = "getDrugCategoryRate";

		dataRequestInterface.getInstance().sendRequest(reqPackage);

		return 1;

	}
	/**
	 * Hides the progress indicator and shows the error text that the framework put in the bundle.
	 */
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);

		dismissProgressIndicator(TAG);

		showToast(bundle.getString("errorMessage"));
	}

	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);

		// Responses with any other tag fall through and still return true.
		if (reqPackage.tagString.equals("getDrugCategoryRate")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();

			String messageStr = parser.getMessageDetail();

			// appCode 0 means success; any other code shows the server's message detail instead of
			// drawing.
			if (appCode == 0) {

				messageStr = "数据获取成功";

			}

			if (appCode != 0) {

				showToast(messageStr);

			} else {
				Map<String, Object> map = parser.getParameters();
				String drugFee = ""+map.get("drugFee");
				String armorFee =""+map.get("armorFee");
				String secondFee =""+map.get("secondFee");
				String ownExpense =""+map.get("ownExpense");
				String armorRate =""+map.get("armorRate");
				String secondRate =""+map.get("secondRate");
				String ownExpenseRate =""+map.get("ownExpenseRate");
				// "#0.#" keeps at most one decimal, so a rate of 0.4567 becomes 45.67 and prints
				// as 45.7.
				DecimalFormat df =new DecimalFormat("#0.#");
					
				TextView tv_totalFee = (TextView) findViewById(R.id.tv_yplx_total_fee);
				tv_totalFee.setText("药品总费用"+"("+drugFee+")");
				
				// 饼状视图
				LinearLayout pieLayout = (LinearLayout) findViewById(R.id.yplx_pie_show);
				
				HashMap<String, Double> category = new HashMap<String, Double>();
				// Each label carries its percentage while the slice size is the fee. All six
				// values must parse as doubles, because a missing key becomes the text "null" and
				// parseDouble throws on it.
				category.put("甲类药品:"+df.format(Double.parseDouble(armorRate)*100)+"%", Double.parseDouble(armorFee));
				category.put("乙类药品:"+df.format(Double.parseDouble(secondRate)*100)+"%", Double.parseDouble(secondFee));
				category.put("自费药品:"+df.format(Double.parseDouble(ownExpenseRate)*100)+"%", Double.parseDouble(ownExpense));
				
				GraphicalView pieView = ChartFactory.getPieChartView(this, buildCategoryDataset(category), getMulRenderer());
				// The chart view is sized to fill the pie container in both directions.
				pieLayout.addView(pieView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		         
		         ((TextView)findViewById(R.id.tv_drugFee)).setText(drugFee);
		         ((TextView)findViewById(R.id.tv_armorFee)).setText(armorFee);
		         ((TextView)findViewById(R.id.tv_secondFee)).setText(secondFee);
		         ((TextView)findViewById(R.id.tv_ownExpense)).setText(ownExpense);
			}
		}
		return true;
	}
}
