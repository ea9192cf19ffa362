/*
 * Delivers named messages asynchronously to registered listeners through one shared instance.
 * setListener files a listener under a message name in a map; postMessage wraps the message in a
 * task on a thread pool, and that task calls messageHandler on each listener registered under the
 * name. Registration, removal and dispatch all hold the one ReentrantLock while touching the map,
 * so handlers run one at a time even though the pool has several threads. Names, listener objects
 * and callbacks are held weakly, and entries whose referents are gone are pruned during dispatch
 * and removal.
 */
package framework.messageCenter;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

//消息总线
public class InternalMessageBus {

	// 当前消息管理器单例对象。
	private static volatile InternalMessageBus messageCenterObj = null;
	
	/**
	 * Taken from the default Object.toString(), so log lines carry the class name and hash code.
	 */
	private  String TAG = toString();
	
	/**
	 * Handlers are called while this is held; a handler that registers or removes listeners
	 * re-enters it on the same thread, while other dispatch tasks wait.
	 */
	private ReentrantLock lock = null;
	
	// 保存当前消息管理器关联的所有消息名称以及关联的监听列表。
	// MessageBuffer saves all modules is who had bean relationed with it.
	private Map< String, ArrayList< messageListenningInfBundle > > messageListenerMap = null;
	
	// 当前消息总线工作线程池。
	// message center work thread.
	private int threadPoolSize = 4;
	/**
	 * Seconds that threads above the core count may stay idle.
	 */
	private int threadKeepAlive = 30;
	private ThreadPoolExecutor threadPoolExecutor;
	private BlockingQueue<Runnable> blockingQueue;
	
	
	
	// message observer object class.
	// msgObserver internal class, saving msgObserver handler object and msgName.
	private class messageListenningInfBundle {
		
		// 接收消息的消息名称。
		private WeakReference<String> messageName = null;
		
		// 消息监听对象.
		private WeakReference<Object> object = null;
		
		// 消息监听回调接口实现对象。
		private WeakReference<ImessageCallback> msgCallbackInterface = null;
		
		
		/**
		 * Each reference is weak, so a registration does not keep the listener object or callback
		 * alive; once either is collected, the next dispatch drops the entry.
		 */
		public messageListenningInfBundle ( String messageName , Object object , ImessageCallback msgCallbackInterface ) {
			this.messageName = new WeakReference<String>( messageName );
			this.object = new WeakReference<Object>( object );
			this.msgCallbackInterface = new WeakReference<ImessageCallback>( msgCallbackInterface );
		}

	}
	
	// message call back thread class.
	private class messageCallbackThread implements Runnable {
		
		// 消息管理中心需要执行的消息对象。
		private MessageBundle msgObj = null;
		private WeakReference<ReentrantLock> lock = null;
		// msgObserverQue MsgName对应的接收消息处理者队列。
		private WeakReference< Map< String, ArrayList< messageListenningInfBundle > > > observerQueMap = null;
		
		/**
		 * run() does nothing if the weakly held lock has already been collected.
		 */
		public messageCallbackThread ( MessageBundle msgObj ,
					ReentrantLock lock ,
					Map< String, ArrayList< messageListenningInfBundle > > observerQueMap ) {
			this.msgObj = msgObj;
			this.lock = new WeakReference<ReentrantLock>( lock );
			this.observerQueMap = new WeakReference<Map<String,ArrayList<messageListenningInfBundle>>>( observerQueMap );
		}
		
