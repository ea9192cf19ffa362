package com.neusoft.hrssapp.registration;

/** 
 * @Description 支付密码输入完毕监听接口
 * @file OnPasswordInputFinish.java 
 */
 
public interface OnPasswordInputFinish {

	/**
	 * Called once the payment password has been fully entered.
	 */
	public void inputFinish();

}
