/*
 * Runs the home screen: a grid of module shortcuts, a paged pull-to-refresh article list, and four
 * banner buttons whose images are cached in the "pic" preferences under a server-supplied version.
 * onCreate builds the list at once and schedules a delayed "getData" task. That task fills the
 * grid, asks for the picture version and requests the first article page. Every network reply
 * returns through receivedResponse, which routes on the request's tagString ("articleList",
 * "getEdtion", "pig"). The article paging counters are shared by onRefresh, onLoadMore and that
 * handler, and Constant.userInfMap drives the title text and which modules need a login.
 */
package com.neusoft.sihelper.mainpage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.neusoft.hrssapp.hospitalFee.HospitalList;
import com.neusoft.hrssapp.registration.HospitalRegister;
import com.neusoft.hrssapp.registration.ResetPayWithoutCardPwd;
import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.mainpage.public_srv.PublicNormalDetailActivity;
import com.neusoft.sihelper.mainpage.public_srv.PublicNormalListActivity;
import com.neusoft.sihelper.mainpage.public_srv.catalogue.CatalogueActivity;
import com.neusoft.sihelper.setting.SettingActivity;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.uiComponent.XListView;
import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.simpleAppInfBundle;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 首页
 **/

public class MainPageActivity extends BaseActivity implements XListView.IXListViewListener
{

	/**
	 * Message names get this class's toString appended, so names posted on InternalMessageBus stay
	 * distinct from other classes' names with the same prefix.
	 */
	public static String MESSAGE_CHANGE_ROOT_ANIMATION_SETTING = "message_change_root_animation_setting" + MainPageActivity.class.toString();
	public static String MESSAGE_USER_ACCOUNT_CHANGED = "message_user_account_changed" + MainPageActivity.class.toString();

	/**
	 * Binds each listData map's TITLE and CREATETIME values to a row; it must be notified after
	 * every change to listData.
	 */
	private android.widget.SimpleAdapter mAdapter;

	private XListView mListView;
	/**
	 * Article rows as returned by the parser, appended page by page; a list click maps position p
	 * to index p - 1 here.
	 */
	private ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Parameter map from the "pig" reply; picc reads its pic1 to pic4 entries as Base64 image
	 * strings.
	 */
	private HashMap<String, Object> listData1 = new HashMap<String, Object>();
	/**
	 * oldPageNumber is the page number sent next; currentPageNumber moves ahead only after a full
	 * page. Trace: starting at 0/1, page 0 returns 5 rows, giving old=1 and current=2, so load
	 * more sends page 1. If that returns 3 rows, old=2 and current stays 2, so the next load more
	 * only ends the spinner.
	 */
	private int oldPageNumber = 0;
	private int currentPageNumber = 1;
	/**
	 * A reply with at least this many rows counts as a full page, so another page may exist.
	 */
	private int countPerPage = 5;
	private int listType;
	private String listTitle = null;
	private String searchStr = "";

	private Button bt_last_presse = null;