		@Override
		public void run() {
				ReentrantLock localLock = this.lock.get();
				if ( localLock != null ) {
					
					// Waits for registration or another dispatch to release the lock, so no
					// message is dropped.
					localLock.lock();
					try {
						if ( msgObj != null ) {
							// 找到该消息队列，并执行该消息队列中的执行回调。
							// 获取该消息名称。
							String msgName = msgObj.name;
							Map< String, ArrayList< messageListenningInfBundle > > ob = this.observerQueMap.get ();
							// A name with no registrations is skipped; the message is not kept for
							// listeners that register later.
							if ( ob != null && ob.containsKey( msgName ) ) {
								ArrayList< messageListenningInfBundle > listenerList = ob.get( msgName );
								if ( listenerList != null ) {
									Iterator< messageListenningInfBundle > it = listenerList.iterator();
									while ( it.hasNext() ) {
										messageListenningInfBundle o = it.next();
										// An entry is called only if its own name still matches
										// and both listener object and callback are still
										// reachable; otherwise it is removed through the iterator
										// so the loop can continue.
										if ( msgName.equals( o.messageName.get() ) ) {
											
											Object targetObj = o.object.get();
											if ( targetObj != null ) {
												ImessageCallback imo = o.msgCallbackInterface.get();
												if ( imo != null ) {
													// Runs on a pool thread with the lock held, so a
													// slow handler delays every other queued message.
													imo.messageHandler( msgObj );
												} else {
													it.remove();
												}
											} else {
												it.remove();
											}
										} else {
											// 监听信息中的消息名已被回收或与当前消息名不对应，将其从监听列表移除
											Log.d( TAG , "消息监听信息包装对象已经被回收,将从监听列表移除" );
											it.remove();
										}
									}

								}

							}
						}
					} finally {
						localLock.unlock();
					}
					
				}
		}
		
	}
	
	// thread pool executor extension class.
	private class ThreadPoolExecutorExtention extends ThreadPoolExecutor {
		
		/**
		 * Both hooks only call the superclass, so this behaves like a plain ThreadPoolExecutor.
		 */
		public ThreadPoolExecutorExtention(int corePoolSize,
				int maximumPoolSize, long keepAliveTime, TimeUnit unit,
				BlockingQueue<Runnable> workQueue) {
			super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
		}
		
		@Override
		public void beforeExecute (Thread t, Runnable r) {
			super.beforeExecute(t, r);
		}
		
