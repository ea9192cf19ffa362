/*
 * Routes network requests from callers to the HTTP thread pool and turns HTTP-layer results into
 * messages posted on InternalMessageBus. sendRequest validates and hashes a dataRequestPackage and
 * records it in reqQueue unless an equal valid request is already there, then hands it to
 * httpHandlePoolManager. Results arrive on a looper thread, whose handler passes them through
 * dispatchRevedResponse and pushResponseToHandleQuery, which map HTTP codes to request-level ids
 * and remove finished entries. A one-second timer removes requests that were cancelled or ran past
 * their timeout and reports an error for each. reqQueue is shared by caller, timer and looper
 * threads and is touched only under lock.
 */
package framework.networkBase.networkRequestInterface;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.networkBase.NetworkMessageIdDefine;
import framework.networkBase.httpBase.httpHandlePoolManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

/**
 * dataRequestInterface
 * 
 * 模块描述：该类为网络事件接口类，负责将客户端发出来的网络请求转发给Http通信层模块处理，
 * 并接受处理结果，然后将处理结果发给相应的模块消息处理handler.
 * 该类设计成单件，对外只提供两个网络请求接口：
 *                                    1.发起网络请求(sendRequest),
 *                                    2.取消网络请求(cancenRequest).
 * 该类具体功能介绍如下：
 *                   初始化接口(initInterface)
 *                   1.启动超时检查任务(启动1个时间精度为1s的定时器定时执行超时检查任务)
 *                   请求检查(sendRequest)
 *                     1.如果参数错误的提示上层.
 *                     2.如果是合法的请求,检查队列中是否存在和本次相同的请求：
 *                     3.如果已经存在相同的请求则直接丢弃.
 *                     4.请求放入请求队列中(sendRequest)
 *                   取消请求(cancenRequest)
 *                     1.如果找到待取消的请求则修改此请求为invalid
 *                     2.如果可以找到请求且已经发起请求,则忽略此请求,当请求响应返回的时候直接丢弃
 *                   超时检查(timer线程)
 *                     1.循环检查所有请求是否超时或被取消,如果是则运行对应的handle进行处理
 *                   处理response(netWorkInterfaceMessage线程)
 *                     1.循环获得response状态
 *                     2.如果错误则通知错误信息
 *                     3.如果成功则进行后续处理
 *                      (1):如果是文件下载类传递进度消息,文件下载结束之后移出此接口,
 *                      (2):如果是数据请求类,先检查那此类请求是否已经取消,如果取消丢弃,
 *                           如果没有取消则传递响应给相应处理函数,数据请求处理完毕后移除此接口
 *                      
 *                           
 * 设计过程中注意的问题：
 *                   1.需要详细定义网络接口的响应数据消息。
 *                   2.网络请求接口空间集合的存取需要加锁
 *                   3.网络处理时间设置
 *                   4.详细定义空间结构数据包括(请求空间和响应空间需要)
 *
 */

public class dataRequestInterface
{
	 private ReentrantLock 	lock;
	 private Timer 			timer = null;
	 private RequestTimeoutCheckTask timerTask = null;
	 private String TAG = this.toString();
	 public  static int MESSASE__REQUEST_TIMEOUT;
	
	 private httpHandlePoolManager httpHandlePoolManager;
	 private HttpHandleObjectMessageThread messageReceiveThread;
	 /**
	  * Keyed by the request's MD5 hex string; an entry lives from acceptance until it finishes,
	  * times out, or is found cancelled.
	  */
	 private HashMap<String, dataRequestPackage> reqQueue;
	 private static volatile dataRequestInterface reqInterface = null;
	
	//*******************************初始化实现单件*************************************//
	public static dataRequestInterface getInstance()
	{
		if(reqInterface == null)
		{
			synchronized (dataRequestInterface.class) 
			{
				if(reqInterface == null)
				{
					// The instance is fully initialized before it is assigned to the volatile
					// field, so a thread that sees it non-null outside the lock gets a running
					// timer and message thread.
					dataRequestInterface instance = new dataRequestInterface();
					instance.initInterface();
					reqInterface = instance;
				}
			}
		}
		
		return reqInterface;
	}
	
	private dataRequestInterface()
	{
		
	}
	
