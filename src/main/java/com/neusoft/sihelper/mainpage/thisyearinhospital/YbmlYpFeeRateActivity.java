/*
 * Shows how a settlement's drug cost splits between drugs in the insurance catalogue and all other
 * drugs. onCreate reads BALANCEID from the nested bundle and posts getMedicareDirectoryRate at
 * once. The request sends the user's aac001, pwd and aab034 from the user map. On success, the
 * five returned values become two labelled slices built by buildCategoryDataset and styled by
 * getMulRenderer. The resulting chart view is added to the ybml_pie_show container, and the three
 * amounts are shown as text. A request error shows its errorMessage as a toast.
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
import java.util.Set;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * 就诊报销情况-[药品费用占比]-[医保目录药品]
 * 
 */
public class YbmlYpFeeRateActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_ybml_yp_fee_rate);

    // 上一画面传递过的值取得
    Bundle parameterBundle = getIntent().getBundleExtra("parameterBundle");
    // The map is read under the key "parameterBundle" inside the extra that has the same name.
    // YpFeeRateActivity forwards the bundle it received unchanged.
    @SuppressWarnings("unchecked")
    HashMap<String, Object> detailMap = (HashMap<String, Object>) parameterBundle
        .get("parameterBundle");
    // Joining with "" sends a missing BALANCEID as the text "null".
    String balanceId = detailMap.get("BALANCEID") + "";
    // 向服务器发送请求
    sendArticleListCmd(balanceId);
  }

  // 构建饼状图的数据集合
  protected CategorySeries buildCategoryDataset(HashMap<String, Double> dataMap) {
    // HashMap key order is unspecified. So which slice is added first, and paired with the first
    // series renderer's colour, does not follow its label.
    CategorySeries series = new CategorySeries("title");
    Set<String> keys = dataMap.keySet();
    for (String string : keys) {
      series.add(string, dataMap.get(string));
    }
    return series;
  }

  public DefaultRenderer getMulRenderer() {
    // Two colours are passed for the two entries that receivedResponse puts into the data map.
    DefaultRenderer renderer = buildCategoryRenderer(new int[] { Color.RED,
        Color.BLUE });
    // 设置背景颜色
    renderer.setApplyBackgroundColor(true);
    // This runs after buildCategoryRenderer, so the black label colour set below replaces the red
    // set there.
    renderer.setBackgroundColor(Color.WHITE);
    // 设置文字颜色
    renderer.setLabelsColor(Color.BLACK);
    // 设置显示时不可以拖动
    renderer.setPanEnabled(false);
    // 设置是否可以放大缩小
    renderer.setZoomEnabled(false);
    return renderer;
  }

  public DefaultRenderer buildCategoryRenderer(int[] colors) {
    DefaultRenderer renderer = new DefaultRenderer();

    // Values are drawn on the slices, and the legend is sized to fit.
    renderer.setLabelsTextSize(12);
    renderer.setLabelsColor(Color.RED);
    renderer.setDisplayValues(true);

    renderer.setLegendTextSize(16);

    renderer.setShowGrid(true);
    renderer.setFitLegend(true);
    renderer.setShowLegend(true);
    renderer.setShowLabels(true);

    // Zero margins let the chart use the whole container.
    renderer.setMargins(new int[] { 0, 0, 0, 0 });

    // One SimpleSeriesRenderer is added per colour, in array order.
    for (int color : colors) {
      SimpleSeriesRenderer r = new SimpleSeriesRenderer();
      r.setColor(color);
      renderer.addSeriesRenderer(r);
    }
    return renderer;
  }

  // 获取数据
  private int sendArticleListCmd(String balanceid) {

    // 数据请求对象
    dataRequestPackage reqPackage = new dataRequestPackage(
        MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

    // 服务器地址
    reqPackage.host = Constant.serverURL;
    // 动作地址
    reqPackage.url = "/AccountingAnalysisAction.do";
    // 请求方法
    reqPackage.method = "POST";

    // 拼接请求参数
    HashMap<String, Object> reqParMap = new HashMap<String, Object>();

    String aab034 = (String) Constant.userInfMap.get("aab034_code");

    // The balance id is sent along with the user's aac001, pwd and aab034, all read from the user
    // map.
    reqParMap.put("method", "getMedicareDirectoryRate");
    reqParMap.put("balanceid", balanceid);
    String aac001 = (String) Constant.userInfMap.get("aac001");
    String pwd = (String) Constant.userInfMap.get("pwd");
    reqParMap.put("aac001", aac001);
    reqParMap.put("pwd", pwd);
    reqParMap.put("aab034", aab034);
    reqPackage.reqParMap = reqParMap;

    // 设置30s超时
    reqPackage.reqTimeout = 30;

    // 设置请求的tag值
    reqPackage.tagString = "getMedicareDirectoryRate";

    // 向服务器发送请求
    dataRequestInterface.getInstance().sendRequest(reqPackage);

    // 处理结果
    return 1;

  }

  // 错误情况
  @Override
  public void dataRequestError(Bundle errInf, dataRequestPackage reqPkg) {

    // The base handler runs first. Then the progress indicator is closed and the error bundle's
    // message is shown.
    super.dataRequestError(errInf, reqPkg);

    // 进度条消失
    this.dismissProgressIndicator(TAG);

    // 获取信息详细描述说明
    String messageStr = errInf.getString("errorMessage");

    showToast(messageStr);

  }

  // 正常情况
  @Override
  public Boolean receivedResponse(Bundle revData, dataRequestPackage reqPkg) {

    // 进度条消失
    this.dismissProgressIndicator(TAG);

    // 正常应答
    if (reqPkg.tagString.equals("getMedicareDirectoryRate")) {

      DataCenterParser parser = new DataCenterParser(
          revData.getByteArray("revedData"));

      // 获取操作结果
      int appCode = parser.getAppCode();

      // 获取信息详细描述说明
      String messageStr = parser.getMessageDetail();

      if (appCode == 0) {
        messageStr = "数据获取成功";
      }

      // Any nonzero appCode only shows the server message, so no chart or amounts are drawn.
      if (appCode != 0) {

        showToast(messageStr);

      } else {

        // 获取返回参数
        Map<String, Object> map = parser.getParameters();

        // A missing key becomes "null". Once the rate and fee strings below reach
        // Double.parseDouble, "null" throws NumberFormatException.
        String drugFee = map.get("drugFee") + "";
        String medicareFee = map.get("medicareFee") + "";
        String otherFee = map.get("otherFee") + "";
        String medicareRate = map.get("medicareRate") + "";
        String otherRate = map.get("otherRate") + "";

        // "#0.#" keeps at most one decimal and at least one whole digit. A rate of 0.8234 becomes
        // 82.34, which is shown as "82.3", and 0.5 becomes "50".
        DecimalFormat df = new DecimalFormat("#0.#");

        // 页面展示药品总费用
        TextView tv_totalFee = (TextView) findViewById(R.id.tv_ybml_total_fee);
        tv_totalFee.setText("药品总费用(" + drugFee + ")");

        // 绘制饼状图begin
        // 饼状图的容器
        LinearLayout pieLayout = (LinearLayout) findViewById(R.id.ybml_pie_show);
        // 饼状图中的数据
        HashMap<String, Double> dataMap = new HashMap<String, Double>();
        // The slice size comes from the fee amount. The percentage in the label comes from the
        // server's separate rate, so the two are not derived from each other.
        dataMap.put(
            "医保目录药品:"
                + df.format((Double.parseDouble(medicareRate) * 100)) + "%",
            Double.parseDouble(medicareFee));
        dataMap.put(
            "其他:" + df.format((Double.parseDouble(otherRate) * 100)) + "%",
            Double.parseDouble(otherFee));
        // 绘制一个饼状图
        GraphicalView pieView = ChartFactory.getPieChartView(this,
            buildCategoryDataset(dataMap), getMulRenderer());
        // 将饼状图添加到容器中
        pieLayout.addView(pieView,
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        // 绘制饼状图end

        // 在页面设定金额
        TextView tv_drugFee = (TextView) findViewById(R.id.tv_drugFee);
        // The amounts are shown as the raw strings the server returned, without the decimal
        // formatting used for the labels.
        tv_drugFee.setText(drugFee);
        TextView tv_medicareFee = (TextView) findViewById(R.id.tv_medicareFee);
        tv_medicareFee.setText(medicareFee);
        TextView tv_otherFee = (TextView) findViewById(R.id.tv_otherFee);
        tv_otherFee.setText(otherFee);

      }

    }

    // true is returned whether or not the tag matched or the request succeeded.
    return true;
  }

}
