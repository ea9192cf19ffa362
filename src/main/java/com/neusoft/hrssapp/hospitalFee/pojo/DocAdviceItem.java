/*
 * Plain holder for one item under a doctor's advice sheet: an id, a name, a price and a count, all
 * kept as strings with no parsing or checks.
 */
package com.neusoft.hrssapp.hospitalFee.pojo;

/*****************************************************************
 ** 医嘱单下的医嘱项目信息
 *****************************************************************/
public class DocAdviceItem {
	
	//医嘱项目单号
	private String dai_id="";
	//医嘱单价格
	private String dai_price="";
	//医嘱单数量
	private String dai_count="";
	//医嘱项目名称
	private String dai_name="";
	
	/**
	 * Each field starts as an empty string, so a getter returns null only after its setter was
	 * given null.
	 */
	public String getDai_id() {
		return dai_id;
	}
	public void setDai_id(String dai_id) {
		this.dai_id = dai_id;
	}
	public String getDai_name() {
		return dai_name;
	}
	public void setDai_name(String dai_name) {
		this.dai_name = dai_name;
	}
	public String getDai_price() {
		return dai_price;
	}
	public void setDai_price(String dai_price) {
		this.dai_price = dai_price;
	}
	public String getDai_count() {
		return dai_count;
	}
	public void setDai_count(String dai_count) {
		this.dai_count = dai_count;
	}
}
