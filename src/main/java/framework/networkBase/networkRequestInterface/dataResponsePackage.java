/*
 * Carries one HTTP-layer result back to dataRequestInterface, which switches on errorCode and
 * copies the fields that code needs into the outgoing Bundle. errorCode starts at 1
 * (HTTP_RESPONSE_ERROR), so a package left unset is treated as a network error.
 */
package framework.networkBase.networkRequestInterface;

import android.os.Handler;

import java.io.Serializable;

/**
 * 
 * 数据响应类,该类为http模块和网络接口分发数据类
 *
 */

public class dataResponsePackage implements Serializable
{
	
	/**
	 * fields : serialVersionUID
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	//基本信息
	public dataRequestPackage requestPackage = null;
	public boolean issucceed = false;
	public String reqMd5 = null;
	public Handler handlerNetInterface = null; 
	public int errorCode = 1;
	public String errorMessage = null;
	public byte[] revedData = null;
	//文件处理相关信息
	public boolean fileDownloadFlag = false;
	public boolean fileUploadFlg = false;
	public long  fileSize = 0;
	public String fileName = null;
	public double fileHandleProgress = 0;
	public String downloadFilePath = null;
	
		
}
