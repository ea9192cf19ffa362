/*
 * Shows one visit card: the holder's name, hospital name, card number and a barcode image decoded
 * from a Base64 string. All data comes from the bundle stored under parameterBundle in the
 * starting Intent, and stringtoBitmap turns the barcode string into a Bitmap.
 */
package com.neusoft.hrssapp.myvisitingcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.sihelper.R;

import framework.utilBase.uiBase.BaseActivity;

import java.util.HashMap;

/*********************************************************************************************
 ** 就诊卡详情页面
 *********************************************************************************************/
public class MyVisitingCardDetailActivity extends BaseActivity {

    // 卡详情
    private HashMap<String, Object> cardinfo = new HashMap<String, Object>();
    // 卡人名
    private TextView outpatientnametext;
    // 医院名
    private TextView hospnametext;
    // 就诊卡号
    private TextView outpatientidtext;
    // 条形码
    private ImageView grcode;
    //就诊卡人名
    private String outpatientname;

    /**
     * activity生成时加载，生成就诊卡详情界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_visiting_card_detail);
        // 生成标题
        createTitle("就诊卡详情");
        // 取得传递过来的详情信息
        Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");

        // Without that bundle the views are never looked up or filled, so the bare layout is
        // shown.
        if (bundle != null) {
            cardinfo = (HashMap<String, Object>) bundle.getSerializable("cardinfo");
            outpatientname = bundle.getString("outpatientname");

            outpatientnametext = (TextView) findViewById(R.id.outpatientnametext);
            hospnametext = (TextView) findViewById(R.id.hospnametext);
            outpatientidtext = (TextView) findViewById(R.id.outpatientidtext);
            grcode = (ImageView) findViewById(R.id.grcode);

            outpatientnametext.setText(outpatientname);
            // Missing map entries are shown as empty text; calling toString on them directly would
            // throw.
            hospnametext.setText(cardinfo.get("hospname") == null ? "" : cardinfo.get("hospname").toString());
            outpatientidtext.setText(cardinfo.get("outpatientid") == null ? "" : cardinfo.get("outpatientid")
                    .toString());

            String temp = cardinfo.get("barcode") == null ? "" : cardinfo.get("barcode").toString();
            // The barcode is decoded only when non-empty; otherwise the image view keeps whatever
            // the layout gives it.
            if (!temp.equals("")) {
                Bitmap grbitmap = stringtoBitmap(temp); // 得到返回的二维码
                grcode.setImageBitmap(grbitmap);
            }
        }
    }


    /**
     * Base64解码，并生成Bitmap
     */
    public Bitmap stringtoBitmap(String string){
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            // DEFAULT flags accept standard Base64 with line breaks; badly formed input throws and
            // is caught below, and bytes that are not an image make decodeByteArray return null,
            // so the caller can get null either way.
            byte[]b = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(b,0,b.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
