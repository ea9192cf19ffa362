/*
 * Collects a family member's name, phone, ID number, medical-insurance number, sub-center and, for
 * one sub-center, a card password, then submits them to the server as an add-member request.
 * onCreate reads the relationship data passed in the intent, builds the views and requests the
 * sub-center list, which receivedResponse loads into the spinner while setting area_no through
 * transformCode. The add button runs checkInput, which copies the trimmed inputs into the string
 * fields; the delayed callback delayRunAction then calls sendrequest, which posts those fields
 * and, on success, notifies the calling page through InternalMessageBus and finishes. Contact
 * picking fills the name and phone fields, and touch dispatch hides the keyboard when a tap lands
 * outside the focused EditText.
 */
package com.neusoft.hrssapp.registration;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.hrssapp.util.HttpPacketsObject;
import com.neusoft.hrssapp.util.HttpRequestService;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加家庭成员.
 */
public class FamilyMemberAdd extends BaseActivity {

    /**
     * 选择联系人
     */
    final int PICK_CONTACT = 0;
    final int AREA_CODE = 1;
    /**
     * 家庭成员姓名
     */
    private EditText personnameView;

    /**
     * 与关系人的关系
     */
    private TextView shipView;

    /**
     * 身份证号
     */
    private EditText noView;

    /**
     * 电话号码
     */
    private EditText phoneView;

    /**
     * 人的图片
     */
    private ImageView img;

    /**
     * 设为默认
     */
    private CheckBox defaultcheck;

    /**
     * 返回键
     */
    private ImageView back_btn;

    /**
     * 添加家庭成员
     */
    private Button add_btn;

    /**
     * 获取通讯录图标
     */
    private ImageView personview;

    /**
     * 接受上一个page传过来的参数关系的图标id
     */
    private int imgid;

    /**
     * 传过来的数据
     */
    private HashMap<String, Object> shipmap = new HashMap<String, Object>();

    /**
     * 来自哪个page
     */
    private String frompage = "";

    /**
     * 参保人身份证号
     */
    private String people_idnumber = "";

    /**
     * 参保人姓名
     */
    private String people_name = "";

    /**
     * 成员类型
     */
    private String member_type = "";

    /**
     * 证件号码
     */
    private String id_number = "";

    /**
     * 成员姓名
     */
    private String member_name = "";

    /**
     * 电话号码
     */
    private String phone_number = "";

    /**
     * 医保卡号
     */
    private String mi_number = "";

    /**
     * 所属区域
     */
    private String area_no = "";

    /**
     * 是否设为默认
     */
    private String default_flag = "";

    /**
     * 医保卡密码
     */
    private String mi_pwd = "";

    /**
     * 社保医保关系称呼
     */
    private String relationship = "";

    /***
     * 医保编号
     */
    private EditText sipersonnoView;

    /**
     * 选择分中心
     */
    private Spinner sp_aab034;

    /**
     * 分中心名称
     */
    private ArrayList<String> aab034NameList;

    /**
     * 分中心列表
     */
    private ArrayList<HashMap<String, Object>> aab034List = new ArrayList<HashMap<String, Object>>();

    /***
     * 昆明医保卡密码布局
     */
    private RelativeLayout RelativeLayout_mi_pwdView;

    /***
     * 昆明医保卡密码
     */
    private EditText mi_pwdView;