	/**
	 * 
	 * private void initInterface()
	 * 
	 * 内部方法，包括以下功能
	 *                   1.初始化请求列表
	 *                   2.初始化http通信接口
	 *                   3.初始化请求取消定时器
	 *                   4.初始化注册接口
	 *                   
	 */
	private void initInterface()
	{
		//初始化网络接口锁和请求队列
		lock = new ReentrantLock();
		reqQueue = new HashMap<String, dataRequestPackage>();
		
		//初始化http请求队列
		httpHandlePoolManager = new httpHandlePoolManager();
		
		//启动超时处理 	
		timer = new Timer(true);
		timerTask = new RequestTimeoutCheckTask();
		// Daemon timer, so it does not keep the process alive; first check after 100 ms, then
		// every 1000 ms.
		timer.schedule(timerTask, 100, 1000);
		
		//启动消息读取线程
		messageReceiveThread = new HttpHandleObjectMessageThread();
		// The thread must be started before the await below, because only its run method counts
		// down the latch.
		messageReceiveThread.start();
		

		//等待消息读取线程创建handler
		try
		{
		      // sendRequest reads messageReceiveThread.handler, which is assigned only after
		      // Looper.prepare. Wait until the thread has done that.
		      messageReceiveThread.handlerReady.await();
	    }
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	//********************************请求发送************************************//
	public boolean sendRequest(dataRequestPackage reqPackage)
	{
		boolean rc = false;
		
		if (!reqPackage.checkParameter())
		{
			Log.d(TAG, "请求参数有错误");
			return false;
		}
		
		// repeatRequestCheck also computes reqMd5 and enters the request into reqQueue, so it must
		// run before addRequestTask, which keys its own task map by reqMd5.
		if(!repeatRequestCheck(reqPackage))//查询是否有重复请求
		{
			//添加net接口处理消息Handler
			reqPackage.handlerNetInterface = messageReceiveThread.handler; 
			httpHandlePoolManager.addRequestTask(reqPackage);
			rc = true;
		}
		else
		{
			Log.d(TAG, "相同的请求已经存在,请等待响应");
			rc = false;
		}
		
		return rc;
	}
	
	
    //********************************请求取消************************************//
	public boolean cancenRequest(String reqMd5)
	{
		boolean rc = false;
		if (reqMd5 != null)
		{
			lock.lock();
			Iterator<Map.Entry<String, dataRequestPackage>> iter =  reqQueue.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry<String, dataRequestPackage> entry = iter.next();
				String key = entry.getKey();
				dataRequestPackage rPackage = entry.getValue();
				// Cancelling only clears isValidReq; the entry stays in reqQueue until the timer's
				// next pass or the next response for it removes it and posts
				// REQUESR_RESPONSE_ERROR. Every entry visited before a match logs the "destroyed"
				// message.
				if(rPackage.reqMd5.equals(reqMd5) && key.equals(reqMd5))
				{
					Log.d(TAG, "请求:" + reqMd5 + "取消成功");
					rPackage.isValidReq = false;
					break;
				}
				else
					Log.d(TAG, "请求:" + reqMd5 + "已经销毁");
			
			}
			lock.unlock();
		}
		
		return rc;
	}
	
	/**
	 * Returns true only when reqQueue already holds a still-valid request with the same MD5;
	 * otherwise it stamps the send time and stores this package, replacing any cancelled entry
	 * under that key. Example: sending the same GET twice within its timeout returns true the
	 * second time, but after cancenRequest on the first, the second is accepted.
	 */
	private boolean repeatRequestCheck(dataRequestPackage reqPackage)
	{
		boolean rc = false;
		
		String md5 = reqPackage.getMd5();
		// A null hash, from a serialization or digest failure, skips both the check and the queue
		// and is reported as not a duplicate.
		if (md5 != null)
		{
			lock.lock();
			Iterator<Map.Entry<String, dataRequestPackage>> iter =  reqQueue.entrySet().iterator();
			while(iter.hasNext())
			{
				Map.Entry<String, dataRequestPackage> entry = iter.next();
				String key = entry.getKey();
				dataRequestPackage rPackage = entry.getValue();
				if(rPackage.reqMd5.equals(md5))
				{
					if(key.equals(md5) && rPackage.isValidReq)
					{
						rc = true;
						break;
					}
				}				
			}
			
			if(!rc)
			{
				// This runs after getMd5, so a freshly built package is hashed with its initial
				// reqSendTimestamp of 0, and two identically built requests hash alike.
				reqPackage.setTimestamp();
				reqQueue.put(md5, reqPackage);
			}
			
			lock.unlock();
		}
		return rc;
	}

