package framework.networkBase.networkRequestInterface;

import android.os.Bundle;

/**
 * 
 *         
 * 网络接口，提供了和网络相关的四个应答消息。
 * 四个应答消息:
 *    1.  receivedResponse,从服务器接收到的切不是文件下载数据
 *    2.  dataRequestError, 服务器返回的错误码
 *    3.  downloadingFile,  下载文件的进度回调信息
 *    4.  uploadFile,       上传文件的进度回调信息
 */

public interface InetworkResponse {
	//receivedResponse
	public Boolean receivedResponse(Bundle receivedData,dataRequestPackage requestData);
	
	//dataRequestError
	public void dataRequestError(Bundle receivedData,dataRequestPackage requestData);
	
	//downloadingFile
	public void downloadingFile(Bundle receivedData,boolean isEnd,dataRequestPackage requestData);
	
	//uploadFile
	public void uploadFile(Bundle receivedData,boolean isEnd,dataRequestPackage requestData);
	
}
