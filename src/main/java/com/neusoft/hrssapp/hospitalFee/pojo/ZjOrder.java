/*
 * Carries the values needed to request payment of an order: the local and social-insurance order
 * ids, hospital code, amount, visit serial number and validity, trade count, creation time, payer
 * phone and a security code. Every value is a string that defaults to empty, and no setter checks
 * or converts its input.
 */
package com.neusoft.hrssapp.hospitalFee.pojo;

/******************************************************************
 ** 封装申请支付订单所需要的信息  形成ZjOrder对象
 ******************************************************************/
public class ZjOrder {
	
	//此次缴费中心生成的订单号ID
	String payOrderId="";
	//社保生成的订单号
	String siPayOrderID="";
	//医院代码
	String AKC190="";
	//订单金额
	String AKC264="";
	//就诊流水号
	String AKC260="";
	//就诊有效期
	String AKC255="";
	//交易数量
	String AKC261="";
	//订单创建时间
	String akc087="";
	//付款手机号码
	String  PayPhone="";
	//付款订单安全校验码
	String payOrdersecurityCode="";
	/**
	 * The fields carry no access modifier, so classes in this package can also read and write them
	 * directly without these accessors.
	 */
	public String getPayOrderId() {
		return payOrderId;
	}
	public void setPayOrderId(String payOrderId) {
		this.payOrderId = payOrderId;
	}
	public String getSiPayOrderID() {
		return siPayOrderID;
	}
	public void setSiPayOrderID(String siPayOrderID) {
		this.siPayOrderID = siPayOrderID;
	}
	public String getAKC190() {
		return AKC190;
	}
	/**
	 * The parameter name differs in case from the field, so the plain assignment reaches the field
	 * without this.
	 */
	public void setAKC190(String aKC190) {
		AKC190 = aKC190;
	}
	public String getAKC264() {
		return AKC264;
	}
	public void setAKC264(String aKC264) {
		AKC264 = aKC264;
	}
	public String getAKC260() {
		return AKC260;
	}
	public void setAKC260(String aKC260) {
		AKC260 = aKC260;
	}
	public String getAKC255() {
		return AKC255;
	}
	public void setAKC255(String aKC255) {
		AKC255 = aKC255;
	}
	public String getAKC261() {
		return AKC261;
	}
	public void setAKC261(String aKC261) {
		AKC261 = aKC261;
	}
	public String getAkc087() {
		return akc087;
	}
	public void setAkc087(String akc087) {
		this.akc087 = akc087;
	}
	public String getPayPhone() {
		return PayPhone;
	}
	public void setPayPhone(String payPhone) {
		PayPhone = payPhone;
	}
	public String getPayOrdersecurityCode() {
		return payOrdersecurityCode;
	}
	public void setPayOrdersecurityCode(String payOrdersecurityCode) {
		this.payOrdersecurityCode = payOrdersecurityCode;
	}
}
