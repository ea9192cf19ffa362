/*
 * Lets a signed-in user change their login password using an on-screen digit pad instead of the
 * soft keyboard. The three fields (old, new, confirm) share one StringBuffer. Tapping a field
 * makes it the target tvFocus and reloads the buffer from that field's text. Digit buttons append
 * to the buffer, the cancel button removes its last character, and every click ends by writing the
 * buffer back into the target. OK reads all three fields, checks that the new entry and its
 * confirmation match and are non-empty, then posts the change request. receivedResponse either
 * shows the server's message or clears the shared user map and returns to the main page.
 */
package com.neusoft.sihelper.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;
import com.neusoft.sihelper.util.DataCenterParser;

import framework.networkBase.networkRequestInterface.dataRequestInterface;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.utilBase.MD5Util;
import framework.utilBase.SimpleVibratorHandler;
import framework.utilBase.uiBase.BaseActivity;

import java.lang.reflect.Method;
import java.util.HashMap;

public class PasswordChangeActivity extends BaseActivity {

    /**
     * Holds the digits of whichever field tvFocus points at; it is reloaded from that field's text
     * each time a field is clicked, so digits from the previously targeted field are not carried
     * over.
     */
    private StringBuffer password = new StringBuffer();

    /**
     * Read once when the activity instance is constructed, from the shared user map under aac001;
     * later changes to that map do not reach this field, and it is null if the key is absent.
     */
    String Account = (String)Constant.userInfMap.get("aac001");


    /**
     * Field that pad clicks write into; initCtrl points it at textView1 so the pad works before
     * any field is tapped.
     */
    EditText tvFocus = null;

