/*
 * Holds one doctor's advice sheet: its number, date, hospital, department and total, plus the list
 * of its items as DocAdviceItem objects.
 */
package com.neusoft.hrssapp.hospitalFee.pojo;

import java.util.ArrayList;

/*******************************************************************
 ** 每个医嘱单对应的相关信息
 *******************************************************************/
public class DoctorAdvice {
	
	//医嘱单号
	private String da_name="";
	//医嘱单日期
	private String da_date="";
	//医院名称
	private String da_hos="";
	//科室名称
	private String da_dept="";
	//医嘱单金额总和
	private String da_sum="";
	//此医嘱单下的医嘱项目信息
	private ArrayList<DocAdviceItem> al1=null;
	
	public String getDa_name() {
		return da_name;
	}
	public void setDa_name(String da_name) {
		this.da_name = da_name;
	}
	public String getDa_date() {
		return da_date;
	}
	public void setDa_date(String da_date) {
		this.da_date = da_date;
	}
	public String getDa_hos() {
		return da_hos;
	}
	public void setDa_hos(String da_hos) {
		this.da_hos = da_hos;
	}
	public String getDa_dept() {
		return da_dept;
	}
	public void setDa_dept(String da_dept) {
		this.da_dept = da_dept;
	}
	/**
	 * The total is stored as given; nothing here adds up the item prices to produce it.
	 */
	public String getDa_sum() {
		return da_sum;
	}
	public void setDa_sum(String da_sum) {
		this.da_sum = da_sum;
	}
	/**
	 * Unlike the string fields, the item list starts as null, so callers get null until setAl1 has
	 * been called.
	 */
	public ArrayList<DocAdviceItem> getAl1() {
		return al1;
	}
	


	public void setAl1(ArrayList<DocAdviceItem> al1) {
		this.al1 = al1;
	}
}
