/*
 * Runs each request as an httpHandleObject on a thread pool and keeps a map from request
 * identifier to handle, so a running request can be cancelled by identifier. addRequestTask
 * registers and submits the task, the executor's afterExecute hook removes the entry when the task
 * ends, and cancelTask cancels and removes it. The map is a plain HashMap, so every access takes
 * lock.
 */
package framework.networkBase.httpBase;

import framework.networkBase.networkRequestInterface.dataRequestPackage;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * 
 * 该类为http通信模块处理,线程管理池类，并对外提供了添加http处理请求的接口
 * http处理请求是基于Runable接口的httpHandleObject类
 * 
 */

public class httpHandlePoolManager {
	private ThreadPoolExecutor threadPoolExecutor;
	private BlockingQueue<Runnable> blockingQueue;
	private HashMap<String,httpHandleObject> taskQueue;
	private ReentrantLock lock;
	
	/**
	 * 
	 *public class ThreadPoolExecutorExtention extends ThreadPoolExecutor
	 *此类用来扩展ThreadPoolExecutor,任务执行完毕后将其从任务队列中移除
	 */
	public class ThreadPoolExecutorExtention extends ThreadPoolExecutor{

		public ThreadPoolExecutorExtention(int corePoolSize,
				int maximumPoolSize, long keepAliveTime, TimeUnit unit,
				BlockingQueue<Runnable> workQueue) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
			
		}
		@Override
		public void beforeExecute(Thread t,Runnable r) {
			
			super.beforeExecute(t, r);
		}
		
		@Override
		public void afterExecute(Runnable r,Throwable t){
			// The cast holds because addRequestTask submits only httpHandleObject instances; the
			// entry is removed only if getIdentifier() equals the reqMd5 key used when it was
			// added.
			lock.lock();
			httpHandleObject runtaskObj = (httpHandleObject)r;
			String reqMd5 = runtaskObj.getIdentifier();
			
			taskQueue.remove(reqMd5);
			lock.unlock();
            super.afterExecute(r, t);
		}
	}
	
	public httpHandlePoolManager()
	{
		// Example: 4 processors give 10 core threads and a maximum of 20; extra threads are only
		// created when the queue is full, which an unbounded LinkedBlockingQueue never is.
		int coreThreadSize = Runtime.getRuntime().availableProcessors() * 2 + 2;
		lock = new ReentrantLock();
		
		blockingQueue = new LinkedBlockingQueue<Runnable>();
		threadPoolExecutor	= new ThreadPoolExecutorExtention(coreThreadSize, coreThreadSize * 2, 30,TimeUnit.SECONDS,blockingQueue);
		taskQueue = new HashMap<String,httpHandleObject>();
	}

	public void addRequestTask(dataRequestPackage dataReq)
	{
		httpHandleObject httpHanle = new httpHandleObject(dataReq);
		lock.lock();
		try {
			// put precedes execute under lock, so afterExecute cannot remove the entry before it
			// exists; a second request with the same reqMd5 replaces the earlier handle.
			taskQueue.put(dataReq.reqMd5, httpHanle);
			threadPoolExecutor.execute(httpHanle);
		} finally {
			lock.unlock();
		}
	}
	
	public boolean cancelTask(String identifier)
	{
		boolean rc = false;
		// Returns false without waiting when another thread holds lock, and also when the
		// identifier is not in the map.
		if(lock.tryLock())
		{
			httpHandleObject httpHanle = taskQueue.get(identifier);
			if(httpHanle != null)
			{
				httpHanle.cancelHttpOp();
				taskQueue.remove(identifier);
				rc = true;
			}
			lock.unlock();
		}
		return rc;
	}
}