    /**
     * Precondition: the starting intent must carry a bundle extra "ship" holding a serializable
     * "shipmap", otherwise the cast and the isEmpty call throw before any view exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member_add);

        // The map supplies relationship, member_type, img and frompage; each key missing from it
        // falls back to an empty string or a default image.
        shipmap = (HashMap<String, Object>) (getIntent().getBundleExtra("ship").getSerializable("shipmap"));
        if (!shipmap.isEmpty()) {

            relationship = shipmap.get("relationship") == null ? "" : shipmap.get(
                    "relationship").toString();
            member_type = shipmap.get("member_type") == null ? "" : shipmap.get(
                    "member_type").toString();
            // If shipmap is empty this block is skipped and imgid stays 0, so initview passes 0 to
            // setBackgroundResource and the image gets no background.
            imgid = shipmap.get("img") == null ? R.drawable.ship_man1
                    : (Integer) shipmap.get("img");
            frompage = shipmap.get("frompage") == null ? "" : shipmap.get(
                    "frompage").toString();
        }

        // Views must exist before the sub-center request goes out, because receivedResponse writes
        // the adapter into sp_aab034.
        initview();

        //发送分中心列表请求
        sendAAB034ListCmd();
    }

    /**
     * @Fun: initview
     */
    @SuppressLint("ShowToast")
    private void initview() {
        personnameView = (EditText) this.findViewById(R.id.personnameView);
        shipView = (TextView) this.findViewById(R.id.shipView);
        shipView.setText(relationship);
        noView = (EditText) this.findViewById(R.id.noView);
        phoneView = (EditText) this.findViewById(R.id.phoneView);
        img = (ImageView) this.findViewById(R.id.img);
        img.setBackgroundResource(imgid);
        defaultcheck = (CheckBox) this.findViewById(R.id.defaultcheck);
        back_btn = (ImageView) this.findViewById(R.id.back_btn);
        add_btn = (Button) this.findViewById(R.id.add_btn);
        personview = (ImageView) this.findViewById(R.id.personimg);
        RelativeLayout_mi_pwdView = (RelativeLayout) this.findViewById(R.id.RelativeLayout_mi_pwdView);
        mi_pwdView = (EditText) this.findViewById(R.id.mi_pwdView);
        // INVISIBLE keeps the password row's space in the layout; the row only appears once the
        // spinner selects the sub-center whose code is "5301".
        RelativeLayout_mi_pwdView.setVisibility(View.INVISIBLE);
        sipersonnoView = (EditText) this.findViewById(R.id.sipersonnoView);

        //下拉选择框
        sp_aab034 = (Spinner) this.findViewById(R.id.spn_aab034);
        sp_aab034.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // transformCode returns an empty string for a name matching none of its patterns,
                // and checkInput then rejects the form as having no sub-center chosen.
                area_no = transformCode(sp_aab034.getSelectedItem().toString());
                //判断是否为昆明  随之需要调整医保卡密码输入
                if ("5301".equals(area_no)) {
                    // "5301" is the code transformCode gives for names containing 昆明, matching the
                    // password rule in checkInput.
                    RelativeLayout_mi_pwdView.setVisibility(View.VISIBLE);
                } else {
                    RelativeLayout_mi_pwdView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                area_no = "请选择所属医保中心！";
            }
        });

        add_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 请求数据
                if (checkInput()) {
                    // The progress indicator opened here is dismissed in sendrequest on every
                    // outcome, or in dataRequestError.
                    showProgressIndicator(TAG, "正在加载.....");
                    // The 500 and the tag "initGetData" go to startDelayLanuch; the matching
                    // delayRunAction ignores the tag and always calls sendrequest.
                    startDelayLanuch(500, "initGetData");
                }

            }
        });

        back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FamilyMemberAdd.this.finish();

            }
        });

        personview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("vnd.android.cursor.item/phone");
                // The picked phone row comes back to onActivityResult under request code
                // PICK_CONTACT.
                startActivityForResult(intent, PICK_CONTACT);
            }
        });

        // onClickEvent switches on these same five view ids, so a tap on any of these fields
        // focuses it and raises the soft keyboard.
        personnameView.setOnClickListener(onClickListener);
        phoneView.setOnClickListener(onClickListener);
        noView.setOnClickListener(onClickListener);
        sipersonnoView.setOnClickListener(onClickListener);
        mi_pwdView.setOnClickListener(onClickListener);

    }

    /**
     * 弹出软件盘，自动请求获得焦点
     *
     * @param context
     * @param edit
     */
    public static void showSoftInput(Context context, final EditText edit) {
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        edit.requestFocus();
        // Moves the cursor to the end of the existing text so typing appends rather than inserts
        // at the start.
        edit.setSelection(edit.getText().length());
        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(edit, 0);
    }

    /**
     * 绑定控件id,可能会引发多个点击事件，需要一一对应清晰
     */
    @Override
    protected void onClickEvent(View v) {
        // Ids other than the five input fields fall to the default branch and do nothing.
        switch (v.getId()) {
            case R.id.personnameView: {
                showSoftInput(this, personnameView);
                break;
            }
            case R.id.phoneView: {
                showSoftInput(this, phoneView);
                break;
            }
            case R.id.noView: {
                showSoftInput(this, noView);
                break;
            }
            case R.id.sipersonnoView: {
                showSoftInput(this, sipersonnoView);
                break;
            }
            case R.id.mi_pwdView: {
                showSoftInput(this, mi_pwdView);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 判断输入框
     *
     * @return
     */
    public boolean checkInput() {
        // Checks run in a fixed order and stop at the first failure, showing one toast and
        // returning false; the fields used by sendrequest are assigned only when every check
        // passes.
        String errorMsg = "";
        boolean result = false;

        if (area_no == null || area_no.trim().equals("")) {
            errorMsg = "请选择家庭成员所属医保中心！";
            showCheckError(errorMsg);
        } else if (personnameView.getText().toString() == null
                || personnameView.getText().toString().trim().equals("")) {
            errorMsg = "请输入姓名或点击图标添加电话联系人！";
            showCheckError(errorMsg);
        } else if (phoneView.getText().toString() == null
                || phoneView.getText().toString().trim().equals("")) {
            errorMsg = "请输入联系电话！";
            showCheckError(errorMsg);
        } else if (phoneView.getText().toString().trim().length() != 11) {
            // Only the trimmed length is tested, so "1381234567" (10 characters) fails while any
            // 11-character text passes.
            errorMsg = "您输入的联系电话有误，请填写正确的联系电话！";
            showCheckError(errorMsg);
        } else if (noView.getText().toString() == null
                || noView.getText().toString().trim().equals("")) {
            errorMsg = "请输入身份证号！";
            showCheckError(errorMsg);
        } else if (noView.getText().toString().trim().length() != 18) {
            // An 18-character ID is required here, which also guarantees the substring(8, 14)
            // below cannot throw.
            errorMsg = "您输入的身份证号有误，请填写正确的身份证号！";
            showCheckError(errorMsg);
        } else if (sipersonnoView.getText().toString() == null
                || sipersonnoView.getText().toString().trim().equals("")) {
            errorMsg = "请输入医保编号！";
            showCheckError(errorMsg);
        } else if (sipersonnoView.getText().toString().trim().length() != 10) {
            // The medical-insurance number must be exactly 10 characters after trimming.
            errorMsg = "您输入的医保编号有误，请填写正确的医保编号！";
            showCheckError(errorMsg);
        } else {
            // Only for area "5301" is a typed card password required, and it must be exactly 6
            // characters; both failures return false before any field is assigned.
            if ("5301".equals(area_no)) {
                //如果是昆明地区 需要判断医保卡密码
                if (mi_pwdView.getText().toString() == null
                        || mi_pwdView.getText().toString().trim().equals("")) {
                    errorMsg = "请输入医保卡密码！";
                    showCheckError(errorMsg);
                    return result;
                } else if (mi_pwdView.getText().toString().trim().length() != 6) {
                    errorMsg = "您输入的医保卡密码有误，请填写正确的医保卡密码！";
                    showCheckError(errorMsg);
                    return result;
                }
            }


            member_name = personnameView.getText().toString().trim();
            phone_number = phoneView.getText().toString().trim();
            id_number = noView.getText().toString().trim();
            mi_number = sipersonnoView.getText().toString().trim();
            // Elsewhere the password is taken from the ID: substring(8, 14) yields the six
            // characters at 1-based positions 9 through 14 of the 18-character number.
            if ("5301".equals(area_no)) {
                //如果是昆明地区 使用输入的医保卡密码
                mi_pwd = mi_pwdView.getText().toString().trim();
            } else {
                //默认身份证号的第9-14位为卡密码
                mi_pwd = id_number.substring(8, 14);
            }

            // The server receives the checkbox state as the string "1" or "0".
            if (defaultcheck.isChecked()) {
                default_flag = "1";
            } else {
                default_flag = "0";
            }
            // Reaching here means every field passed its check and member_name, phone_number,
            // id_number, mi_number, mi_pwd and default_flag now hold the values to send.
            result = true;
        }
        return result;
    }

    /**
     * 用Toast提示错误信息
     *
     * @param msg
     */
    public void showCheckError(String msg) {
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void delayRunAction(String tag) {
        // Every delayed action in this screen leads to the add-member submission regardless of
        // tag.
        sendrequest();
    }

    /**
     * 直接发送添加家庭成员的请求
     *
     * @Fun: sendrequest
     */
    public void sendrequest() {
        // Header values are fixed except secretkeyid, which comes from the "lock" preferences and
        // is empty when never stored.
        HttpPacketsObject httpPacketsObject = new HttpPacketsObject();
        SharedPreferences prefs = FamilyMemberAdd.this.getSharedPreferences("lock", MODE_PRIVATE);
        // The insured person's ID and name are read from the shared user map under keys aac002 and
        // aac003 and cast to String.
        people_idnumber = (String) Constant.userInfMap.get("aac002");
        people_name = (String) Constant.userInfMap.get("aac003");
        httpPacketsObject.setUserid("");
        httpPacketsObject.setServiceid("8008010002");
        httpPacketsObject.setEncryptkeymode("2");
        httpPacketsObject.setBodyencryptedflag("1");
        httpPacketsObject.setHeaderencryptedflag("1");
        httpPacketsObject.setSrcsysauthtype("1");
        httpPacketsObject.setSrcsystoken("1233333321");
        httpPacketsObject.setUserauthtype("0");
        String secretkeyid = prefs.getString("secretkeyid", "");
        httpPacketsObject.setSecretkeyid(secretkeyid);
        httpPacketsObject.setUsertoken("");
        httpPacketsObject.setBatchno("x");
        httpPacketsObject.setSrcmsgid("x");
        httpPacketsObject.setDesmsgid("x");
        httpPacketsObject.setDistrictid("");

        HashMap<String, String> input = new HashMap<String, String>();
        input.put("people_idnumber", people_idnumber);
        input.put("people_name", people_name);
        input.put("member_type", member_type);
        input.put("id_number", id_number);
        input.put("member_name", member_name);
        input.put("phone_number", phone_number);
        input.put("mi_number", mi_number);
        input.put("area_no", area_no);
        input.put("default_flag", default_flag);
        input.put("mi_pwd", mi_pwd);

        JSONObject returnJson = null;
        // A null reply is treated as a network failure in the else branch at the end.
        returnJson = HttpRequestService.sendHttpRequest(this,
                httpPacketsObject, input);

        if (returnJson != null) {
            try {
                // getJSONObject throws JSONException when "pspenv" or "psppilot" is missing; the
                // catch below turns that into the same network-error toast.
                JSONObject packetsJson = returnJson.getJSONObject("pspenv");
                if (packetsJson != null) {
                    JSONObject pilotJson = packetsJson.getJSONObject("psppilot");
                    packetsJson.getJSONObject("pspbody");
                    // optString yields an empty string when statuscode is absent, which falls into
                    // the failure branch.
                    String code = pilotJson.optString("statuscode");
                    // "900000" is the only status treated as success; the server's statusmessage
                    // is shown in both branches.
                    if ("900000".equals(code)) {
                        String message = "";
                        message = pilotJson.optString("statusmessage") == null ? "" : pilotJson.optString("statusmessage");
                        dismissProgressIndicator(TAG);
                        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        // frompage is never null because it starts as "" and onCreate guards the
                        // map lookup, so equals is safe to call here.
                        if (frompage.equals("SelectVisitPeopleForHospitalFeePay")) {
                            MessageBundle msgBundle = new MessageBundle();
                            msgBundle.name = SelectRelationship.MEMBER_ADD_ZJ1;
                            InternalMessageBus.getInstance()
                                    .postMessage(msgBundle);
                            finish();
                        } else if (frompage.equals("FamilyMemberMaintain")) {
                            // Each known caller page gets its own message name from
                            // SelectRelationship; any other frompage just closes the screen
                            // without a message.
                            MessageBundle msgBundle = new MessageBundle();
                            msgBundle.name = SelectRelationship.MEMBER_ADD_ZJ2;
                            InternalMessageBus.getInstance()
                                    .postMessage(msgBundle);

                            finish();
                        } else {
                            finish();
                        }
                    } else {
                        // On a non-success status the screen stays open so the user can correct
                        // the input and submit again.
                        String message = "";
                        message = pilotJson.optString("statusmessage") == null ? "" : pilotJson.optString("statusmessage");
                        dismissProgressIndicator(TAG);
                        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the reply, including missing JSON keys, shows the
                // generic network-error toast.
                dismissProgressIndicator(TAG);
                Toast.makeText(getApplicationContext(), "网络错误，请稍后再试!",
                        Toast.LENGTH_LONG).show();
                e.printStackTrace();

            }
        } else {
            dismissProgressIndicator(TAG);
            Toast.makeText(getApplicationContext(), "网络错误，请稍后再试!",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 物理键盘事件，响应物理返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen and returns false for every key code.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }


    /**
     * 根据回调结果获取联系人信息
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only PICK_CONTACT is handled; a cancelled pick (any result other than RESULT_OK) leaves
        // the fields untouched.
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned URI points to one phone data row, from which the contact id and
                    // display name are read.
                    Uri contactData = data.getData();
                    CursorLoader loader = new CursorLoader(this, contactData,
                            null, null, null, null);
                    // loadInBackground is called directly, so the query runs on the thread
                    // delivering this result rather than through a loader callback.
                    Cursor contactCursor = loader.loadInBackground();
                    // An empty cursor leaves both fields as they were but still closes the cursor
                    // below.
                    if (contactCursor.moveToFirst()) {
                        String id = contactCursor.getString(contactCursor
                                .getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String name = contactCursor
                                .getString(contactCursor
                                        .getColumnIndexOrThrow(Phone.DISPLAY_NAME));
                        // If the second query finds no row this placeholder, 15 characters long,
                        // fills the phone field and checkInput's 11-character rule rejects it.
                        String contactnumber = "No phone Number";

                        // Looks up the number by matching Phone._ID against the id read from the
                        // first cursor.
                        Cursor phoneCursor = getContentResolver().query(Phone.CONTENT_URI, null,
                                Phone._ID + "=" + id, null, null);

                        if (phoneCursor.moveToFirst()) {
                            contactnumber = phoneCursor.getString(phoneCursor
                                    .getColumnIndexOrThrow(Phone.NUMBER));
                        }

                        // Both cursors are closed once their values are read, before the views are
                        // updated.
                        phoneCursor.close();

                        personnameView.setText(name);
                        phoneView.setText(contactnumber);
                    }

                    contactCursor.close();
                }
                break;
        }
    }


    /**
     * 根据医保中心名称的关键字定位相应医保中心编码
     *
     * @Fun: transformCode
     */
    public String transformCode(String cityname) {
        // Patterns are tried in array order and the first match wins; the leading and trailing
        // ".*" are needed because matches requires the whole string to match, so "昆明市医保中心" matches
        // the 昆明 row and returns "5301".
        String code = "";
        String[][] comparison = new String[][]{{".*省直.*", "5300"},
                {".*昆明.*", "5301"}, {".*曲靖.*", "5303"}, {".*玉溪.*", "5304"},
                {".*保山.*", "5305"}, {".*昭通.*", "5306"}, {".*丽江.*", "5307"},
                {".*普洱.*", "5308"}, {".*临沧.*", "5309"}, {".*楚雄.*", "5323"},
                {".*红河.*", "5325"}, {".*文山.*", "5326"}, {".*西双版纳.*", "5328"},
                {".*大理.*", "5329"}, {".*德宏.*", "5331"}, {".*怒江.*", "5333"},
                {".*迪庆.*", "5334"}};

        for (int i = 0; i < comparison.length; i++) {
            if (cityname.matches(comparison[i][0])) {
                code = comparison[i][1];
                break;
            }
        }
        // Returns an empty string when no keyword appears in the name.
        return code;
    }

    /**
     * 自适应隐藏及遮盖的键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is examined, and super is always called so the touch still
        // reaches its target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // When the keyboard is hidden the focus stays on the EditText.
            if (isHideInput(v, ev)) {
                hideSoftInput(v);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断触点是否在当前获得焦点的输入框范围之外
     *
     * @param v
     * @param ev
     * @return
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        boolean result = false;
        // A null focus or a focused view that is not an EditText yields false, so the keyboard is
        // left alone.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};

            // The focused view's window coordinates are compared with the event's coordinates to
            // decide inside or outside.
            v.getLocationInWindow(l);

            int left = l[0];
            int top = l[1];
            // Example: a view at left 40, top 300, width 200, height 60 covers x between 40 and
            // 240 and y between 300 and 360.
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            // The comparisons are strict, so a touch exactly on an edge counts as outside and
            // hides the keyboard.
            if ((ev.getX() > left)
                    && ((ev.getX() < right)
                    && (ev.getY() > top) && (ev.getY() < bottom))) {
                // 点击EditText的事件，忽略它。
                result = false;
            } else {
                // 点击了EditText以外的地方。
                result = true;
            }
        }

        return result;
    }

    /**
     * 隐藏键盘
     *
     * @param v
     */
    private void hideSoftInput(View v) {
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was opened explicitly by the user.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (manager != null) {
            manager.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * @return
     * @Function: sendAAB034ListCmd
     */
    private int sendAAB034ListCmd() {
        //创建请求
        dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);
        //设置通讯各项参数
        reqPackage.host = Constant.serverURL;
        // Posts method=getRegion to the login action path on Constant.serverURL with a 30 timeout
        // value.
        reqPackage.url = "/LoginAction.do";
        reqPackage.method = "POST";
        HashMap<String, Object> reqParMap = new HashMap<String, Object>();
        reqParMap.put("method", "getRegion");
        reqPackage.reqParMap = reqParMap;
        reqPackage.reqTimeout = 30;
        // receivedResponse uses this tag to pick out the sub-center reply.
        reqPackage.tagString = "aab034List";
        //发送请求
        dataRequestInterface.getInstance().sendRequest(reqPackage);
        // Always returns 1; onCreate ignores the value.
        return 1;
    }

    /**
     * 通讯异常响应函数
     */
    @Override
    public void dataRequestError(Bundle reqBundle, dataRequestPackage reqPackage) {
        super.dataRequestError(reqBundle, reqPackage);
        // Closes the progress indicator opened by the add button when a request fails at the
        // network level.
        dismissProgressIndicator(TAG);
    }

    /**
     * 正确响应函数
     */
    @Override
    public Boolean receivedResponse(Bundle reqBundle, dataRequestPackage reqPackage) {
        // Responses with any other tag are ignored, and every call returns true.
        if (reqPackage.tagString.equals("aab034List")) {
            // The raw reply bytes arrive in the bundle under "revedData"; an app code of 0 from
            // the parser means success.
            DataCenterParser dataParser = new DataCenterParser(reqBundle.getByteArray("revedData"));
            int result = dataParser.getAppCode();
            String message = dataParser.getMessageDetail();
            String messString = (result != 0) ? (message) : ("数据获取成功");
            if (result == 0) {
                //获取成功后设置所需要变量
                aab034List = dataParser.getRowData();
                // Each row's "NAME" value is added in row order, so spinner position i corresponds
                // to aab034List entry i.
                aab034NameList = new ArrayList<String>();
                for (int i = 0; i < aab034List.size(); i++) {
                    aab034NameList.add(aab034List.get(i).get("NAME").toString());
                }
                ArrayAdapter<String> adtAAB034 = new ArrayAdapter<String>(this, R.drawable.simple_spinner_item, aab034NameList);
                adtAAB034.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_aab034.setAdapter(adtAAB034);
                // area_no is set from the spinner's current selection right after the adapter is
                // attached, without waiting for the selection listener.
                area_no = transformCode(sp_aab034.getSelectedItem().toString());
            } else {
                // On failure the toast shows the server's message, and the spinner keeps whatever
                // adapter it had.
                showToast("获取分中心列表失败，" + messString);
            }
        }
        return true;
    }

}
