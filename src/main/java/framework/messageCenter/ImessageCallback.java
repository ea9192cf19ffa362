/*
 * Listener contract; InternalMessageBus calls messageHandler from a pool thread for matching
 * messages.
 */
package framework.messageCenter;

import android.os.Message;

public interface ImessageCallback {
	
	// 这个接口是msg消息回调接口,在此接口的实现中，需要根据msgObj的name建立判断逻辑。完成对内部消息的分拣。
	public void messageHandler( MessageBundle msgObj );
	
	// UI线程回调到此接口
	public void UIMessageHandler ( Message uiMsg );
	
}