		@Override
		public void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
		}
	}

	/**
	 * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor queues tasks instead of adding
	 * threads past the core size, so at most four threads run and the maximum of eight is not
	 * reached.
	 */
	private InternalMessageBus() {
		lock = new ReentrantLock();
		messageListenerMap = new HashMap< String, ArrayList< messageListenningInfBundle > >();
		// init blockingQueue
		blockingQueue = new LinkedBlockingQueue< Runnable >();
		
		// init threadPool
		threadPoolExecutor = new ThreadPoolExecutorExtention(
				threadPoolSize,
				threadPoolSize * 2, 
				threadKeepAlive, 
				TimeUnit.SECONDS, 
				blockingQueue );
	}
	
	/**
	 * Double-checked locking; the volatile field makes the built instance visible to threads that
	 * skip the synchronized block.
	 */
	public static InternalMessageBus getInstance () {
		if ( messageCenterObj == null ) {
			synchronized ( InternalMessageBus.class ) {
				if ( messageCenterObj == null ) {
					messageCenterObj = new InternalMessageBus ();
				}
			}
		}
		return messageCenterObj;
	}
	
	// 同步发送消息，尚未实现，始终返回0。
	public int sendMessage ( MessageBundle msg ) {
		int retVal = 0;
		return retVal;
	}
	
	
	//发送消息，异步运行关联回调，在线程池中执行。
	// send message , async call back.
	// return 1 when queued, return 0 when there is no thread pool.
	public int postMessage ( MessageBundle msg ) {
		// Returns once the task is queued; listeners run later, so the caller cannot learn how
		// many received the message.
		int retVal = 0;

		if ( threadPoolExecutor != null ) {
			  messageCallbackThread thread = new messageCallbackThread ( msg , 
				  		lock , 
				  		messageListenerMap );
			threadPoolExecutor.execute( thread );
			retVal = 1;
		}
		
		return retVal;
	}
	
	// 注册对应的消息实体的事件回调句柄 返回1：添加成功 返回0：没有添加 返回-1：监听列表中已经存在该监听对象 返回-2：监听列表为空
	public int setListener ( String msgName , Object object
			, ImessageCallback msgCallbackInterface ) {
		// Duplicates match by equals() on the object and identity on the callback: registering
		// (view, cb) twice returns -1, while (view, otherCb) adds a second entry and returns 1.
		int retValue = 0;
		lock.lock();
		if ( messageListenerMap != null ) {
			// An absent name gets a new list; a key mapped to null returns -2 without registering.
			if ( messageListenerMap.containsKey( msgName ) ) {
				ArrayList<messageListenningInfBundle> observerList = messageListenerMap.get( msgName );
				if ( observerList != null ) {
					for ( messageListenningInfBundle o : observerList ) {
						// 如果找到重复的监听对象
						Object existing = o.object.get();
						if ( existing != null && existing.equals( object ) && o.msgCallbackInterface.get() == msgCallbackInterface ) {
							retValue = -1;
							break;
						}
					}
					// 找到重复对象，监听对象不注册
					if ( retValue != -1 ) {
						observerList.add( new messageListenningInfBundle ( msgName , object , msgCallbackInterface ) );
						// 监听注册成功
						retValue = 1;
					}
				} else{
					// 在监听列表中找到 但是监听内容为空 
					retValue = -2;
				}
			} else {
				ArrayList<messageListenningInfBundle> observerList = new ArrayList<messageListenningInfBundle>();
				observerList.add( new messageListenningInfBundle ( msgName , object , msgCallbackInterface ) );
				messageListenerMap.put( msgName , observerList );
				// 监听注册成功
				retValue = 1;
			}
		}
		lock.unlock();
		return retValue;
	}
	// Remove the given listener object registered for the message name.
	// Also drops entries whose listener object has already been released.
	// Returns the number of removed entries, 0 if none.
	public int removeListener ( String msgName , Object object ) {
		// Example: with entries [A, collected, B] under the name, removing A deletes two entries
		// and returns 2.
		int retVal = 0;
		lock.lock();
		if ( messageListenerMap != null ) {
			if ( messageListenerMap.containsKey( msgName ) ) {
				// 获取handler队列。
				ArrayList< messageListenningInfBundle > listenerList = messageListenerMap.get( msgName );
				if ( listenerList != null ) {
					// 遍历该监听值列表，并移除指定的监听对象回调移除。
					for (Iterator<messageListenningInfBundle> it = listenerList.iterator(); it.hasNext();) {
						// 获取消息监听值信息，并比较是否能够匹配需要移除的传入形参。
						// 移除2种情况：1、所保存对象已经被释放 2、所保存对象能够匹配外部传入对象。
						Object o = it.next().object.get();
						
						if ( o != null ) {
							if ( o.equals( object ) ) {
								it.remove();
								++retVal;
							}
						} else {
							// 代表监听对象已经被释放了，因此没有必要继续监听。
							it.remove();
							// 移除成功
							++retVal;
						}
					}
				} 
			}
		}
		lock.unlock();
		return retVal;
	}
	
	/**
	 * 从消息中心中移除某个消息的所有监听对象，根据消息名字来定位
	 */
	public int removeListener ( String msgName ) {
		// Returns 1 when the list was removed, -1 when the key mapped to null, 0 when the name was
		// never registered.
		int retVal = 0;
		lock.lock();
		if ( messageListenerMap != null ) {
			if ( messageListenerMap.containsKey( msgName ) ) {
				// 获取handler队列。
				ArrayList< messageListenningInfBundle > listenerList = messageListenerMap.remove( msgName );
				if ( listenerList != null ) {
					// 找到并且移除，返回1
					retVal = 1;
				} else {
					Log.d( TAG , "没有找到监听消息" );
					retVal = -1;
				}
			}
		}
		lock.unlock();
		return retVal;
	}
	
	/**
	 * 根据监听对象来移除所有相关的消息监听
	 */
	public int removeListener ( Object object ) {
		// Scans every name and counts removals across all lists; a name whose list becomes empty
		// keeps its key in the map.
		int retVal = 0;
		lock.lock();
		// 遍历整个map
		if ( messageListenerMap != null ) {
			for( String key : messageListenerMap.keySet() ) {
				if ( key != null ) {
					// 获取handler队列。
					ArrayList< messageListenningInfBundle > listenerList = messageListenerMap.get( key );
					if ( listenerList != null ) {
						// 遍历该监听值列表，并移除指定的监听对象回调移除。
						for (Iterator<messageListenningInfBundle> it = listenerList.iterator(); it.hasNext();) {
							// 获取消息监听值信息，并比较是否能够匹配需要移除的传入形参。
							// 移除2种情况：1、所保存对象已经被释放 2、所保存对象能够匹配外部传入对象。
							Object o = it.next().object.get();
							if ( o != null ) {
								if ( o.equals( object ) ) {
									it.remove();
									++retVal;
								}
							} else {
								// 代表监听对象已经被释放了，因此没有必要继续监听。
								it.remove();
								// 移除成功
								++retVal;
							}
						}
					} 
				}
			}
		}
		lock.unlock();
		return retVal;
	}
	
}
