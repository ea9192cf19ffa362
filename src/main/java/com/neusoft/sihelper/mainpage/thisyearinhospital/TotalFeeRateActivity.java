/*
 * Shows how one hospital settlement's total cost splits into treatment, material, drug and other
 * fees, as a pie chart plus text values. onCreate reads BALANCEID from the launching intent and
 * posts a getTotalFeeRate request. The framework later calls receivedResponse or dataRequestError.
 * On success the response parameters are parsed into fee amounts and rates, labelled slices are
 * built through buildCategoryDataset and getMulRenderer, and the chart view is added to the
 * pie_show layout.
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

public class TotalFeeRateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_total_fee_rate);
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		// The intent carries a Bundle under "parameterBundle", and that bundle's entry of the same
		// name is a HashMap; string concatenation turns a missing BALANCEID into the text "null"
		// instead of throwing.
		String balanceId=""+((HashMap<String, Object>)bundle.get("parameterBundle")).get("BALANCEID");
		sendArticleListCmd(balanceId);
	}
	
	protected CategorySeries buildCategoryDataset(HashMap<String, Double> dataMap) {
		CategorySeries series = new CategorySeries("title");
		// Slices follow the map's iteration order, which a HashMap does not fix, so which category
		// receives which renderer colour is not tied to the category.
		for (String key : dataMap.keySet()) {
			series.add(key, dataMap.get(key));
		}
		return series;
	}
	public DefaultRenderer getMulRenderer() {
        // Four colours match the four categories built in receivedResponse. The settings applied
        // after this call override those made inside buildCategoryRenderer, for example the red
        // label colour becomes black.
        DefaultRenderer renderer = buildCategoryRenderer(new int[]{Color.RED,Color.GREEN, Color.BLUE, Color.CYAN});
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setLabelsColor(Color.BLACK);
        renderer.setPanEnabled(false);
        renderer.setZoomEnabled(false);
        return renderer;
    }
    public DefaultRenderer buildCategoryRenderer(int[] colors) {
         DefaultRenderer renderer = new DefaultRenderer();
         renderer.setLabelsTextSize(12);
         renderer.setLabelsColor(Color.RED);
         renderer.setDisplayValues(true);
         renderer.setLegendTextSize(16);
         renderer.setShowGrid(true);
         renderer.setFitLegend(true);
         renderer.setShowLegend(true);
         renderer.setShowLabels(true);
         // Zero margins let the pie use the whole pie_show container.
         renderer.setMargins(new int[]{0,0,0,0});
         for (int color : colors) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(color);
            renderer.addSeriesRenderer(r);
         }
         return renderer;
      }	
    private int sendArticleListCmd(String balanceid){
		dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);		
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/AccountingAnalysisAction.do";
		reqPackage.method = "POST";
		
		HashMap<String, Object> reqParMap = new HashMap<String, Object>();		
		String aab034 = (String) Constant.userInfMap.get("aab034_code");
		reqParMap.put("method", "getTotalFeeRate");
		reqParMap.put("balanceid", balanceid);
		
		String aac001 = (String) Constant.userInfMap.get("aac001");
		String pwd = (String) Constant.userInfMap.get("pwd");
		reqParMap.put("aac001", aac001);
		reqParMap.put("pwd", pwd);
		
		reqParMap.put("aab034", aab034);
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		// receivedResponse matches this tag to recognise the reply to this request.
		reqPackage.tagString = "getTotalFeeRate";
		dataRequestInterface.getInstance().sendRequest(reqPackage);
		// Always returns 1, and onCreate ignores the value.
		return 1;
    }
    @Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
		super.dataRequestError(bundle, reqPackage);	
		dismissProgressIndicator(TAG);
		// The error text comes from the bundle's "errorMessage" entry.
		showToast(bundle.getString("errorMessage"));
	}
    @Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
		dismissProgressIndicator(TAG);
		if (reqPackage.tagString.equals("getTotalFeeRate")) {
			DataCenterParser parser = new DataCenterParser(
					bundle.getByteArray("revedData"));
			// An app code of 0 means success; any other code shows the parser's message detail as
			// a toast.
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = (appCode == 0) ? "数据获取成功" : errMessage;
			if (appCode == 0) {
				Map<String, Object> map=parser.getParameters();
				// Values become text by concatenation, so an absent key yields "null", and the
				// parseDouble calls below then throw NumberFormatException; each fee and rate must
				// be numeric text.
				String totalFee=""+map.get("totalFee");
				String diagnosesFee=""+map.get("diagnosesFee");
				String materialFee=""+map.get("materialFee");
				String drugFee=""+map.get("drugFee");
				String otherFee=""+map.get("otherFee");
				String diagnosesRate=""+map.get("diagnosesRate");
				String materialRate=""+map.get("materialRate");
				String drugRate=""+map.get("drugRate");
				String otherRate=""+map.get("otherRate");
				// Formats percentages with at most one decimal: a rate of 0.2567 becomes 25.67 and
				// prints as "25.7".
				DecimalFormat df = new DecimalFormat("#0.#");
				
				TextView tv_totalFee=(TextView) findViewById(R.id.tv_total_fee);				
				tv_totalFee.setText("总费用("+totalFee+")");
				
				LinearLayout pie_layout=(LinearLayout) findViewById(R.id.pie_show);
				
				HashMap<String, Double> dataMap = new HashMap<String, Double>();
				// Each key embeds the server's rate, such as "诊疗费:25.7%", while the value is the
				// fee amount, so slice sizes come from the fees and labels show the rates.
				dataMap.put("诊疗费:"+df.format(Double.parseDouble(diagnosesRate)*100)+"%", Double.parseDouble(diagnosesFee));
				dataMap.put("材料费:"+df.format(Double.parseDouble(materialRate)*100)+"%", Double.parseDouble(materialFee));
				dataMap.put("药品费:"+df.format(Double.parseDouble(drugRate)*100)+"%", Double.parseDouble(drugFee));
				dataMap.put("其他:"+df.format(Double.parseDouble(otherRate)*100)+"%", Double.parseDouble(otherFee));
				
				
				GraphicalView pieView = ChartFactory.getPieChartView(this, 
						buildCategoryDataset(dataMap), getMulRenderer());
				pie_layout.addView(pieView, new ViewGroup. LayoutParams
                        (ViewGroup. LayoutParams.FILL_PARENT, ViewGroup. LayoutParams.FILL_PARENT));
				
				// tv_totalFee is a different view from tv_total_fee above: that one shows the
				// total in brackets after a caption, this one shows the bare amount.
				TextView tv_total_fee=(TextView) findViewById(R.id.tv_totalFee);
				tv_total_fee.setText(totalFee);
				TextView tv_diagnosesFee=(TextView) findViewById(R.id.tv_diagnosesFee);
				tv_diagnosesFee.setText(diagnosesFee);
				TextView tv_materialFee=(TextView) findViewById(R.id.tv_materialFee);
				tv_materialFee.setText(materialFee);
				TextView tv_drugFee=(TextView) findViewById(R.id.tv_drugFee);
				tv_drugFee.setText(drugFee);
				TextView tv_otherFee=(TextView) findViewById(R.id.tv_otherFee);
				tv_otherFee.setText(otherFee);
			}else {
				showToast(messageStr);
			}
		}
		// Returns true for every tag, including replies this screen did not request.
		return true;
	}
}