	//********************************超时检查************************************//
	private class RequestTimeoutCheckTask extends TimerTask
	{
		/**
		 * Handles at most one request per tick: removing from reqQueue while the iterator is live
		 * and then continuing would throw ConcurrentModificationException, so each branch breaks
		 * right after its remove. Any further expired or cancelled entries wait for later ticks.
		 */
		@Override
		public void run() 
		{
			// tryLock makes a busy lock skip this tick instead of stalling the timer thread.
			if(lock.tryLock())
			{
				//统计当前秒数
				long currentSec = System.currentTimeMillis()/1000;
				
				Iterator<Map.Entry<String, dataRequestPackage>> iter =  reqQueue.entrySet().iterator();
				while(iter.hasNext())
				{
					Map.Entry<String, dataRequestPackage> entry = iter.next();
					String key = entry.getKey();
					dataRequestPackage rPackage = entry.getValue();

					
					if(!rPackage.isValidReq) //请求被取消
					{
						reqQueue.remove(rPackage.reqMd5);
						Log.d(TAG, "请求:" + rPackage.reqMd5 + "被取消");
						dataResponsePackage response = new dataResponsePackage();
						response.errorMessage = new String("请求被取消,可能原因是超时或网络错误.");
						sendResponseMessage(NetworkMessageIdDefine.REQUESR_RESPONSE_ERROR, rPackage, response);
						break;
					}
					// Both values are whole seconds. Example: a request stamped at second 100 with
					// reqTimeout 10 is still kept at second 110 (10 is not > 10) and expires at
					// the check that sees second 111.
					if((currentSec - rPackage.reqSendTimestamp) > rPackage.reqTimeout) //如果请求超时
					{
						reqQueue.remove(key);
						Log.d(TAG, "请求:" + rPackage.reqMd5 + "超时");
						dataResponsePackage response = new dataResponsePackage();
						response.errorMessage = new String("请求超时,请检查网络.");
						sendResponseMessage(NetworkMessageIdDefine.REQUESR_RESPONSE_ERROR, rPackage, response);
						break;
					}
				}
				
				lock.unlock();
			}

		}
	}
	
	//********************************响应处理线程************************************//
	public class HttpHandleObjectMessageThread extends Thread
	{
		/**
		 * volatile so the thread blocked in initInterface, and later callers of sendRequest, see
		 * the handler this thread assigns.
		 */
		public volatile HttpHandleObjectMessageHandler handler;
		private final CountDownLatch handlerReady = new CountDownLatch(1);
		@Override
		public void run()
		{
			// Looper.prepare must come before the Handler is built, because the Handler binds to
			// this thread's looper; the latch is counted down only after handler is set.
			Looper.prepare();
			handler = new HttpHandleObjectMessageHandler(dataRequestInterface.this);
			handlerReady.countDown();
			// loop() blocks for the life of the thread, dispatching each queued message to
			// handler.
			Looper.loop();
		} 
	}
	
	/**
	 * Static, and holding the interface only through a WeakReference, so the handler keeps no
	 * strong reference to dataRequestInterface.
	 */
	public static class HttpHandleObjectMessageHandler extends Handler
	{
		//把dataRequestInterface的实例通过弱引用传递进来，
		//这个地方声明为private没有关系，因为内部类依然可以通过外部类的引用对他调用
		private final WeakReference<dataRequestInterface> reqInterface;

		/**
		 * HttpHandleObjectMessageHandler.java
		 *          构造
		 * @param reqInterfaceObj
		 */
		HttpHandleObjectMessageHandler(dataRequestInterface reqInterfaceObj)
		{
			//把dataRequestInterface的实例通过弱引用传递进来
			reqInterface = new WeakReference<dataRequestInterface>(reqInterfaceObj);
		}

		@Override
		public void handleMessage(Message message)
		{ 
			//取出
			dataRequestInterface service = reqInterface.get();

			// If the referent has been collected, the message is dropped.
			if(service != null)
			{
			    Bundle data = message.getData();
			    // Only messages carrying a dataResponsePackage under this key are dispatched; any
			    // other message is ignored.
			    dataResponsePackage responsePackage = (dataResponsePackage)data.getSerializable("dataResponsePackage");
			    if (responsePackage != null)
			    {
			    	dataRequestInterface.reqInterface.dispatchRevedResponse(responsePackage);
			    }
			}
		}
	}
	
