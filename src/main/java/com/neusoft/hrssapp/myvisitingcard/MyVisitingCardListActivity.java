/*
 * Lists a person's visit cards in a ListView, each row showing hospital name, card number, a
 * Base64-encoded barcode and a hospital logo downloaded over HTTP. onCreate reads the list of card
 * maps from the Intent bundle, init attaches MyApapter, and getView fills each row, starting a
 * BitmapWorkerTask per logo. Rows recycle views, so getView resets per-row state and tags the logo
 * view with its URL; the task checks that tag before showing its result, so a late download cannot
 * land in a row that now shows another card.
 */
package com.neusoft.hrssapp.myvisitingcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.sihelper.R;

import framework.utilBase.uiBase.BaseActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/*********************************************************************************************
 ** 就诊卡列表页面
 *********************************************************************************************/
public class MyVisitingCardListActivity extends BaseActivity {

    // 列表
    private ListView listview;
    // 待展示的所有卡信息
    private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    // 卡持有人姓名
    private String outpatientname;
    private String hospname;


    /**
     * activity生成时加载，生成就诊卡列表界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_visiting_card_list);
        // 生成标题
        createTitle("就诊卡列表");
        // 取得传递过来的列表信息	，以及姓名
        Bundle bundle = this.getIntent().getBundleExtra("parameterBundle");

        // Without the bundle listData stays the empty list it was created with, so the adapter
        // reports zero rows.
        if (bundle != null) {
            listData = (ArrayList<HashMap<String, Object>>) bundle.getSerializable("detailData");
            outpatientname = bundle.getString("outpatientname");
        }

        // 初始化listview
        init();
    }


    /**
     * initial listview
     */
    public void init() {
        listview = (ListView) findViewById(R.id.listview);
        // adapter
        listview.setAdapter(new MyApapter());
        listview.setOnItemClickListener(new onItemClickListener());

    }

    // 设置单击List
    class onItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

        }
    }

    // myapapter
    class MyApapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads listData by position directly, so this and getItemId are not used to
            // fill rows.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when the list has none to recycle; a recycled view
            // still holds the previous row's content.
            if (convertView == null) {
                convertView = View.inflate(MyVisitingCardListActivity.this,
                        R.layout.my_visiting_card_view, null);
            }
            RelativeLayout titleLayout = (RelativeLayout) convertView.findViewById(R.id.titleLayout);
            // Rows alternate backgrounds by position: 0 and 2 get the blue card, 1 and 3 the
            // yellow one.
            if(position%2==0){
                titleLayout.setBackgroundResource(R.drawable.visitcardblue);
            }else{
                titleLayout.setBackgroundResource(R.drawable.visitcardyellow);
            }

            //医院名
            TextView hosptalname = (TextView) convertView.findViewById(R.id.hosptalname);
            ImageView logo =(ImageView)convertView.findViewById(R.id.logo);
            ImageView grcode =(ImageView)convertView.findViewById(R.id.grcode);

            //logo
            String url = listData.get(position).get("logolink") == null ? "" : listData.get(position).get("logolink").toString();
            if(url!=null && !url.equals("")){
                //设定tag
                logo.setTag(url);

                // A fresh task and download start on every getView call; nothing here caches logos
                // between calls.
                BitmapWorkerTask task = new BitmapWorkerTask(logo);
                task.execute(url);

            }
            String temp = listData.get(position).get("barcode") == null ? "" : listData.get(position).get("barcode").toString();
            if(!temp.equals("")){
                Bitmap grbitmap = stringtoBitmap(temp); // 得到返回的base字符串转换的二维码
                grcode.setImageBitmap(grbitmap);
            } else {
                // Clearing is needed because a recycled view could otherwise keep the previous
                // card's barcode.
                grcode.setImageBitmap(null);
            }
           //就诊卡号
            TextView outpatientid = (TextView) convertView.findViewById(R.id.outpatientid);

            String outpatientIdText = listData.get(position).get("outpatientid") == null ? "" : listData.get(position).get("outpatientid").toString();
            outpatientid.setText(outpatientIdText);
            //hospital名
            hosptalname.setText(listData.get(position).get("hospname") == null ? "" : listData.get(position).get("hospname").toString());

            return convertView;
        }
    }

    class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {
        private String imageUrl;
        private ImageView imgview = null;

        public BitmapWorkerTask(ImageView imageview) {
            imgview = imageview;
        }
        // 后台处理部分
        @Override
        protected BitmapDrawable doInBackground(String... params) {
            // 在后台开始下载图片
            imageUrl = params[0];
            Bitmap bitmap = downloadBitmap(imageUrl);
            BitmapDrawable drawable = null;
            if (bitmap != null) {
                drawable = new BitmapDrawable(getResources(), bitmap);
            }

            // 返回图片
            return drawable;
        }

        // 该方法运行在UI线程当中,并且运行在UI线程当中可以对UI控件进行设置
        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            // A mismatch means the view was rebound to another row while downloading, so the
            // drawable is discarded.
            if (imgview != null && !imageUrl.equals(imgview.getTag())) {
                return;
            }
           // 设置图片
            if (imgview != null && drawable != null) {
                imgview.setImageDrawable(drawable);
            }else{
                imgview.setBackgroundResource(R.drawable.dochead);
            }
        }

        /**
         * 建立HTTP请求，并获取Bitmap对象
         * @param imageUrl 图片的URL地址
         * @return 解析后的Bitmap对象
         */
        private Bitmap downloadBitmap(String imageUrl) {
            HttpURLConnection con = null;
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                con = (HttpURLConnection) url.openConnection();
                // Connecting may take up to 5 seconds and each read up to 10 seconds; a timeout or
                // any other error is printed and null is returned.
                con.setConnectTimeout(5 * 1000);
                con.setReadTimeout(10 * 1000);
                InputStream is = con.getInputStream();
                bitmap = BitmapFactory.decodeStream(is,null,null);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection is closed in finally so it is released on both the success and
                // the failure path.
                if (con != null) {
                    con.disconnect();
                }
            }
            return bitmap;
        }
    }

    /**
     * 根据dip进行转换
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5.0, so 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Base64解码，并生成Bitmap
     */
    public Bitmap stringtoBitmap(String string){
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            // Malformed Base64 is caught and yields null, and non-image bytes also give null,
            // which clears the barcode view in getView.
            byte[]b = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(b,0,b.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
