/*
 * Shows the signed-in user's family members in a list, loads them from a server request and sends
 * taps to the edit or add screens. onCreate builds the views, registers two message names and
 * schedules a delayed load. delayRunAction then calls sendrequest, which refills
 * familyMember_list, the field Myadpter reads on every draw. A load is scheduled again when a
 * child screen returns result code 900000 or when either registered message arrives. Rows flagged
 * as default show a toast instead of opening the edit screen.
 */
package com.neusoft.hrssapp.registration;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FamilyMemberMaintain extends BaseActivity{
    
    /**
     * Each name gets the class's toString text appended; UIMessageHandler compares incoming names
     * against these two.
     */
    public static String MEMBER_UPDATE = "MEMBER_UPDATE" + FamilyMemberMaintain.class.toString();
    public static String MEMBER_ADD_ZJ = "MEMBER_ADD_ZJ" + FamilyMemberMaintain.class.toString();
    // 修改家庭成员页面的请求码
    private int UPDATEOK = 900000;
    /**
     * Each map is one member row with keys such as membername, relation, phonenumberShow,
     * idnumberShow, itemUnSelectedImage and defaultflag. A successful load assigns a new list to
     * this field, so code must read it through the field and not keep an older reference.
     */
    private ArrayList<HashMap<String, Object>> familyMember_list = new ArrayList<HashMap<String, Object>>();
    private ListView family_list;
    private Myadpter simadapter;
    private ImageView back_btn;
    private Button add_btn;
    /**
     * Holds the last tapped row, which is the same map object as the list entry.
     */
    private HashMap<String, Object> selected_familyMemberMap = new HashMap<String, Object>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_familymember_maintain);
        
        initview();
        
        // Registers both names with the base activity so that messages carrying them can start a
        // reload in UIMessageHandler.
        addMessage(MEMBER_UPDATE);// 成员修改消息
        addMessage(MEMBER_ADD_ZJ);// 成员添加消息
        // The first load waits 500 ms after the layout is set; delayRunAction ignores the tag.
        startDelayLanuch(500, "initGetData");
    }
    
    @Override
    protected void delayRunAction(String tag)
    {
        // Every delayed launch, whatever its tag, ends in a full reload.
        sendrequest();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code, so a child screen finishing with
        // 900000 (the same value as UPDATEOK) starts a reload, while any other result leaves the
        // list unchanged.
        switch (resultCode) {
        case 900000:
            startDelayLanuch(500, "initGetData");
            break;
        default:
            break;
        }
    }
    
    public void UIMessageHandler(Message message)
    {
        super.UIMessageHandler(message);

        // The name is read without a null check, so every message reaching this point must carry a
        // name.
        String messageName = message.getData().getString("name");
        if (messageName.equals(MEMBER_ADD_ZJ) || messageName.equals(MEMBER_UPDATE))
        {
            // Message-driven reloads wait 300 ms instead of the 500 ms used at start.
            startDelayLanuch(300, "initGetData");
        }
    }
    
    public void initview() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        add_btn = (Button) findViewById(R.id.add_btn);
        back_btn.setOnClickListener(new Btn_onclicklistener());
        add_btn.setOnClickListener(new Btn_onclicklistener());
        family_list = (ListView) findViewById(R.id.family_list);
        // The adapter needs no data when it is built because it reads the list field each time it
        // draws.
        simadapter = new Myadpter();
        family_list.setOnItemClickListener(new OnItemClickListene());
        family_list.setAdapter(simadapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen; the method returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return false;
    }
    
    class OnItemClickListene implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent it = new Intent();
            // position indexes familyMember_list directly, which matches the adapter's row order.
            selected_familyMemberMap = familyMember_list.get(position);

            // A default row (defaultflag "1") only shows a toast; any other row is passed whole to
            // FamilyMemberUpdate as selected_familyMemberMap inside the bundle extra.
            if (selected_familyMemberMap.get("defaultflag").equals("1")) {
                
                showToast("不允许修改默认就诊人的信息!");
            } 
            else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("selected_familyMemberMap", selected_familyMemberMap);
                
                it.putExtra("bundle", bundle);
                it.setClass(FamilyMemberMaintain.this, FamilyMemberUpdate.class);
                // Started for a result so that onActivityResult can reload after an edit.
                startActivityForResult(it, UPDATEOK);
            }

        }
         
    }
    
    class OnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Toast.makeText(FamilyMemberMaintain.this, "进入长按事件", Toast.LENGTH_LONG).show();
            
            return true;
        }
    }
    
    class Btn_onclicklistener implements View.OnClickListener
    {
        @Override
        public void onClick(View arg0)
        {
            switch (arg0.getId())
            {
                case R.id.back_btn:
                    finish();
                    break;
                case R.id.add_btn:
                    
                    // With 8 rows loaded, the size check stops the add and shows the toast; with 7
                    // rows, the relationship page opens.
                    if (familyMember_list != null && familyMember_list.size() >= 8) {
                        showToast("一个人只允许添加7个家庭成员！");
                        break;
                    }
                    Intent it = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("frompage", "FamilyMemberMaintain");
                    // getPeopleInfo builds its map from the current rows; SelectRelationship
                    // receives it together with frompage.
                    HashMap<String, Object> peopleInfo = FamilyMemberUtil.getPeopleInfo(familyMember_list);
                    bundle.putSerializable("peopleInfo", peopleInfo);
                    it.putExtra("bundle", bundle);
                    it.setClass(FamilyMemberMaintain.this, SelectRelationship.class);
                    // Started without a result, so onActivityResult does not see this screen's
                    // return.
                    startActivity(it);
                default:
                    break;
            }
        }
    }

    class Myadpter extends BaseAdapter
    {
        @Override
        public int getCount() {
            // Reads the field on every call, so a list that sendrequest replaces is picked up on
            // the next notifyDataSetChanged.
            return familyMember_list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are recycled, and the holder kept in the tag saves repeated findViewById
            // lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(FamilyMemberMaintain.this).inflate(R.layout.family_item, null);
                holder.touxiang = (ImageView) convertView.findViewById(R.id.person_img);
                holder.membernameView = (TextView) convertView.findViewById(R.id.person_name);
                holder.phone_textView = (TextView) convertView.findViewById(R.id.phone_textView);
                holder.id_textView = (TextView) convertView.findViewById(R.id.id_textView);
                holder.member_textView = (TextView) convertView.findViewById(R.id.member_textView);
                holder.falg_imgView = (ImageView) convertView.findViewById(R.id.falg_imgView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Values are cast to String and Integer, so every row map must hold those types under
            // these keys.
            if (familyMember_list.size() > 0) {
                HashMap<String, Object> map = familyMember_list.get(position);
                holder.member_textView.setText((String) map.get("relation"));
                holder.phone_textView.setText((String) map.get("phonenumberShow"));
                holder.id_textView.setText((String) map.get("idnumberShow"));
                holder.membernameView.setText((String) map.get("membername"));
                holder.touxiang.setBackgroundResource((Integer) map.get("itemUnSelectedImage"));
                if (((String) map.get("defaultflag")).equals("1")) {
                    holder.falg_imgView.setBackgroundResource(R.drawable.select_member);
                }
                else {
                    // Resource 0 clears the badge; without this, a recycled row that last showed a
                    // default member would keep it.
                    holder.falg_imgView.setBackgroundResource(0);
                }
            }
            return convertView;
        }

    }
    
    class ViewHolder {
        ImageView touxiang;
        TextView membernameView;
        TextView phone_textView;
        TextView id_textView;
        TextView member_textView;
        ImageView falg_imgView;
    }
    
    
    public void sendrequest() {
        // Every exit path below dismisses this same indicator by TAG.
        showProgressIndicator(TAG, "数据加载中...");

        HttpPacketsObject httpPackets = new HttpPacketsObject();
        // The private preferences file "lock" supplies secretkeyid, or an empty string when it is
        // absent.
        SharedPreferences read = getSharedPreferences("lock", MODE_PRIVATE);// 存储的数据
        /** 设置psppilot字段 */
        httpPackets.setUserid("");// 客户端用户话务id
        httpPackets.setServiceid("8008010001");// 接口编码
        httpPackets.setEncryptkeymode("2");// 加密模式标志
        httpPackets.setBodyencryptedflag("1");// 包体是否需要加密
        httpPackets.setHeaderencryptedflag("1");// 包头是否需要加密
        httpPackets.setSrcsysauthtype("1");// 源系统认证类型
        httpPackets.setSrcsystoken("1233333321");// 源系统认证服务码
        httpPackets.setUserauthtype("0");// 用户认证类型
         String secretkeyid = read.getString("secretkeyid", "");
         httpPackets.setSecretkeyid(secretkeyid);
        httpPackets.setUsertoken("");// 用户认证服务码
        httpPackets.setBatchno("x");// 消息批次号
        httpPackets.setSrcmsgid("x");// 源消息id
        httpPackets.setDesmsgid("x");// 目标消息id
        httpPackets.setDistrictid("");// DistrictiID
        
        // The request body carries the user's aac002 and aac003, read from Constant.userInfMap.
        String aac002 = (String)Constant.userInfMap.get("aac002");
        String aac003 = (String)Constant.userInfMap.get("aac003");

        // 设置业务bodyData
        HashMap<String, String> bodyValue = new HashMap<String, String>();
        bodyValue.put("aac002", aac002);
        bodyValue.put("aac003", aac003);

        try {
            // The response should hold pspenv, which contains psppilot for the status and pspbody
            // for the payload; a null response only hides the indicator.
            JSONObject jsonobject = HttpRequestService.sendHttpRequest(this, httpPackets,
                    bodyValue);
            if (jsonobject == null) {
                dismissProgressIndicator(TAG);
                return;
            }
            JSONObject JsonEnvObject = jsonobject.getJSONObject("pspenv");
            if (JsonEnvObject == null) {
                dismissProgressIndicator(TAG);
                return;
            }
            JSONObject JsonPilotObject = JsonEnvObject.getJSONObject("psppilot");
            JSONObject JsonBodyObject = JsonEnvObject.getJSONObject("pspbody");

            String statuscode = JsonPilotObject.optString("statuscode");// 返回信息
                                                                         // Pilot 包的返回码

            // 先把元素清空 再重新添加元素
            familyMember_list.clear();
            // Clearing and notifying before the status check empties the visible list even when
            // the server returns an error.
            simadapter.notifyDataSetChanged();
            // 900000 marks success; the body is then decrypted and turned into row maps.
            if ("900000".equals(statuscode)) {

                HashMap<String, Object> fmMap = HttpRequestService.decryptBodyDataForSelectVisitPeople(
                        this, JsonPilotObject, JsonBodyObject);
                
                // Assigns a new list to the field; the adapter shows it only after the notify
                // below.
                familyMember_list = FamilyMemberUtil.dealQueryFamilyMemberReturn(fmMap);

                if (familyMember_list != null && familyMember_list.size() > 0) {
                    // Both branches dismiss the indicator; only a non-empty result refreshes the
                    // view a second time.
                    simadapter.notifyDataSetChanged();
                    dismissProgressIndicator(TAG);
                }
                else {
                    dismissProgressIndicator(TAG);
                }

            }
            else {
                dismissProgressIndicator(TAG);
                // On failure, the server's statusmessage is shown as a toast.
                String errorMsg = JsonPilotObject.optString("statusmessage") == null ? "" : JsonPilotObject.optString("statusmessage");
                showToast(errorMsg);
            }

        } catch (Exception e) {
            // Any request or parsing exception hides the indicator; the list stays cleared if the
            // clear step was reached.
            dismissProgressIndicator(TAG);
            e.printStackTrace();
        }
    }
}