	private GridView gridView = null;
	/**
	 * One map per grid cell in insertion order; MySimpleAdapter and its click handler read it by
	 * position.
	 */
	private List<HashMap<String, Object>> appList = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);

		// The list is ready before any reply can arrive, because the requests only start in the
		// delayed task.
		initListView();
		// After 300 ms, delayRunAction receives the tag "getData".
		this.startDelayLanuch(300, "getData");//启动延时任务
	}
	
	/**
	 * Activity that sentDataRequest1 launches when the server returns the pass status code.
	 */
	private Class<?> specialClassType;

	@Override
	protected void delayRunAction(String tag)
	{
		// Branches on the tag passed to startDelayLanuch. "getData" fires two requests back to
		// back, and both show the progress indicator under the same TAG.
		if (tag.equals("getData"))
		{
			this.initAppPanel();
			sendGetPicVersion();
			this.sendArticleListCmd(oldPageNumber);

		}
		else if (tag.equals("updateTime"))
		{
			// 更新标题时间
			this.updateTitle();
		}
		//预约挂号，门诊缴费
		else if(tag.equals("verifyCurrentUserIsInWhiteList")){
			// The HTTP call here returns its reply directly, so the whitelist check and any launch
			// finish inside this call.
			sentDataRequest1();
		}
	}

	/**
	 * Set from the "getEdtion" reply; picc stores it in preferences together with the downloaded
	 * images.
	 */
	private String picVersionNew = "";

	private void initAppPanel()
	{
		// 初始化Gride View
		gridView = (GridView) this.findViewById(R.id.gridView1);
		// A transparent selector keeps the grid from drawing its own highlight on a touched cell.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// Arguments are icon, type, title, description and target class. The type reaches the
		// launched activity as "listType" and the description as "listTitle"; -1 is used where no
		// list type applies.
		this.addApp(R.drawable.ybdt, 5, "", "医保动态", PublicNormalListActivity.class);
		this.addApp(R.drawable.bszn, 3, "", "办事指南", PublicNormalListActivity.class);
		this.addApp(R.drawable.cjwt, 2, "", "常见问题", PublicNormalListActivity.class);
		this.addApp(R.drawable.mlcx, R.drawable.mp_icon, "", "目录查询", CatalogueActivity.class);

		// The three entries from here on are gated in the adapter's click handler and open only
		// when the user map is non-empty.
		this.addApp(R.drawable.registerwithtitle, -1, "", "预约挂号", HospitalRegister.class);
		this.addApp(R.drawable.outpatientpaywithtitle, -1, "", "门诊缴费", HospitalList.class);
		// 自助管理服务
		this.addApp(R.drawable.mainresetpwd, -1, "", "支付密码设置", ResetPayWithoutCardPwd.class);

		// The custom adapter binds only the icon; the "itemText" mapping has nothing to show
		// because each title passed above is empty.
		MySimpleAdapter adpter = new MySimpleAdapter(this, appList, R.layout.lv_mainpage_item, new String[] { "itemImage", "itemText" }, new int[] { R.id.iv_app_center_item_image, R.id.tv_app_center_item_title });
		gridView.setAdapter(adpter);
		// The touch listener feeds events to the gesture detector and returns false, so the grid
		// still handles them.
		gridView.setOnTouchListener(onTouchListener);

		Button btSetting = (Button) this.findViewById(R.id.button1);
		Button btsearch = (Button) this.findViewById(R.id.bt_search);
		Button pic1 = (Button) findViewById(R.id.pic1);
		Button pic2 = (Button) findViewById(R.id.pic2);
		Button pic3 = (Button) findViewById(R.id.pic3);
		Button pic4 = (Button) findViewById(R.id.pic4);

		pic1.setOnClickListener(onClickListener);
		pic2.setOnClickListener(onClickListener);
		pic3.setOnClickListener(onClickListener);
		pic4.setOnClickListener(onClickListener);
		btSetting.setOnClickListener(onClickListener);
		btsearch.setOnClickListener(onClickListener);

		// Subscribes to the logout message so UIMessageHandler can clear or refresh the title.
		this.addMessage(SettingActivity.MESSAGE_SETTING_NOTICE_USER_LOGOUT);

		this.updateTitle();
	}

	/**
	 * 更新标题中的用户称呼与日期
	 */
	private void updateTitle()
	{

		// Title text is the aac003 value, a space, an honorific chosen from aac004, a comma, then
		// Constant.getDateSx(); an empty user map gives a blank title.
		TextView tvTitle = (TextView) this.findViewById(R.id.textView1);
		if (!Constant.userInfMap.isEmpty())
		{
			String txtSx = "先生";
			// Requires aac004 to be present whenever the map is non-empty, since equals is called
			// on the value directly.
			if (Constant.userInfMap.get("aac004").equals("男"))
			{
				txtSx = "先生";
			}
			else
			{
				txtSx = "女士";
			}

			tvTitle.setText(Constant.userInfMap.get("aac003") + " " + txtSx + ", " + Constant.getDateSx());
		}
		else
		{
			tvTitle.setText("");
		}
	}

	@Override
	protected void onClickEvent(View v)
	{
		// Covers the settings button, the search button and the four banner buttons.
		switch (v.getId())
		{

		case R.id.button1:
		{
			// 修改更改主View动画设置
			Bundle bundel = new Bundle();
			// The animation-setting message is posted before settings launches, so listeners
			// receive it first.
			bundel.putString("message", String.valueOf("change root view animation setting"));
			MessageBundle msgBundle = new MessageBundle();
			msgBundle.name = MESSAGE_CHANGE_ROOT_ANIMATION_SETTING;
			msgBundle.bundle = bundel;
			InternalMessageBus.getInstance().postMessage(msgBundle);

			// 启动设置界面
			SimpleActivityLaunchManager.getInstance().lanunch(SettingActivity.class, null);

		}
			break;
		case R.id.bt_search:
		{
			// 启动搜索界面
			SimpleActivityLaunchManager.getInstance().lanunch(AllArticleListActivity.class, null);
			break;
		}
		// Each banner opens GonggaoActivity with "pc" holding its index as a string, "1" to "4".
		case R.id.pic1:
			Bundle bundle = new Bundle();
			bundle.putSerializable("pc", "1");
			SimpleActivityLaunchManager.getInstance().lanunch(GonggaoActivity.class, bundle);
			break;
		case R.id.pic2:
			Bundle bundle2 = new Bundle();
			bundle2.putSerializable("pc", "2");
			SimpleActivityLaunchManager.getInstance().lanunch(GonggaoActivity.class, bundle2);
			break;
		case R.id.pic3:
			Bundle bundle3 = new Bundle();
			bundle3.putSerializable("pc", "3");
			SimpleActivityLaunchManager.getInstance().lanunch(GonggaoActivity.class, bundle3);
			break;
		case R.id.pic4:
			Bundle bundle4 = new Bundle();
			bundle4.putSerializable("pc", "4");
			SimpleActivityLaunchManager.getInstance().lanunch(GonggaoActivity.class, bundle4);
			break;

		default:
			break;
		}

	}

	/**
	 * 添加应用或模块
	 * 
	 * @param iconIndex
	 * @param title
	 * @param classType
	 */
	private void addApp(int iconIndex, int type, String title, String description, Class<?> classType)
	{
		// "itemImage" is read by getView; "itemType", "itemDes" and "appInfBundle" are read by the
		// icon click handler.
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("itemImage", iconIndex);
		map.put("itemText", title);
		map.put("itemType", type);
		map.put("itemDes", description);
		// The click handler treats a null class in this bundle as a module that is not yet
		// available.
		map.put("appInfBundle", new simpleAppInfBundle(title, type, classType));

		appList.add(map);
	}

	/**
	 * 消息处理
	 */
	@Override
	public void UIMessageHandler(Message message)
	{
		super.UIMessageHandler(message);

		// Messages carry their name under the "name" key of the data bundle.
		String messageName = message.getData().getString("name");

		Log.d(TAG, messageName);

		// Only the logout message is acted on here; others go only to the base handler.
		if (messageName.equals(SettingActivity.MESSAGE_SETTING_NOTICE_USER_LOGOUT))
		{
			this.updateTitle();

		}
	}

	/**
	 * 初始化ListView
	 */
	private void initListView()
	{
		mListView = (XListView) findViewById(R.id.listView1);
		// Enables the footer that triggers onLoadMore.
		mListView.setPullLoadEnable(true);

		// Maps each row's TITLE and CREATETIME values into the item layout's title and date views.
		mAdapter = new android.widget.SimpleAdapter(this, listData, R.layout.lv_item_policy_indicator, new String[] { "TITLE", "CREATETIME" }, new int[] { R.id.tv_message_inf_title, R.id.tv_message_inf_send_date });

		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(new onItemClickListener());

		Button bt_search = (Button) this.findViewById(R.id.bt_search);
		bt_search.setOnClickListener(onClickListener);
	}

	/**
	 * 结束刷新/加载并更新刷新时间
	 */
	private void onLoad()
	{
		// Ends both refresh and load-more states and stamps the time. It runs on every reply and
		// on every error, so the list never stays in a loading state.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Constant.getFormatedTimeString("HH:mm:ss"));
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh()
	{
		// The list is emptied and shown empty before the request, and the counters go back to 0/1,
		// so page 0 is fetched again.
		listData.clear();
		mAdapter.notifyDataSetChanged();
		this.currentPageNumber = 1;
		this.oldPageNumber = 0;

		this.sendArticleListCmd(this.oldPageNumber);
	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void onLoadMore()
	{
		// Requests the next page only when the last reply was a full page; otherwise it just
		// closes the footer.
		if (oldPageNumber < currentPageNumber)
		{
			this.sendArticleListCmd(oldPageNumber);
		}
		else
		{
			this.onLoad();
		}
	}

	/**
	 * 从服务器获取文章列表数据
	 * 
	 * @return
	 */
	private int sendArticleListCmd(int pageNum)
	{
		// 发送请求
		dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		// The reply is posted under MESSAGE_NETWORK_DATA_REQUEST_RESPONSE and routed in
		// receivedResponse by tagString.
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/PublicAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getAllArticleList");
		reqParMap.put("searchStr", searchStr);
		reqParMap.put("pageNum", String.valueOf(pageNum));
		// The region value comes from the user map, so the article list can depend on who is
		// logged in.
		reqParMap.put("aab034", Constant.userInfMap.get("aab034"));

		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "articleList";
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		// Shown under TAG and dismissed by receivedResponse or dataRequestError.
		this.showProgressIndicator(TAG, "数据加载中...");

		// Callers ignore this return value.
		return 1;
	}

	/**
	 * 数据请求错误
	 */
	@Override
	public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage)
	{
		super.dataRequestError(bundle, reqPackage);
		// Clears the indicator and the list's loading state before the error text is shown, so the
		// user can pull again.
		this.dismissProgressIndicator(TAG);
		this.onLoad();
		showToast(bundle.getString("errorMessage"));
	}

	/**
	 * 接收到数据请求的Http响应数据
	 */
	@Override
	public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage)
	{
		// Done first for every tag, so each reply of any kind ends the indicator and the pull
		// state.
		this.dismissProgressIndicator(TAG);
		this.onLoad();
		if (reqPackage.tagString.equals("articleList"))
		{
			// 解析数据
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));

			// An app code of 0 means success; any other code shows the parser's message detail as
			// a toast.
			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = errMessage;

			if (appCode == 0)
			{
				messageStr = "数据获取成功";
			}

			// 提取数据
			if (appCode == 0)
			{
				// New rows are appended, which keeps earlier pages visible during load more.
				ArrayList<HashMap<String, Object>> rowDat = parser.getRowData();

				for (HashMap<String, Object> map : rowDat)
				{
					listData.add(map);
				}

				// Paging advances only on success; a failed page leaves both counters alone, so
				// the same page is asked for again.
				int rowNumber = rowDat.size();
				this.oldPageNumber = this.currentPageNumber;
				if (rowNumber >= this.countPerPage)
				{
					this.currentPageNumber++;
				}

				// 更新界面
				mAdapter.notifyDataSetChanged();
			}
			else
			{
				this.showToast(messageStr);
			}
		}
		// Reply to sendGetPictureCmd; on success picc both caches and shows the images.
		if (reqPackage.tagString.equals("pig"))
		{
			// 解析数据
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = errMessage;

			if (appCode == 0)
			{
				messageStr = "数据获取成功";
			}

			// 提取数据
			if (appCode != 0)
			{

				this.showToast(messageStr);
			}
			else
			{
				// Expected to hold pic1 to pic4 as Base64 strings.
				listData1 = (HashMap<String, Object>) parser.getParameters();

				picc();// 保存图片到缓存
			}
		}
		// Reply to sendGetPicVersion; it decides between downloading the images and reusing the
		// cache.
		if (reqPackage.tagString.equals("getEdtion"))
		{
			// 解析数据
			DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));

			int appCode = parser.getAppCode();
			String errMessage = parser.getMessageDetail();
			String messageStr = errMessage;

			if (appCode == 0)
			{
				messageStr = "数据获取成功";
			}

			// 提取数据
			if (appCode != 0)
			{

				this.showToast(messageStr);
			}
			else
			{
				HashMap<String, Object> map2 = new HashMap<String, Object>();
				Map map3 = (HashMap<String, Object>) parser.getParameters();
				// The server's "edtion" value is cast to String and kept for picc to save.
				picVersionNew = (String) map3.get("edtion");
				// When the server version differs from the stored one, the images are downloaded
				// and saved with the new version. Otherwise the four cached strings are decoded.
				SharedPreferences prf = getSharedPreferences("pic", Context.MODE_WORLD_READABLE);
				// The stored version is written only by picc, after a successful download.
				String picVersionOld = prf.getString("picversion", "");
				// A changed version triggers a download through the "pig" request; an equal one
				// reuses the four cached strings.
				if (!picVersionNew.equals(picVersionOld))
				{
					// 图片版本有更新，重新获取图片
					sendGetPictureCmd();
				}
				else
				{
					// 使用缓存的图片
					String pic1s = prf.getString("pic1", "");
					String pic2s = prf.getString("pic2", "");
					String pic3s = prf.getString("pic3", "");
					String pic4s = prf.getString("pic4", "");

					// stringtoBitmap yields null when a cached string cannot be decoded.
					Bitmap b1 = stringtoBitmap(pic1s);
					Drawable d1 = new BitmapDrawable(b1);
					((Button) this.findViewById(R.id.pic1)).setBackgroundDrawable(d1);

					Bitmap b2 = stringtoBitmap(pic2s);
					Drawable d2 = new BitmapDrawable(b2);
					((Button) this.findViewById(R.id.pic2)).setBackgroundDrawable(d2);

					Bitmap b3 = stringtoBitmap(pic3s);
					Drawable d3 = new BitmapDrawable(b3);
					((Button) this.findViewById(R.id.pic3)).setBackgroundDrawable(d3);

					Bitmap b4 = stringtoBitmap(pic4s);
					Drawable d4 = new BitmapDrawable(b4);
					((Button) this.findViewById(R.id.pic4)).setBackgroundDrawable(d4);
				}
			}
		}
		// Returned for every tag, including tags not handled here.
		return true;
	}

	/**
	 * 缓存图片并设置为按钮背景
	 */
	public void picc()
	{
		// The version and the images go into one editor and are written by one commit, so they are
		// saved together.
		SharedPreferences prf = getSharedPreferences("pic", Context.MODE_WORLD_READABLE);
		SharedPreferences.Editor editor = prf.edit();
		editor.putString("picversion", picVersionNew);
		// Every entry is decoded, but only the keys pic1 to pic4 are stored and set as button
		// backgrounds.
		for (Map.Entry<String, Object> me : listData1.entrySet())
		{
			Bitmap b = stringtoBitmap(me.getValue().toString());
			Drawable d = new BitmapDrawable(b);
			if (me.getKey().equals("pic1"))
			{
				editor.putString("pic1", me.getValue().toString());
				Button pic1 = (Button) this.findViewById(R.id.pic1);
				pic1.setBackgroundDrawable(d);
			}
			if (me.getKey().equals("pic2"))
			{
				editor.putString("pic2", me.getValue().toString());
				Button pic1 = (Button) this.findViewById(R.id.pic2);
				pic1.setBackgroundDrawable(d);
			}
			if (me.getKey().equals("pic3"))
			{
				editor.putString("pic3", me.getValue().toString());
				Button pic1 = (Button) this.findViewById(R.id.pic3);
				pic1.setBackgroundDrawable(d);
			}
			if (me.getKey().equals("pic4"))
			{
				editor.putString("pic4", me.getValue().toString());
				Button pic1 = (Button) this.findViewById(R.id.pic4);
				pic1.setBackgroundDrawable(d);
			}
		}
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * 从服务器获取首页图片
	 * 
	 * @return
	 */
	private int sendGetPictureCmd()
	{
		// 发送请求
		dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		// The reply comes back tagged "pig".
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/NoticeAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getPicture");
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "pig";
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		this.showProgressIndicator(TAG, "数据加载中...");

		return 1;
	}

	/**
	 * 从服务器获取图片版本
	 */
	private int sendGetPicVersion()
	{
		// 发送请求
		dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
		// The reply comes back tagged "getEdtion" and leads either to the cache or to
		// sendGetPictureCmd.
		reqPackage.host = Constant.serverURL;
		reqPackage.url = "/NoticeAction.do";
		reqPackage.method = "POST";

		HashMap<String, Object> reqParMap = new HashMap<String, Object>();
		reqParMap.put("method", "getEdtion");
		reqPackage.reqParMap = reqParMap;
		reqPackage.reqTimeout = 30;
		reqPackage.tagString = "getEdtion";
		dataRequestInterface.getInstance().sendRequest(reqPackage);

		this.showProgressIndicator(TAG, "数据加载中...");

		return 1;
	}

	class onItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Reacts only to clicks from the article list.
			if (findViewById(R.id.listView1) == parent)
			{
				// Position 0 is skipped, and each later position maps to listData index position -
				// 1; for example position 1 opens the first article. Positions past the data size
				// are ignored.
				if ((position > 0) && (position <= listData.size()))
				{
					Bundle bundle = new Bundle();
					bundle.putSerializable("detailData", listData.get(position - 1));
					SimpleActivityLaunchManager.getInstance().lanunch(PublicNormalDetailActivity.class, bundle);
				}
			}
		}
	}

	/**
	 * 手势监听
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Returning false leaves the event unconsumed, so the grid's own touch handling still
			// runs.
			detector.onTouchEvent(event);
			return false;
		}
	};

	/**
	 * 适配器
	 */
	class MySimpleAdapter extends SimpleAdapter
	{

		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
		{
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent)
		{
			// Holder pattern: a recycled row reuses its cached ImageView instead of looking it up
			// again.
			final ViewHolder holder;
			if (v == null)
			{
				holder = new ViewHolder();
				// Inflated with a null parent, so the grid supplies the layout params.
				v = LayoutInflater.from(MainPageActivity.this).inflate(R.layout.lv_mainpage_item, null);
				holder.icon_veiw = (ImageView) v.findViewById(R.id.iv_app_center_item_image);

				v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) v.getTag(); // tag是个内置简单存储对象
			}

			HashMap<String, Object> itemMap = appList.get(position);
			if (itemMap != null)
			{
				// The icon is set on every call, so a recycled view shows this position's icon.
				int a = (Integer) itemMap.get("itemImage");
				holder.icon_veiw.setImageResource(a);
			}

			// A new listener is attached on every bind and captures this call's position, so a
			// recycled icon opens the module now at that position.
			holder.icon_veiw.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					HashMap<String, Object> map = appList.get(position);
					if (map != null)
					{
						String s = (String) map.get("itemText");
						String description = (String) map.get("itemDes");
						simpleAppInfBundle appInf = (simpleAppInfBundle) map.get("appInfBundle");

						if (appInf != null)
						{
							if (appInf.classType != null)
							{
								// 启动应用
								Bundle bundle = new Bundle();
								// itemType is unboxed with a cast, so every grid entry must store
								// an Integer there, as addApp does.
								bundle.putInt("listType", (Integer) map.get("itemType"));
								bundle.putString("listTitle", description);
								
								// 预约挂号、门诊缴费、支付密码设置需要先登录
								if(appInf.classType.equals(HospitalRegister.class)||appInf.classType.equals(HospitalList.class)||appInf.classType.equals(ResetPayWithoutCardPwd.class)){
									if(Constant.userInfMap.isEmpty()){
										//未登录
										showToast("该功能需要登录，请点击左上角，然后点击【登录】菜单！");
									}else{
										//已登录
										SimpleActivityLaunchManager.getInstance().lanunch(appInf.classType, bundle);
									}
								}else{
									SimpleActivityLaunchManager.getInstance().lanunch(appInf.classType, bundle);
								}
							}
							else
							{
								// 未上线应用
								showMessageBox(true, "即将上线,敬请期待...");
							}
						}
					}
				}
			});

			return v;
		}

	}

	class ViewHolder
	{
		ImageView icon_veiw;
	}

	public Bitmap stringtoBitmap(String string)
	{
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try
		{
			byte[] bitmapArray;
			// Base64 decoding, then bitmap decoding. A malformed string throws and is caught;
			// bytes that are not an image give null from decodeByteArray. Either way the result is
			// null.
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	public boolean backKeyDownEvent()
	{

		showToast("123456789");

		// Returning true reports the back key as handled.
		return true;

	}

	
	/**
	 * 预约挂号
	 *------>判断用户是否在白名单范围内，
	 *----------->满足白名单条件的才启动指定界面
	 */
	private void sentDataRequest1() {
		// The "lock" preferences supply the secret key id that goes into the packet header.
		SharedPreferences sh =  MainPageActivity.this.getSharedPreferences("lock", Context.MODE_PRIVATE);
		HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
		httpPacketsObject.setUserid("");
		// Header fields are fixed per service; only the key id is read from storage.
		httpPacketsObject.setServiceid("8008020030");
		httpPacketsObject.setEncryptkeymode("2");// 加密模式
		httpPacketsObject.setBodyencryptedflag("1");// 报文体是否加密
		httpPacketsObject.setHeaderencryptedflag("1");// 报头是否加密
		httpPacketsObject.setSrcsysauthtype("1");// 系统认证类型
		httpPacketsObject.setSrcsystoken("YOUR_SRC_SYS_TOKEN");// 系统密文
		httpPacketsObject.setUserauthtype("0");// 用户认证类型
		// 从本地存储获取密钥id
		String st = sh.getString("secretkeyid", "");
		httpPacketsObject.setSecretkeyid(st);// 密钥ID
		httpPacketsObject.setUsertoken("");// 用户令牌
		httpPacketsObject.setBatchno("x");// 交易批次号
		httpPacketsObject.setSrcmsgid("x");// 报文id
		httpPacketsObject.setDesmsgid("x");// 目的报文id
		httpPacketsObject.setDistrictid("");// 地区编码
		//-------获取用户身份证号和用户名---------
		String aac002 =  (String) Constant.userInfMap.get("aac002");
		String aac003 =  (String) Constant.userInfMap.get("aac003");
		HashMap<String, String> input = new HashMap<String, String>();
		// The id number and name are taken from the user map as they stand.
		input.put("aac002", aac002);
		input.put("aac003", aac003);
		// 请求网络或弹出异常信息的标识
		boolean errorFlag = true;
		// 错误提示信息
		String errorMessage = "";
		try {
			errorMessage = "";
			JSONObject json = HttpRequestService.sendHttpRequest(MainPageActivity.this, httpPacketsObject, input);
			// 先进行网络判断
			if (json == null) {
				// 如果请求不成功则弹出异常提醒信息，阻止继续操作，同时将标识置错
				errorFlag = true;
				errorMessage = "服务异常，请稍后重试！";
			} else {
				// org.json's getJSONObject throws when the key is missing, so that case reaches
				// the catch block and shows the network message rather than the null branch.
				JSONObject packetsJson = json.getJSONObject("pspenv");
				// 如果响应包为空也需要跳出异常信息提醒
				if (packetsJson == null) {
					errorFlag = true;
					errorMessage = "服务异常，请稍后重试！";
				} else {
					// 返回报文体数据
					JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
					// 得到内部正式的响应报文码
					String statuscode = pilotJson.get("statuscode") == null ? "" : pilotJson.get("statuscode").toString();
					// 得到状态异常码
					String statusmessage = pilotJson.optString("statusmessage") == null ? "" : pilotJson.optString("statusmessage");
					// Only the status code "900000" counts as a pass, and only a pass launches
					// specialClassType.
					if ("900000".equals(statuscode)) {
						//验证通过
						errorFlag = false;
						//启动指定的Activity
						SimpleActivityLaunchManager.getInstance().lanunch(specialClassType, null);
					} else {
						//验证未通过
						errorFlag = true;
						// Any other status shows the server's status message.
						errorMessage = statusmessage;
					}
				}
			}
		} catch (Exception e) {
			errorFlag = true;
			// Any exception in the request or the parsing ends here with the generic network
			// message.
			errorMessage = "网络异常，请稍后重试！";
		}
		// 相应完成，取消提示信息
		dismissProgressIndicator(TAG);
		// 是否需要显示错误信息
		if (errorFlag) {
			showErrorDialog(errorMessage);
		}
	}
	
	
	public void showErrorDialog(String msg) {
		// The dialog is built on the parent activity's context, so this activity runs inside a
		// hosting parent.
		AlertDialog.Builder builer = new AlertDialog.Builder(MainPageActivity.this.getParent());

		builer.setTitle("提示信息");
		builer.setMessage(msg);
		// The listener is empty; the positive button just closes the dialog.
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builer.create().show();
	}
	
}