	/**
	 * Error codes 0, 1, 10 and 11 only mark the request cancelled, so the caller learns of the
	 * failure from the timer's next pass. Progress and completion codes 2, 3, 13 and 16 go to
	 * pushResponseToHandleQuery, and any other code is dropped.
	 */
	private void dispatchRevedResponse(dataResponsePackage response)
	{
		if (response == null)
		{
			return;
		}
		String reqMd5 = response.reqMd5;
		
		switch(response.errorCode)
		{
			case NetworkMessageIdDefine.HTTP_RESPONSE_OTHER:
			case NetworkMessageIdDefine.HTTP_RESPONSE_ERROR:
			{
				Log.d(TAG, response.errorMessage);
				cancenRequest(reqMd5);  //取消请求
				break;
			}
			case NetworkMessageIdDefine.HTTP_RESPONSE_RECEIVING:
			{
				pushResponseToHandleQuery(response);
				break;
			}
			case NetworkMessageIdDefine.HTTP_RESPONSE_RECEIVE_END:
			{
				pushResponseToHandleQuery(response);
				break;
			}
			case NetworkMessageIdDefine.HTTP_UPLOAD_FILE_OTHER:
			case NetworkMessageIdDefine.HTTP_UPLOAD_FILE_ERROR:
			{
				Log.d(TAG, response.errorMessage);
				cancenRequest(reqMd5);  //取消请求
				break;
			}
			case NetworkMessageIdDefine.HTTP_UPLOAD_FILE_UPLOAD_END:
			{
				pushResponseToHandleQuery(response);
				break;
			}
			case NetworkMessageIdDefine.HTTP_UPLOAD_FILE_UPLOADING:
			{
				pushResponseToHandleQuery(response);
				break;
			}
			default:
			{				
				break;
			}
			
		}
		
	}
	
