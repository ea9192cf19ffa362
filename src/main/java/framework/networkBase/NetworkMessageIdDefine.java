/*
 * Integer codes shared by the networking classes: the sender id stamped on outgoing messages,
 * low-level HTTP result codes in dataResponsePackage.errorCode (0–3 for responses and downloads,
 * 10–16 for uploads), and request-level message ids that subscribers receive in the Bundle's
 * msgId.
 */
package framework.networkBase;

/*
  errorCode含义:
  0：表示未知错误(socket和http模块的错误类型为:0,1）
  1：表示网络错误（socket和http模块）(socket和http模块的错误类型为:0,1）
  2：表示数据正在加载(下载文件进度)
  3: 表示数据加载完毕
  10:表示上传文件未知错误
  11:表示上传文件网络错误
  13:表示上传数据正在处理
  16:表示上传完毕
 */

public class NetworkMessageIdDefine {
	
	private static final int MSG_SENDER_BEGIN = 1000;
	
    public static final int MSG_SENDER_NETWORK = MSG_SENDER_BEGIN + 1;  //网络数据请求发送消息
    
	
	public static final int HTTP_RESPONSE_OTHER    = 0;
	public static final int HTTP_RESPONSE_ERROR    = 1;
	public static final int HTTP_RESPONSE_RECEIVING= 2;
	public static final int HTTP_RESPONSE_RECEIVE_END = 3;
	
	public static final int HTTP_UPLOAD_FILE_OTHER = 10;
	public static final int HTTP_UPLOAD_FILE_ERROR = 11;
	public static final int HTTP_UPLOAD_FILE_UPLOADING = 13;
	public static final int HTTP_UPLOAD_FILE_UPLOAD_END = 16;
	
	/**
	 * dataRequestInterface maps the HTTP codes above to these ids; for example, code 3 becomes 100
	 * for a plain request or 111 when fileDownloadFlag is set, and code 13 becomes 200.
	 */
	public static final int REQUEST_RESPONSE_NORMAL_END = 100;
	public static final int REQUESR_RESPONSE_ERROR      = 90;
	public static final int REQUEST_RESPONSE_FILE_DOWNLOADING = 110;
	public static final int REQUEST_RESPONSE_FILE_DOWNLOAD_END = 111;
	
	public static final int REQUEST_RESPONSE_FILE_UPLOADING = 200;
	public static final int REQUEST_RESPONSE_FILE_UPLOAD_END = 201;
	
}