    /**
     * Old password (textView1), new password (TextView02) and confirmation (TextView04), the same
     * ids the OK branch reads.
     */
    EditText textView01=null;
    EditText textView02=null;
    EditText textView03=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initCtrl, because initCtrl looks up every control by id
        // and the lookups would return null without the layout.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_change);
        initCtrl();
    }


    /**
     * Builds a POST to LoginAction.do with method changePWD, the account and MD5 digests of both
     * passwords, then hands it to the shared request interface. The answer arrives later through
     * receivedResponse or dataRequestError. It always returns 1, and the caller ignores the value.
     */
    private int sendChangePasswordCmd(String Account,String oldPWD,String newPWD) {
        dataRequestPackage reqPackage = new dataRequestPackage(MESSAGE_NETWORK_DATA_REQUEST_RESPONSE);

        reqPackage.host = Constant.serverURL;
        reqPackage.url = "/LoginAction.do";
        reqPackage.method = "POST";
        HashMap<String, Object> reqParMap = new HashMap<String, Object>();


        // 构造请求参数
        reqParMap.put("method", "changePWD");
        reqParMap.put("aac001",Account);
        reqParMap.put("oldPWD",MD5Util.getMD5String(oldPWD));
        reqParMap.put("newPWD",MD5Util.getMD5String(newPWD));

        reqPackage.reqParMap = reqParMap;
        reqPackage.reqTimeout = 30;
        // receivedResponse recognises the reply by this tag, so the two strings must stay
        // identical.
        reqPackage.tagString = "articleList";

        dataRequestInterface.getInstance().sendRequest(reqPackage); //提交请求
        // Shown after sending; each of the two callbacks dismisses it.
        showProgressIndicator(TAG, "数据加载中...");
        return 1;
    }

    /**
     * 网络加载 失败
     */
    @Override
    public void dataRequestError(Bundle bundle, dataRequestPackage reqPackage) {
        super.dataRequestError(bundle, reqPackage);
        // Closes the indicator opened by sendChangePasswordCmd, then shows the text the request
        // layer put under errorMessage.
        dismissProgressIndicator(TAG);
        showToast(bundle.getString("errorMessage"));
    }


    /**
     * 网络获取数据 成功
     */
    @Override
    public Boolean receivedResponse(Bundle bundle, dataRequestPackage reqPackage) {
        dismissProgressIndicator(TAG);

        // Only replies carrying the change request's tag are parsed; any other tag skips straight
        // to returning true.
        if(reqPackage.tagString.equals("articleList")) {
            DataCenterParser parser = new DataCenterParser(bundle.getByteArray("revedData"));
            int appCode = parser.getAppCode();
            String errMessage = parser.getMessageDetail();
            String messageStr = "";

            // A non-zero appCode counts as failure and the server's detail message is shown; zero
            // counts as success.
            if (appCode != 0) {
                messageStr = errMessage;
            } else {
                messageStr = "数据获取成功";
            }

            // 显示服务器经过处理后的错误信息
            if (appCode != 0) {
                showToast(messageStr);
            } else {
                // On success every entry of the shared user map is removed, including aac001,
                // before returning to the main page.
                Constant.userInfMap.clear();
                popToMainPage();

            }
        }
        return true;
    }

    /**
     * Sets the title, then binds the three fields and all buttons to the shared onClickListener.
     * Each field is given touch and focus listeners that hide the soft keyboard, so input has to
     * come from the on-screen pad.
     */
    @SuppressLint("NewApi")
    private void initCtrl() {
        createTitle("修改登录密码");

        // Default pad target, the same view as textView01.
        tvFocus=(EditText)findViewById(R.id.textView1);

        textView01=(EditText)findViewById(R.id.textView1);
        textView01.setOnClickListener(onClickListener);
        textView01.setOnDragListener(null);
        textView01.setOnHoverListener(null);
        // The keyboard is hidden whether focus is gained or lost; on gaining focus the field is
        // also made focusable and asked for focus again.
        textView01.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if(arg1==true){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView01.getWindowToken(), 0);
                    textView01.setFocusable(true);
                    textView01.requestFocus();
                }else{
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView01.getWindowToken(), 0);
                    textView01.clearFocus();
                }
            }
        });

        // Hides the keyboard at the start of each touch. Returning false lets the event continue,
        // so the normal click still reaches onClickEvent and retargets the pad.
        textView01.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView01.getWindowToken(), 0);
                textView01.setFocusable(true);
                textView01.requestFocus();
                return false;
            }

        });

        // New-password field, wired with the same touch and focus handling as textView01.
        textView02=(EditText)findViewById(R.id.TextView02);
        textView02.setOnClickListener(onClickListener);
        textView02.setOnHoverListener(null);
        textView02.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView02.getWindowToken(), 0);
                textView02.setFocusable(true);
                textView02.requestFocus();
                return false;
            }

        });

        textView02.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if(arg1==true){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView02.getWindowToken(), 0);
                    textView02.setFocusable(true);
                    textView02.requestFocus();
                }else{
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView02.getWindowToken(), 0);
                    textView02.clearFocus();
                }
            }
        });

        // Confirmation field, wired with the same touch and focus handling as the other two.
        textView03=(EditText)findViewById(R.id.TextView04);
        textView03.setOnClickListener(onClickListener);
        textView03.setOnDragListener(null);
        textView02.setOnHoverListener(null);
        textView03.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView03.getWindowToken(), 0);
                textView03.setFocusable(true);
                textView03.requestFocus();
                return false;
            }

        });

        textView03.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if(arg1==true){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView03.getWindowToken(), 0);
                    textView03.setFocusable(true);
                    textView03.requestFocus();
                }else{
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView03.getWindowToken(), 0);
                    textView03.clearFocus();
                }
            }
        });


        // Button_1 to Button_10 are the digit keys, with Button_10 entering 0. OK submits and
        // CANCEL works as backspace; all of them go through onClickEvent.
        Button bt1 = (Button) findViewById(R.id.Button_1);
        bt1.setOnClickListener(onClickListener);
        Button bt2 = (Button) findViewById(R.id.Button_2);
        bt2.setOnClickListener(onClickListener);
        Button bt3 = (Button) findViewById(R.id.Button_3);
        bt3.setOnClickListener(onClickListener);
        Button bt4 = (Button) findViewById(R.id.Button_4);
        bt4.setOnClickListener(onClickListener);
        Button bt5 = (Button) findViewById(R.id.Button_5);
        bt5.setOnClickListener(onClickListener);
        Button bt6 = (Button) findViewById(R.id.Button_6);
        bt6.setOnClickListener(onClickListener);
        Button bt7 = (Button) findViewById(R.id.Button_7);
        bt7.setOnClickListener(onClickListener);
        Button bt8 = (Button) findViewById(R.id.Button_8);
        bt8.setOnClickListener(onClickListener);
        Button bt9 = (Button) findViewById(R.id.Button_9);
        bt9.setOnClickListener(onClickListener);
        Button bt10 = (Button) findViewById(R.id.Button_10);
        bt10.setOnClickListener(onClickListener);
        Button btoK = (Button) findViewById(R.id.Button_OK);
        btoK.setOnClickListener(onClickListener);
        Button btCancel = (Button) findViewById(R.id.Button_CANCEL);
        btCancel.setOnClickListener(onClickListener);

        // Both are hidden on this screen. They still get the listener, but onClickEvent has no
        // case for their ids, so a click falls to default.
        Button btForget = (Button) findViewById(R.id.button1);
        btForget.setVisibility(View.INVISIBLE);
        btForget.setOnClickListener(onClickListener);
        Button btHelp = (Button) findViewById(R.id.button2);
        btHelp.setVisibility(View.INVISIBLE);
        btHelp.setOnClickListener(onClickListener);
    }

    /**
     * Handles every click registered in initCtrl. Each case edits password or tvFocus, and the
     * final setText copies the buffer into the target, so even an unhandled id rewrites the target
     * with the buffer's content.
     */
    @Override
    protected void onClickEvent(View v) {
        // 按键震动
        SimpleVibratorHandler.Vibrate(getApplicationContext(), 30);

        switch (v.getId()) {
            // Tapping a field makes it the target and reloads the buffer from its current text.
            // For example, a field showing 12 followed by a tap on key 3 becomes 123.
            case R.id.textView1:
                tvFocus = ((EditText) v);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tvFocus.getWindowToken(), 0);
                password.delete(0, password.length());
                password.append(tvFocus.getText());
                break;
            case R.id.TextView04:
                tvFocus = ((EditText) v);
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(tvFocus.getWindowToken(), 0);
                password.delete(0, password.length());
                password.append(tvFocus.getText());
                break;
            case R.id.TextView02:
                tvFocus = ((EditText) v);
                InputMethodManager imm3 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm3.hideSoftInputFromWindow(tvFocus.getWindowToken(), 0);
                password.delete(0, password.length());
                password.append(tvFocus.getText());
                break;
            case R.id.Button_1:
                password.append("1");
                break;
            case R.id.Button_2:
                password.append("2");
                break;
            case R.id.Button_3:
                password.append("3");
                break;
            case R.id.Button_4:
                password.append("4");
                break;
            case R.id.Button_5:
                password.append("5");
                break;
            case R.id.Button_6:
                password.append("6");
                break;
            case R.id.Button_7:
                password.append("7");
                break;
            case R.id.Button_8:
                password.append("8");
                break;
            case R.id.Button_9:
                password.append("9");
                break;
            case R.id.Button_10:
                password.append("0");
                break;
            // Reads the fields directly rather than the buffer, because the buffer holds only the
            // current target's digits.
            case R.id.Button_OK:
                String oldPassword=((TextView) findViewById(R.id.textView1)).getText().toString();
                String newPassword=((TextView) findViewById(R.id.TextView02)).getText().toString();
                String newPasswordOk=((TextView) findViewById(R.id.TextView04)).getText().toString();
                // Rejects the request when the new password and its confirmation differ, or the
                // new one is empty. For example, 1234 against 1243, or two empty fields, only
                // produce a toast. The old password is not checked here.
                if(!newPassword.equals(newPasswordOk)||newPassword.equals("")) {
                    showToast("两次密码输入不一致！或为空！");
                }else{
                    // Passes plain text; sendChangePasswordCmd hashes both passwords itself.
                    sendChangePasswordCmd(Account,oldPassword,newPassword);
                }
                break;
            case R.id.Button_CANCEL:
                // Drops the last digit and does nothing on an empty buffer; for example, 123
                // becomes 12.
                if (password.length() > 0)
                    password.deleteCharAt(password.length() - 1);
                break;
            default:
                break;
        }

        // Runs after every case, OK included, so each click rewrites the target field from the
        // buffer.
        tvFocus.setText(password.toString());
    }


    private void hiddenKeyboard(int id){
        EditText edit = (EditText) findViewById(id);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        edit.setInputType(InputType.TYPE_NULL);
    }


    private void hidkey(EditText mEtInput){
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            mEtInput.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(
                    LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(mEtInput, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }}

    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("消息").setIcon(android.R.drawable.stat_notify_error);
        builder.setMessage("cuowu");
        builder.setNegativeButton("确定",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }


}
