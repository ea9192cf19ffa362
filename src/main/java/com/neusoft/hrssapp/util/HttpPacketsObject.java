/*
 * Carries the header fields of a message exchanged with the server, for both the request being
 * packed and the reply being parsed. Each of the twenty-one String fields has one getter and one
 * setter that store and return the value as given. No constructor is declared, so every field
 * starts null until it is set. Nothing is validated, converted, copied or derived, so callers must
 * fill every header value the server expects before sending.
 */
package com.neusoft.hrssapp.util;

/**
 * 类功能描述：客户端与服务器通信时，打包请求报文和解析返回报文的模型类
 */
public class HttpPacketsObject {
	//http报文头部
	private String version;//服务版本
	/**
	 * CommonConstant.SRCSYSID holds a value labelled for this header.
	 */
	private String srcsysid;//请求源系统
	private String districtid;//地区ID
	private String userid;//用户ID
	private String serviceid;//接口服务
	private String invokedatetime;//请求时间
	private String batchno;//批次号
	/**
	 * Filled when a reply is parsed; statusmessage is its accompanying text.
	 */
	private String statuscode;//返回码
	private String statusmessage;//返回码描述
	private String srcsysauthtype;//源系统验签方式版本
	private String srcsystoken;//源系统验签内容
	private String userauthtype;//用户登录验证方式版本
	private String usertoken;//用户登录验证内容
	private String srcmsgid;// 源系统消息唯一标识
	private String desmsgid;// 目的系统消息唯一标识
	/**
	 * The flag is stored as text, not a boolean, so whatever value the peer uses passes through
	 * unchanged; the header ciphertext sits in encrypteddataHeader.
	 */
	private String headerencryptedflag;//报文头是否加密
	private String encrypteddataHeader;//请求密文头
	/**
	 * Like headerencryptedflag, kept as text; the body ciphertext sits in encrypteddataBody.
	 */
	private String bodyencryptedflag;//报文体是否加密
	private String encrypteddataBody;//请求密文体
	/**
	 * The key mode and secretkeyid are stored as plain text, and nothing in this class links them
	 * to the encrypted fields.
	 */
	private String encryptkeymode;//加密密钥方式
	private String secretkeyid;//对称密钥ID
	
	
	/**
	 * The accessors follow a different order from the fields; each pair reads and writes only its
	 * own field.
	 */
	public String getHeaderencryptedflag() {
		return headerencryptedflag;
	}
	public void setHeaderencryptedflag(String headerencryptedflag) {
		this.headerencryptedflag = headerencryptedflag;
	}
	/**
	 * @return the statusmessage
	 */
	public String getStatusmessage() {
		return statusmessage;
	}
	/**
	 * @param statusmessage the statusmessage to set
	 */
	public void setStatusmessage(String statusmessage) {
		this.statusmessage = statusmessage;
	}
	public String getDistrictid() {
		return districtid;
	}
	public void setDistrictid(String districtid) {
		this.districtid = districtid;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getSrcsysid() {
		return srcsysid;
	}
	public void setSrcsysid(String srcsysid) {
		this.srcsysid = srcsysid;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getServiceid() {
		return serviceid;
	}
	public void setServiceid(String serviceid) {
		this.serviceid = serviceid;
	}
	public String getInvokedatetime() {
		return invokedatetime;
	}
	public void setInvokedatetime(String invokedatetime) {
		this.invokedatetime = invokedatetime;
	}
	public String getEncryptkeymode() {
		return encryptkeymode;
	}
	public void setEncryptkeymode(String encryptkeymode) {
		this.encryptkeymode = encryptkeymode;
	}
	public String getBodyencryptedflag() {
		return bodyencryptedflag;
	}
	public void setBodyencryptedflag(String bodyencryptedflag) {
		this.bodyencryptedflag = bodyencryptedflag;
	}
	public String getStatuscode() {
		return statuscode;
	}
	public void setStatuscode(String statuscode) {
		this.statuscode = statuscode;
	}
	public String getSrcsysauthtype() {
		return srcsysauthtype;
	}
	public void setSrcsysauthtype(String srcsysauthtype) {
		this.srcsysauthtype = srcsysauthtype;
	}
	public String getSrcsystoken() {
		return srcsystoken;
	}
	public void setSrcsystoken(String srcsystoken) {
		this.srcsystoken = srcsystoken;
	}
	public String getUserauthtype() {
		return userauthtype;
	}
	public void setUserauthtype(String userauthtype) {
		this.userauthtype = userauthtype;
	}
	public String getUsertoken() {
		return usertoken;
	}
	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}
	public String getBatchno() {
		return batchno;
	}
	public void setBatchno(String batchno) {
		this.batchno = batchno;
	}
	public String getSrcmsgid() {
		return srcmsgid;
	}
	public void setSrcmsgid(String srcmsgid) {
		this.srcmsgid = srcmsgid;
	}
	public String getDesmsgid() {
		return desmsgid;
	}
	public void setDesmsgid(String desmsgid) {
		this.desmsgid = desmsgid;
	}
	public String getEncrypteddataHeader() {
		return encrypteddataHeader;
	}
	public void setEncrypteddataHeader(String encrypteddataHeader) {
		this.encrypteddataHeader = encrypteddataHeader;
	}
	public String getEncrypteddataBody() {
		return encrypteddataBody;
	}
	public void setEncrypteddataBody(String encrypteddataBody) {
		this.encrypteddataBody = encrypteddataBody;
	}
	public String getSecretkeyid() {
		return secretkeyid;
	}
	public void setSecretkeyid(String secretkeyid) {
		this.secretkeyid = secretkeyid;
	}
	
	
	
}
