/*
 * Hosts two child screens as swipeable pages under two tab buttons. ctrlInit starts
 * YbmlYpFeeRateActivity and YpLxFeeRateActivity through the local activity manager, passing each
 * the bundle this screen received. It gives both children this group's navigationController and
 * places their decor views in a ViewPager, in that order. initButton wires both buttons and clicks
 * the first. onClickEvent then moves the pager, swaps both buttons' colours and backgrounds, and
 * records the page in pageNo.
 */
package com.neusoft.sihelper.mainpage.thisyearinhospital;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.neusoft.sihelper.R;

import framework.utilBase.uiBase.BaseActivity;
import framework.utilBase.uiBase.BaseActivityGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 就诊报销情况-[药品费用占比]
 * 
 */
public class YpFeeRateActivity extends BaseActivityGroup {

  // 上一画面传过来的值
  private Bundle bundle;
  /**
   * Index 0 holds the catalogue-drug page and index 1 the drug-type page, matching the page
   * numbers used in onClickEvent.
   */
  private List<View> subViewArray = new ArrayList<View>();
  private ViewPager viewPager = null;

  /**
   * This is the page shown when the pager is first set up. It is updated on each tab click.
   */
  private int pageNo = 0;
  /**
   * Only one tab is shown as selected at a time; this holds the one to deselect on the next click.
   */
  private Button bt_last_presse = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_yp_fee_rate);

    // 上一画面传递过的值取得
    bundle = getIntent().getBundleExtra("parameterBundle");
    // 初期化控件
    ctrlInit();
    // The order matters here: ctrlInit creates the pager that the tab buttons switch between.
    initButton();
  }

  private void ctrlInit() {
    // 底部工具栏的隐藏
    showNavBarToButtom = false;
    // The pager and its child pages live inside this group's own layout.
    viewPager = (ViewPager) findViewById(R.id.vp_yp_fee_rate_container);
    
    // 跳转到医保目录药品TAB的intent
    Intent YbmlYpFeeRateActivityIntent = new Intent(
        this.getParent(), YbmlYpFeeRateActivity.class);
    // Both children receive the same incoming bundle under "parameterBundle", and each reads its
    // own values from it.
    YbmlYpFeeRateActivityIntent.putExtra("parameterBundle", bundle);
    // 跳转到药品类型TAB的intent
    Intent YpLxFeeRateActivityIntent = new Intent(
        this.getParent(), YpLxFeeRateActivity.class);
    YpLxFeeRateActivityIntent.putExtra("parameterBundle", bundle);

    // 装着Activity的View并传递intent参数
    this.subViewArray.add(
        this.getLocalActivityManager().startActivity("YbmlYpFeeRateActivity",
            YbmlYpFeeRateActivityIntent).getDecorView());
    // The second page is added after the first, so its decor view sits at index 1.
    this.subViewArray.add(
        this.getLocalActivityManager().startActivity("YpLxFeeRateActivity",
            YpLxFeeRateActivityIntent).getDecorView());

    // 为子画面设置navigationController
    BaseActivity ybmlActivity = (BaseActivity) this.getLocalActivityManager()
        .getActivity("YbmlYpFeeRateActivity");
    // Both children share this group's navigationController.
    ybmlActivity.setNavigationController(navigationController);
    BaseActivity ypLxActivity = (BaseActivity) this.getLocalActivityManager()
        .getActivity("YpLxFeeRateActivity");
    ypLxActivity.setNavigationController(navigationController);

    // The adapter keeps the subViewArray list itself, so its page count is the two views added
    // above.
    MyPageAdapter pageAdapter = new MyPageAdapter(this.subViewArray);

    this.viewPager.setAdapter(pageAdapter);
    
    // pageNo is still 0 at this point, so the catalogue-drug page shows first.
    this.viewPager.setCurrentItem(this.pageNo);
  }

  private void initButton() {
    // 医保目录药品
    Button bt_total_fee_rate = (Button) findViewById(R.id.bt_ybml_yp_fee_rate);
    bt_total_fee_rate.setOnClickListener(onClickListener);
    // Clicking the first tab at startup marks it selected and applies its colours and backgrounds.
    bt_total_fee_rate.performClick();
    
    // 药品类型
    Button bt_yp_fee_rate = (Button) findViewById(R.id.bt_yplx_fee_rate);
    // The second tab gets the same listener but is not clicked, so it starts in the unselected
    // style.
    bt_yp_fee_rate.setOnClickListener(onClickListener);
    
  }

  @Override
  protected void onClickEvent(View targetView) {

    // The base handling runs before the tab logic.
    super.onClickEvent(targetView);

    // Both views wired to this handler are Buttons, so the cast holds for them.
    Button button = (Button) targetView;
    // 取消上一个按钮的选中状态
    if (bt_last_presse != null)
      bt_last_presse.setSelected(false);

    // The new tab is selected only after the previous one has been cleared, so a repeated click on
    // the same tab leaves it selected.
    button.setSelected(true);

    bt_last_presse = button;
    Button bt_ybml_yp_fee_rate = (Button) findViewById(R.id.bt_ybml_yp_fee_rate);
    Button bt_yplx_fee_rate = (Button) findViewById(R.id.bt_yplx_fee_rate);

    switch (targetView.getId()) {
    case R.id.bt_ybml_yp_fee_rate:
      this.viewPager.setCurrentItem(0);
      bt_ybml_yp_fee_rate.setTextColor(getResources().getColor(
          R.color.white_color));
      bt_yplx_fee_rate.setTextColor(getResources().getColor(
          R.color.alpha_black_50));

      // The drawables with the dj prefix mark the active side; the other side gets its plain
      // drawable.
      bt_ybml_yp_fee_rate.setBackgroundResource(R.drawable.djzuo);
      bt_yplx_fee_rate.setBackgroundResource(R.drawable.you);

      // pageNo follows the page the pager was just set to.
      this.pageNo = 0;
      break;
    case R.id.bt_yplx_fee_rate:
      this.viewPager.setCurrentItem(1);
      bt_ybml_yp_fee_rate.setTextColor(getResources().getColor(
          R.color.alpha_black_50));
      bt_yplx_fee_rate.setTextColor(getResources().getColor(
          R.color.white_color));
      
      bt_ybml_yp_fee_rate.setBackgroundResource(R.drawable.zuo);
      bt_yplx_fee_rate.setBackgroundResource(R.drawable.djyou);
      this.pageNo = 1;
      break;

    // Other ids still change the selection state above, but they leave the pager and the styles
    // unchanged.
    default:
      break;
    }
  }

  /**
   * 子画面的页面适配器
   * 
   */
  private class MyPageAdapter extends PagerAdapter {
    /**
     * m_list holds the same list the activity filled, not a copy.
     */
    List<View> m_list;

    public MyPageAdapter(List<View> list) {
      m_list = list;
    }

    @Override
    public int getCount() {
      return m_list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the page view itself, so a view matches its key only when they are
      // the same object.
      return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
      ((ViewPager) container).removeView(m_list.get(position));
    }

    /**
     * Pages are pre-built views, so instantiating one only attaches it to the pager.
     */
    @Override
    public Object instantiateItem(View container, int position) {
      ((ViewPager) container).addView(m_list.get(position));
      return m_list.get(position);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
      // This adds nothing to the PagerAdapter behaviour.
      super.finishUpdate(container);
    }
  }
}
