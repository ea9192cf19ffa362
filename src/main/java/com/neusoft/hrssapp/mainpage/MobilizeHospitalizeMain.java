/*
 * Entry screen for the mobile medical service: once a user is logged in it shows five buttons that
 * open registration, registration history, clinic fee payment, family member upkeep and a password
 * reset screen. onCreate decides between this menu and a login view, and onClickEvent maps each
 * button id to the screen it opens.
 */
package com.neusoft.hrssapp.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.neusoft.hrssapp.hospitalFee.HospitalList;
import com.neusoft.hrssapp.registration.FamilyMemberMaintain;
import com.neusoft.hrssapp.registration.HospitalRegister;
import com.neusoft.hrssapp.registration.RegisterHistoryListsShow;
import com.neusoft.hrssapp.registration.ResetPayWithoutCardPwd;
import com.neusoft.sihelper.R;
import com.neusoft.sihelper.util.Constant;

import framework.utilBase.SimpleActivityLaunchManager;
import framework.utilBase.uiBase.BaseActivity;

/*************************************************************************
 ** 移动就医首页
 *************************************************************************/
public class MobilizeHospitalizeMain extends BaseActivity {
    /**
     * Message key registered through addMessage only when the menu is built; it is static but not
     * final, so other code could reassign it.
     */
    public static String MESSAGE_MOBILIZEHOSPITALIZE_MAIN = "MESSAGE_MOBILIZEHOSPITALIZE_MAIN";
    private Button Btn_register, Btn_familyMember_maintain, Btn_hospitalfee,
            Btn_resetPayWithoutCardPwd, Btn_reservationLists_query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mobilizehospitalize_main);
        // With no stored user info the content view is replaced by the login view and initView is
        // skipped, so the button fields stay null and no message is registered.
        if (Constant.userInfMap.isEmpty()) {
            setContentView(Constant.needLoginActivity.getView());
        } else {
            createTitle("互联网＋医保");
            // initView must run after the menu layout is set, because findViewById searches the
            // current content view.
            initView();
            addMessage(MESSAGE_MOBILIZEHOSPITALIZE_MAIN);
        }
    }

    // 初始化界面
    private void initView() {
        Btn_register = (Button) findViewById(R.id.Btn_register);
        Btn_register.setOnClickListener(onClickListener);
        Btn_reservationLists_query = (Button) findViewById(R.id.Btn_reservationLists_query);
        Btn_reservationLists_query.setOnClickListener(onClickListener);
        Btn_familyMember_maintain = (Button) findViewById(R.id.Btn_familyMember_maintain);
        Btn_familyMember_maintain.setOnClickListener(onClickListener);
        Btn_hospitalfee = (Button) findViewById(R.id.Btn_hospitalfee);
        Btn_hospitalfee.setOnClickListener(onClickListener);
        Btn_resetPayWithoutCardPwd = (Button) findViewById(R.id.Btn_resetPayWithoutCardPwd);
        Btn_resetPayWithoutCardPwd.setOnClickListener(onClickListener);
    }

    /**
     *  处理点击事件
     */
    @Override
    protected void onClickEvent(View v) {
        // The base handler runs first, then the switch picks the target screen by view id; ids not
        // listed fall through to the default and do nothing.
        super.onClickEvent(v);
        switch (v.getId()) {
            case R.id.Btn_resetPayWithoutCardPwd:
                SimpleActivityLaunchManager.getInstance().lanunch(ResetPayWithoutCardPwd.class, null);
                break;
            // 预约挂号
            case R.id.Btn_register:
                SimpleActivityLaunchManager.getInstance().lanunch(HospitalRegister.class, null);
                break;
            // 预约挂号历史记录查询
            case R.id.Btn_reservationLists_query:
                SimpleActivityLaunchManager.getInstance().lanunch(RegisterHistoryListsShow.class, null);
                break;
            // 门诊费用缴纳Activity启动
            case R.id.Btn_hospitalfee:
                SimpleActivityLaunchManager.getInstance().lanunch(HospitalList.class, null);
                break;
            // 家庭成员维护
            case R.id.Btn_familyMember_maintain:
                // Unlike the other cases, this one starts the screen with a plain explicit Intent
                // instead of the launch manager.
                Intent it = new Intent();
                it.setClass(this, FamilyMemberMaintain.class);
                startActivity(it);
                break;
            default:
                break;
        }
    }
}