	/**
	 * Runs under lock so that lookup, removal and posting see a consistent reqQueue. Example:
	 * errorCode 3 with fileDownloadFlag false removes the entry and posts
	 * REQUEST_RESPONSE_NORMAL_END carrying revedData; with the flag true it posts
	 * REQUEST_RESPONSE_FILE_DOWNLOAD_END instead.
	 */
	private void pushResponseToHandleQuery(dataResponsePackage response)
	{
		String reqMd5 = response.reqMd5;
		lock.lock();
		
		dataRequestPackage requestPackage = reqQueue.get(reqMd5);
		
		if(requestPackage != null)
		{
			if(requestPackage.isValidReq) //请求有效
			{
				switch(response.errorCode)
				{
					case NetworkMessageIdDefine.HTTP_RESPONSE_OTHER:
					case NetworkMessageIdDefine.HTTP_RESPONSE_ERROR:
					{
					    sendResponseMessage(NetworkMessageIdDefine.REQUESR_RESPONSE_ERROR, requestPackage, response);
						break;
					}
					case NetworkMessageIdDefine.HTTP_RESPONSE_RECEIVING:
					{
						// Progress of a non-file response is not forwarded.
						if(response.fileDownloadFlag)
						{
							sendResponseMessage(NetworkMessageIdDefine.REQUEST_RESPONSE_FILE_DOWNLOADING, requestPackage, response);
						}
						break;
					}
					case NetworkMessageIdDefine.HTTP_RESPONSE_RECEIVE_END:
					{
						// Removing the entry before posting keeps the timer from later reporting a
						// finished request as timed out.
						reqQueue.remove(reqMd5);     /***请求成功接受完毕***/
						if(response.fileDownloadFlag)
						{
							sendResponseMessage(NetworkMessageIdDefine.REQUEST_RESPONSE_FILE_DOWNLOAD_END, requestPackage, response);
						}
						else
						{
							sendResponseMessage(NetworkMessageIdDefine.REQUEST_RESPONSE_NORMAL_END, requestPackage, response);
						}
						break;
					}
					case NetworkMessageIdDefine.HTTP_UPLOAD_FILE_OTHER:
					case NetworkMessageIdDefine.HTTP_UPLOAD_FILE_ERROR:
					{
					    sendResponseMessage(NetworkMessageIdDefine.REQUESR_RESPONSE_ERROR, requestPackage, response);
						break;
					}
					case NetworkMessageIdDefine.HTTP_UPLOAD_FILE_UPLOAD_END:
					{
						// The entry is removed even when fileUploadFlg is false, in which case
						// nothing is posted.
						reqQueue.remove(reqMd5);     /***请求上传成功完毕***/
						if(response.fileUploadFlg)
						{
							sendResponseMessage(NetworkMessageIdDefine.REQUEST_RESPONSE_FILE_UPLOAD_END, requestPackage, response);
						}
						
						break;
					}
					case NetworkMessageIdDefine.HTTP_UPLOAD_FILE_UPLOADING:
					{
						if(response.fileUploadFlg)
						{
							sendResponseMessage(NetworkMessageIdDefine.REQUEST_RESPONSE_FILE_UPLOADING, requestPackage, response);
						}
						
						break;
					}
					default:
					{
						break;
					}
				}
			}
			else   //请求已经被取消
			{
				// A cancelled request that still gets responses is removed, its HTTP task is asked
				// to cancel, and the caller receives REQUESR_RESPONSE_ERROR with this response's
				// errorMessage.
				reqQueue.remove(reqMd5);
				// cancelTask only tryLocks the pool's lock, so this call never waits while lock is
				// held here; it returns false and does nothing if that lock is busy.
				httpHandlePoolManager.cancelTask(reqMd5);
				sendResponseMessage(NetworkMessageIdDefine.REQUESR_RESPONSE_ERROR, requestPackage, response);
			}
		}
		else
		{
			// No entry means the request already finished, timed out or was replaced, so the
			// matching HTTP task is asked to cancel.
			Log.d("moa2", "接收到的响应报无对应请求,直接丢弃:" + reqMd5);
			httpHandlePoolManager.cancelTask(reqMd5);/***增加取消http连接***/
		}
	
		lock.unlock();
	}
	/**
	 * Builds the Bundle that subscribers receive: payload keys chosen by msgId, plus msgId, the
	 * request itself under "dataRequestPackage", and sender 1001 (MSG_SENDER_NETWORK). It is
	 * posted on InternalMessageBus under request.messageId, and nothing is delivered when
	 * messageId is null.
	 */
	private void sendResponseMessage(int msgId, dataRequestPackage request, dataResponsePackage response)
	{
        Bundle bundle = new Bundle();
		
        switch(msgId)
        {
            case NetworkMessageIdDefine.REQUESR_RESPONSE_ERROR://网络错误，直接抛给UI
            {
            	bundle.putString("errorMessage", response.errorMessage);
            	break;
            }
            case NetworkMessageIdDefine.REQUEST_RESPONSE_NORMAL_END:
            {
            	bundle.putByteArray("revedData", response.revedData);
            	break;
            }
            case NetworkMessageIdDefine.REQUEST_RESPONSE_FILE_DOWNLOADING:
            {
            	bundle.putString("fileName", response.fileName);
            	bundle.putLong("fileSize", response.fileSize);
            	bundle.putDouble("fileHandleProgress",response.fileHandleProgress);
            	break;
            }
            case NetworkMessageIdDefine.REQUEST_RESPONSE_FILE_DOWNLOAD_END:
            {
            	bundle.putString("filePath", response.downloadFilePath);
            	bundle.putLong("fileSize", response.fileSize);
            	break;
            }
            case NetworkMessageIdDefine.REQUEST_RESPONSE_FILE_UPLOADING:
            {
            	bundle.putLong("fileSize", response.fileSize);
            	bundle.putDouble("fileHandleProgress", response.fileHandleProgress);
            	break;
            }
            case NetworkMessageIdDefine.REQUEST_RESPONSE_FILE_UPLOAD_END:
            {           	
            	bundle.putByteArray("revedData", response.revedData);
            	bundle.putLong("fileSize", response.fileSize);
            	bundle.putDouble("fileHandleProgress", response.fileHandleProgress);
            	break;
            }  
            default:
            {
            	break;
            }
            
        }
        
		bundle.putInt("msgId", msgId);
		bundle.putSerializable("dataRequestPackage", request);
		bundle.putInt("sender", NetworkMessageIdDefine.MSG_SENDER_NETWORK);
		if(request.messageId != null)
		{
			//构造消息体
			MessageBundle msgBundle= new MessageBundle();
			msgBundle.name = request.messageId;//根据target的name查找想要recevier的该消息的handler。
			msgBundle.bundle = bundle;
			
			InternalMessageBus.getInstance().postMessage(msgBundle);
		}
		else
		{
			Log.d(TAG,"网络请求包中的messageId为null");
		}
		
	}
}
