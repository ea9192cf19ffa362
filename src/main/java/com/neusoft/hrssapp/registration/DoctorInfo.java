/*
 * Shows the details of one doctor: name, gender icon, department, description, title, specialty
 * and a round portrait. onCreate reads the hospital, department and doctor ids from the "doc_info"
 * bundle, binds the views and calls call2system. call2system sends the query, copies the decrypted
 * row into fields and writes them to the views. When the reply names a picture URL,
 * BitmapWorkerTask downloads it off the UI thread, crops it to a circle and sets it on the
 * portrait view, falling back to a default head image.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint({"WorldReadableFiles", "NewApi"})
public class DoctorInfo extends Activity {
	
	public ImageView seximage;
	public TextView ysname;
	public TextView keshiname;
	public TextView jianjie;
	public ImageView ysxxphoto;
	public TextView zhicheng;
	public TextView skillContent;
	
	private HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
	
	// Holds the Base64 photo field of the row; the portrait actually shown comes from pic_url.
	private String ysPhotoBase64;
	private String deptName;
	private String description;
	private String doctorName;
	// Picture address from the row; an empty or null value means the default head image is used.
	String pic_url;
	
	private String HospId;
	private String DeptId;
	private String gender;
	private String doctorId;
	private String zhichengText;
	private String skillText;
	
	  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctorinfo);

		Bundle bundle = new Bundle();
		// The bundle keys here are HospId, DeptId and doctorId, spelled with this exact case.
		bundle = getIntent().getBundleExtra("doc_info");
		HospId = bundle.getString("HospId");
		DeptId = bundle.getString("DeptId");
		doctorId = bundle.getString("doctorId");
		// Views are bound before call2system, which writes to them directly.
		initButton();
		call2system();
	}

	@Override
	public void onBackPressed() {

		// Back only finishes this activity, with no further handling.
		finish();
	}
	public void initButton(){
		seximage = (ImageView) findViewById(R.id.yssex);
		ysname = (TextView) findViewById(R.id.ysname);
		keshiname = (TextView) findViewById(R.id.keshi);
		jianjie = (TextView) findViewById(R.id.ysjj);
		ysxxphoto = (ImageView) findViewById(R.id.ysxxphoto);
		zhicheng = (TextView) findViewById(R.id.zhicheng);
		skillContent = (TextView) findViewById(R.id.skillContent);
	}

	//返回按键
	public void return1(View v){
    	// Same effect as the back key.
    	finish();
    }

	// Sends hospid, deptid and drid. On status 900000 it fills the fields from the rows and
	// updates the views. Other statuses show the server message, and exceptions show a fixed
	// failure text. The secret key id is read from the "lock" preferences and is empty if absent.
	protected void call2system() {
		SharedPreferences read = getSharedPreferences("lock", 0);

		httpPacketsObject.setSrcsysauthtype("1");
		httpPacketsObject.setSrcsystoken("1233333321");
		httpPacketsObject.setUserauthtype("0");
		httpPacketsObject.setUsertoken("");
		httpPacketsObject.setBatchno("x");
		httpPacketsObject.setSrcmsgid("x");
		httpPacketsObject.setDesmsgid("x");		
		String secretkeyid = read.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(secretkeyid);
		httpPacketsObject.setUserid("");
		httpPacketsObject.setServiceid("8008020003");
		httpPacketsObject.setEncryptkeymode("2");
		httpPacketsObject.setBodyencryptedflag("1");
		httpPacketsObject.setHeaderencryptedflag("1");		
		HashMap<String, String> input = new HashMap<String, String>();
		input.clear();
		
		input.put("hospid",HospId);  
		input.put("deptid",DeptId); 
		input.put("drid",doctorId);
		
		JSONObject json = HttpRequestService.sendHttpRequest(this,httpPacketsObject, input);
		try {
			// No response: returns silently and leaves the views empty.
			if (json == null) {
				return;
			}
			// A missing key makes getJSONObject throw, so that case reaches the catch block and
			// its dialog.
			JSONObject packetsJson = json.getJSONObject("pspenv");
			if (packetsJson == null) {
				return;
			}
			
			JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
			JSONObject bodyJsonObject = packetsJson.getJSONObject("pspbody");
						
			String statuscode = "";
			if (pilotJson.get("statuscode") == null) {
				statuscode = "";
			} else {
				statuscode = pilotJson.get("statuscode").toString();
			}
			
			ArrayList<HashMap<String, Object>> returnData = HttpRequestService.decryptBodyData(this,pilotJson, bodyJsonObject);
			
			if("900000".equals(statuscode)){				

				// Each row overwrites the fields, so with several rows the last one wins. With no
				// rows the fields stay null and the views are left empty.
				for (HashMap<String, Object> row : returnData) {
		
					// doctorId is replaced by the value in the reply; a missing key becomes an
					// empty string rather than null.
					doctorId =(String)(row.get("doctorid")==null?"":(String)row.get("doctorid"));
					doctorName =(String)(row.get("doctorname")==null?"":(String)row.get("doctorname"));
					deptName =(String)(row.get("deptname")==null?"":(String)row.get("deptname"));
					gender =(String)(row.get("gender")==null?"":(String)row.get("gender"));
					description =(String)(row.get("description")==null?"":(String)row.get("description"));
					ysPhotoBase64 =(String)(row.get("photo")==null?"":(String)row.get("photo"));
					zhichengText =(String)(row.get("levelname")==null?"":(String)row.get("levelname"));//职称
					skillText =(String)(row.get("adept")==null?"":(String)row.get("adept"));//专长
					pic_url =(String)(row.get("pic_url")==null?"":(String)row.get("pic_url"));//URL地址
				}
				
				ysname.setText(doctorName);
				// Only "1" selects sex1; any other value, including empty or null, shows sex2.
				if("1".equals(gender)){
					seximage.setBackgroundResource(R.drawable.sex1);
				}else{
					seximage.setBackgroundResource(R.drawable.sex2);
				}
				keshiname.setText(deptName);
				jianjie.setText(description);
				zhicheng.setText(zhichengText);
				skillContent.setText(skillText);
					
			    // The null check covers the no-row case, where pic_url was never assigned.
			    if(pic_url==null||pic_url.equals("")){
			    	ysxxphoto.setBackgroundResource(R.drawable.dochead_big);
				}else{
					//开启异步任务执行网络访问图片的操作
					BitmapWorkerTask bwt = new BitmapWorkerTask(ysxxphoto);
					// execute returns at once; the portrait keeps its current state until
					// onPostExecute runs.
					bwt.execute(pic_url);

				}	
			}else{
				showErrorDialog(pilotJson.optString("statusmessage") == null ? "":pilotJson.optString("statusmessage"));
			}
		} catch (Exception e) {		
			e.printStackTrace();
			showErrorDialog("获取医生信息失败");
		}

	}

	// Decodes Base64 text to bytes and then to a Bitmap. Returns null when the text is not valid
	// Base64 (the exception is caught) or the bytes are not a decodable image.
	public Bitmap stringtoBitmap(String string) {
		Bitmap bitmap = null;
		try {
			// 将字符串转换成Bitmap类型
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	//图片圆角处理
	public static Bitmap createCircleImage(Bitmap source) {
		// The circle's diameter is the shorter side. Example: a 120x80 source gives an 80x80
		// target with a circle centred at (40,40) and radius 40; the source is drawn at (0,0), so
		// only its top-left 80x80 area shows.
		int length = source.getWidth() < source.getHeight() ? source
				.getWidth() : source.getHeight();

		// 初始化画笔
		Paint paint = new Paint();
		// 抗锯齿
		paint.setAntiAlias(true);

		// 初始化, 创建length*length的空画布 ,用来绘制图像
		Bitmap target = Bitmap.createBitmap(length, length,
				Bitmap.Config.ARGB_8888);
		// 在画布上面, 按指定的长宽, 创建画布, 然后把图片绘制到画布上面
		Canvas canvas = new Canvas(target);
		canvas.drawCircle(length / 2, length / 2, length / 2, paint);
		// SRC_IN keeps source pixels only where the circle was drawn, so everything outside stays
		// transparent. The mode is set after drawCircle; otherwise the circle would be drawn onto
		// the empty canvas with this mode and leave nothing to keep.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	
		// 将原图片按长宽绘制到画布上面
		canvas.drawBitmap(source, 0, 0, paint);
		return target;
	}
	
	public void showErrorDialog(String msg) {
		// Uses the parent activity as the dialog context when there is one, otherwise this
		// activity.
		AlertDialog.Builder builer = new AlertDialog.Builder(getParent() == null ? this : getParent());
		builer.setTitle("提示信息");
		builer.setMessage(msg);
		builer.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builer.create().show();
	}
	
	// Loads a picture URL in the background and sets a circular version on the given view, or the
	// default head image when nothing could be loaded.
	class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {
	
		String imageUrl;
		private ImageView imgview = null;
		
		public BitmapWorkerTask(ImageView v){
			imgview = v;
		}
		@Override
		protected BitmapDrawable doInBackground(String... params) {
			// Only the first parameter is used.
			imageUrl = params[0];
			Bitmap bmp = downloadBitmap(imageUrl);
            BitmapDrawable bd = null;
			if(bmp!=null){
				// Cropping runs here, off the UI thread; getResources belongs to the enclosing
				// activity.
				bd = new BitmapDrawable(getResources(), createCircleImage(bmp));
			}
            return bd;
		}
		@Override
		protected void onPostExecute(BitmapDrawable d){
			// Runs on the UI thread; a null drawable means the download or the decoding failed.
			if(imgview!=null&&d!=null){			
				imgview.setImageDrawable(d);
			}else{
				imgview.setBackgroundResource(R.drawable.dochead_big);
			};
		}
		
		private Bitmap downloadBitmap(String imageUrl) {
			Bitmap bitmap = null;
			HttpURLConnection con = null;
			try {
				
				URL url = new URL(imageUrl);
				con = (HttpURLConnection) url.openConnection();
				// Waits up to 5 s to connect and 10 s between reads; a timeout throws, and the
				// method then returns null.
				con.setConnectTimeout(5 * 1000);
				con.setReadTimeout(10 * 1000);
				InputStream is = con.getInputStream();
			
			    BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inJustDecodeBounds = false;
			    // Decodes at reduced size. The decoder rounds the sample size down to a power of
			    // two, so 5 acts as 4 and a 1000x800 picture comes out 250x200.
			    options.inSampleSize = 5; 
			    bitmap = BitmapFactory.decodeStream(is,null,options);
			    is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The connection is released whether or not decoding succeeded.
				if (con != null) {
					con.disconnect();
				}
			}
			return bitmap;
		}


}

}
