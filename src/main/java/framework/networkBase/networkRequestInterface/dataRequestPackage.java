/*
 * Describes one HTTP request: target, method, parameters, timeout, the message-bus name that
 * receives results, and optional download or upload settings. Being Serializable lets it be put
 * into Bundles. checkParameter validates it before sending, and getMd5 hashes its fields into a
 * hex string that it stores in reqMd5 and returns; that string identifies the request in every
 * queue and map. dataRequestInterface writes reqSendTimestamp and isValidReq while the request is
 * pending.
 */
package framework.networkBase.networkRequestInterface;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class dataRequestPackage implements Serializable
{
	/**
	 * fields : serialVersionUID
	 */
	private static final long serialVersionUID = -4903107312403938616L;
	
	private String TAG = this.toString();
	public  boolean saveCookies = false;
	
	public String host;
	public String url;
    public String method;
    public HashMap<String, Object> reqParMap;
    /**
     * Seconds, compared against the whole seconds elapsed since reqSendTimestamp by the timeout
     * check.
     */
    public int    reqTimeout;
    
	//基本通信参数
	public String messageId;
	public Handler handlerNetInterface;
	
	//文件处理相关参数
	public boolean fileDownloadFlag;
	public String  fileName;
	public String  downloadFileDir;
	public String  downloadFilePath;
	
	public boolean fileUploadFlag;
	public String[]  filesUploadPath;
	
	//附加参数
	public int tag;
	public String tagString;
	public String reqMd5;
	public long   reqSendTimestamp;  //纬度单位为秒
	public boolean isValidReq;  //请求指针是否有效
	
	
	public  dataRequestPackage(String msgId)
	{
		saveCookies = false;
		host = "http://203.0.113.10";
		url = null;
		method = "GET";
		reqParMap = new HashMap<String, Object>();
		reqTimeout = 10;
		messageId = msgId;
		handlerNetInterface = null;
		
		fileDownloadFlag = false;
		fileName = null;
		downloadFileDir = Environment.getExternalStorageDirectory().getPath() + "/"; //目录
		downloadFilePath = null;
		
		fileUploadFlag = false;
		filesUploadPath = null;
		
		tag = -1;
		tagString = "";
	    reqMd5 = null;
	    reqSendTimestamp = 0;
	    isValidReq = true;
	   			
	}
	
    public void setParameter(String name, String value)
    {
    	reqParMap.put(name, value);
    }
    
    public void setTimestamp()
    {
    	reqSendTimestamp = System.currentTimeMillis()/1000;
    }
    
    /**
     * Stops at the first missing field, logs its message and returns false. A download also needs
     * fileName and downloadFileDir, and an upload needs filesUploadPath.
     */
    public boolean checkParameter()
    {
    	boolean rc = true;
    	
    	//参数检查
    	try 
    	{
			if(host == null)
			{
				throw new Exception("host 为空");
			}
			if(url == null)
			{
				throw new Exception("url 为空");
			}
			if(method == null)
			{
				throw new Exception("method 为空");
			}
			
			if(messageId == null)
			{
				throw new Exception("messageId 为空");
			}
			
			if(fileDownloadFlag)
			{
				if(fileName == null)
				{
					throw new Exception("fileName 为空");
				}
				if(downloadFileDir == null)
				{
					throw new Exception("downloadFileDir 为空");
				}
				if(downloadFileDir == null)
				{
					throw new Exception("downloadFileDir 为空");
				}
			}
			
			if(fileUploadFlag)
			{
				if(filesUploadPath == null)
				{
					throw new Exception("filesUploadPath 为空");
				}
			}				
		} 
    	catch (Exception e) 
    	{
			Log.d(TAG, e.getMessage());
    		rc = false; 			
		}  		    	   			
    	return rc;
    }
    
    public String getMd5()
    {
    	String result = null;
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	try 
    	{
			// Every field that shapes the request is written, so packages built the same way hash
			// alike. A non-serializable value in reqParMap raises NotSerializableException, and
			// the method then returns null.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(host);
			oos.writeObject(url);
			oos.writeObject(method);
			oos.writeObject(reqParMap);
			oos.write(reqTimeout);
			oos.writeObject(messageId);
			oos.writeBoolean(fileDownloadFlag);
			oos.writeObject(fileName);
			oos.writeObject(downloadFileDir);
			oos.writeObject(downloadFilePath);
			oos.writeBoolean(fileUploadFlag);
			oos.writeObject(filesUploadPath);
			oos.writeInt(tag);
			oos.writeObject(tagString);
			oos.writeLong(reqSendTimestamp);
			oos.writeBoolean(isValidReq);
			// close flushes the object stream's buffer into baos; hashing before that could miss
			// buffered bytes.
			oos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			Log.d("moa2", "对象序列化异常");
			return result;
		}//写入字节流
    	
        try 
        {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(baos.toByteArray());
			result = byte2hex(messageDigest.digest());
			// Side effect: reqMd5 is set here, and later code keys reqQueue and the pool's task
			// map by it.
			reqMd5 = result;
		} catch (NoSuchAlgorithmException e){
			e.printStackTrace();
		}
        
    	return result;
    }
    
    /**
     * Each byte is masked to 0–255 and written as two lowercase hex digits, padding single digits
     * with 0: 0x0A gives "0a" and -1 gives "ff". A 16-byte MD5 digest becomes 32 characters.
     */
    public String byte2hex(byte[] b) {
        String hs="";
        String stmp = "";
        for (int n=0;n<b.length;n++) {
            stmp = (Integer.toHexString(b[n] & 0XFF));
            if (stmp.length()==1)
                hs = hs + "0" + stmp;
            else
                hs = hs + stmp;
        }
        return hs;
    }
}
