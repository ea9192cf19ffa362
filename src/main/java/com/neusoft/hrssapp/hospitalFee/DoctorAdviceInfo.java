/*
 * Shows the details of one prescription and a list of its order lines. onCreate takes a
 * serializable map from the "parameterBundle" extra, and the "prescriptionorderlistinfo" list
 * inside it. init copies the map's fields into text views, blank where a key is missing, and binds
 * the list to a SimpleAdapter row layout. The three akc fee rows become visible only when
 * prescriptionstatus is "1" and clinicpayway matches CommonConstant.CLINICPAYWAY.
 */
package com.neusoft.hrssapp.hospitalFee;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.neusoft.hrssapp.util.CommonConstant;
import com.neusoft.sihelper.R;

import framework.utilBase.uiBase.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoctorAdviceInfo extends BaseActivity  {
	
	private TextView patientid;
	private TextView paydate;
	private TextView prescribedeptname;
	private TextView prescriptiontotalfee;
	private TextView akc255;
	private TextView akc260;
	private TextView akc261;
	private TextView title_akc255;
	private TextView title_akc260;
	private TextView title_akc261;
	private SimpleAdapter myadapter;
	private TextView prescribedocname;
	private TextView prescribetime;
	private TextView prescriptionno;
	private TextView invoicenum;
	private TextView checkaddr;
	private ListView advice_info_list;
	/**
	 * Stays an empty map when the Intent carries no "parameterBundle", so init then shows blank
	 * fields and keeps the fee rows hidden.
	 */
	private HashMap<String, Object> map = new HashMap<String, Object>();
	/**
	 * Each entry is one order row whose keys are named in the adapter's from-array in init.
	 */
	List<HashMap<String, Object>> innerList = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_advice_info);
		createTitle("处方详情");
		Bundle bundle = getIntent().getBundleExtra("parameterBundle");
		if(null != bundle){
			// The sender must store a HashMap under "doctorAdviceInfoMap"; the cast is unchecked.
			map = (HashMap<String,Object>) bundle.getSerializable("doctorAdviceInfoMap");
			if(null != map){
				// The value under this key must be a List of HashMaps for the adapter to read its
				// rows.
				innerList = (List<HashMap<String,Object>>) map.get("prescriptionorderlistinfo");
			}
		}
		init();
	}
	
	private void init() {
		// Missing values become empty strings, so the equals calls below cannot fail on null.
		String clinicpayway = map.get("clinicpayway") == null ? "" : map.get("clinicpayway").toString();
		String prescriptionstatus = map.get("prescriptionstatus") == null ? "" : map.get("prescriptionstatus").toString();
		
		title_akc255 = (TextView)findViewById(R.id.title_akc255);
		title_akc260 = (TextView)findViewById(R.id.title_akc260);
		title_akc261 = (TextView)findViewById(R.id.title_akc261);
		akc255 = (TextView)findViewById(R.id.akc255);
		akc260 = (TextView)findViewById(R.id.akc260);
		akc261 = (TextView)findViewById(R.id.akc261);
		// The received pay way is upper-cased before the exact comparison, so "abc" and "ABC" give
		// the same result. If either condition fails, the fee views keep their layout visibility.
		if(prescriptionstatus.equals("1") && (clinicpayway.toUpperCase().equals(CommonConstant.CLINICPAYWAY))){
			// A missing fee shows "0元"; a value of 12.5 shows "12.5元".
			akc255.setText(map.get("akc255") == null ? "0元" : (map.get("akc255").toString() + "元"));
			akc260.setText(map.get("akc260") == null ? "0元" : (map.get("akc260").toString() + "元"));
			akc261.setText(map.get("akc261") == null ? "0元" : (map.get("akc261").toString() + "元"));
			title_akc255.setVisibility(View.VISIBLE);
			title_akc260.setVisibility(View.VISIBLE);
			title_akc261.setVisibility(View.VISIBLE);
			akc255.setVisibility(View.VISIBLE);
			akc260.setVisibility(View.VISIBLE);
			akc261.setVisibility(View.VISIBLE);
		}
		
		
		
		patientid = (TextView)findViewById(R.id.patientid);
		paydate = (TextView)findViewById(R.id.paydate);
		prescribedeptname = (TextView)findViewById(R.id.prescribedeptname);
		prescribedocname = (TextView)findViewById(R.id.prescribedocname);
		prescribetime = (TextView)findViewById(R.id.prescribetime);
		prescriptionno = (TextView)findViewById(R.id.prescriptionno);
		prescriptiontotalfee = (TextView)findViewById(R.id.prescriptiontotalfee);
		patientid.setText(map.get("patientid") == null ? "" : map.get("patientid").toString());
		paydate.setText(map.get("paydate") == null ? "" : map.get("paydate").toString());
		prescribedeptname.setText(map.get("prescribedeptname") == null ? "" : map.get("prescribedeptname").toString());
		prescribedocname.setText(map.get("prescribedocname") == null ? "" : map.get("prescribedocname").toString());
		prescribetime.setText(map.get("prescribetime") == null ? "" : map.get("prescribetime").toString());
		prescriptionno.setText(map.get("prescriptionno") == null ? "" : map.get("prescriptionno").toString());
		// Unlike the akc fees, a missing total shows blank rather than "0元"; the 元 suffix is added
		// only when a value exists.
		prescriptiontotalfee.setText(map.get("prescriptiontotalfee") == null ? "" : (map.get("prescriptiontotalfee").toString() + "元"));
		
		invoicenum = (TextView)findViewById(R.id.invoicenum);
		// The invoice view reads key "invoiceno", and the address view below reads "presaddress",
		// so the keys differ from the view names.
		invoicenum.setText(map.get("invoiceno") == null ? "" : map.get("invoiceno").toString());
		
		checkaddr = (TextView)findViewById(R.id.checkaddr);
		checkaddr.setText(map.get("presaddress") == null ? "" : map.get("presaddress").toString());
		
		
		advice_info_list = (ListView)findViewById(R.id.advice_info_list);
		// Keys and view ids pair by position, eleven of each. For example, "unitprice" fills
		// R.id.unitPrice, so adding a column means adding to both arrays at the same index.
		myadapter = new SimpleAdapter(this, innerList, 
										R.layout.doctor_advice_info_cell, 
										new String[]{"prescriptionname","prescriptionorderno","chargeprosort","hoschargeproname","unitprice","num","amount","unit","usage","dosage","frequency"},
										new int[]{R.id.prescriptionname,R.id.prescriptionorderno,R.id.chargeprosort,R.id.hoschargeproname,R.id.unitPrice,R.id.num,R.id.amount,R.id.unit,R.id.usage,R.id.dosage,R.id.frequency});
		advice_info_list.setAdapter(myadapter);
	}
}
