/*
 * Bridges InternalMessageBus callbacks onto a Handler's thread and forwards them to a weakly held
 * target object. addMessage registers this object as the listener for a name. messageHandler
 * copies the name, id, type and bundle into an android Message and posts it to
 * UIMessageDispatchHandler. handleMessage then sends messages whose name equals networkMessageId
 * to networkMessageDispatch, which picks an InetworkResponse method by msgId, and sends all others
 * to the target's UIMessageHandler. The Handler is bound to the looper of the thread that builds
 * the transducer, so the callbacks run there.
 */
package framework.utilBase;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import framework.messageCenter.ImessageCallback;
import framework.messageCenter.InternalMessageBus;
import framework.messageCenter.MessageBundle;
import framework.networkBase.NetworkMessageIdDefine;
import framework.networkBase.networkRequestInterface.InetworkResponse;
import framework.networkBase.networkRequestInterface.dataRequestPackage;

import java.lang.ref.WeakReference;

public class MessageCenterMessageTransducer implements ImessageCallback
{
    /**
     * The what code stamped on every message posted to the handler; handleMessage does not check
     * it.
     */
    private static int MSG_UI_MESSAGE_DISPATCHER = 0x0000ffff;
    private UIMessageDispatchHandler handler=new UIMessageDispatchHandler(this);
    /**
     * Held weakly so the transducer does not keep the target alive. Once the target is collected,
     * dispatch quietly stops.
     */
    private WeakReference<Object> object = null;
    private String networkMessageId = null;
    public MessageCenterMessageTransducer(Object object, String networkMessageId)
    {
        if(object != null && networkMessageId != null)
        {
            this.object=new WeakReference<Object>(object);
            this.networkMessageId = new String(networkMessageId);
        }
    }
    /**
     * A null name is ignored. This object is passed as both listener arguments.
     */
    public void addMessage(String msgName)
    {
        if(msgName != null)
        {
            InternalMessageBus.getInstance().setListener(msgName,this,this);
        }
    }
    public void removeMessage(String msgName)
    {
        InternalMessageBus.getInstance().removeListener(msgName, this);
    }
    public void removeAllMessage()
    {
        InternalMessageBus.getInstance().removeListener(this);
    }

    /**
     * Only bundles whose sender field is the network sender are handled, and msgId chooses the
     * callback. File progress, file size and error text are logged before forwarding. An unlisted
     * msgId does nothing.
     */
    private void networkMessageDispatch(Message message)
    {
        Bundle bundle = message.getData();
        if(bundle.getInt("sender") == NetworkMessageIdDefine.MSG_SENDER_NETWORK)
        {
            dataRequestPackage requestPackage = (dataRequestPackage)bundle.getSerializable("dataRequestPackage");
            int msgId = bundle.getInt("msgId");
            Object object = this.object.get();
            // If the target is not an InetworkResponse, this cast throws. If the target has been
            // collected, the method returns early.
            InetworkResponse iNetworkResponse = (InetworkResponse)object;
            if(iNetworkResponse == null)
            {
                return;
            }
            switch (msgId)
            {
                case NetworkMessageIdDefine.REQUEST_RESPONSE_NORMAL_END:
                    iNetworkResponse.receivedResponse(bundle, requestPackage);
                    break;
                case NetworkMessageIdDefine.REQUEST_RESPONSE_FILE_DOWNLOADING:
                {
                    Log.d("moa2","文件:"+bundle.getString("fileName")
                            +"下载进度:"+String.valueOf(bundle.getDouble("fileHandleProgress"))
                            + "字节数:"+String.valueOf(bundle.getLong("fileSize")));
                    iNetworkResponse.downloadingFile(bundle, false,requestPackage);
                }
                    break;
                case NetworkMessageIdDefine.REQUEST_RESPONSE_FILE_DOWNLOAD_END:
                    iNetworkResponse.downloadingFile(bundle, true,requestPackage);
                    break;
                case NetworkMessageIdDefine.REQUEST_RESPONSE_FILE_UPLOADING:
                {
                    Log.d("moa2","文件正在上传中上传进度:"+String.valueOf(bundle.getDouble("fileHandleProgress"))
                            + "字节数:"+String.valueOf(bundle.getLong("fileSize")));
                    iNetworkResponse.uploadFile(bundle, false,requestPackage);
                }
                    break;
                case NetworkMessageIdDefine.REQUEST_RESPONSE_FILE_UPLOAD_END:
                {
                    Log.d("network","文件上传完成"+" 文件大小:"+String.valueOf(bundle.getLong("fileSize")));
                    iNetworkResponse.uploadFile(bundle, true,requestPackage);
                }
                    break;
                case NetworkMessageIdDefine.REQUESR_RESPONSE_ERROR:
                {
                    Log.d("network","网络数据请求出现错误"+bundle.getString("errorMessage"));
                    iNetworkResponse.dataRequestError(bundle,requestPackage);
                }
                    break;
            }
        }
    }
    @Override
    public void messageHandler(MessageBundle msgObj)
    {
        // Runs on whatever thread the bus calls from. It only packages the message and posts it,
        // so the target is reached later on the handler's thread.
        Message messageObj = handler.obtainMessage(MSG_UI_MESSAGE_DISPATCHER);
        Bundle data = new Bundle();
        data.putString("name", msgObj.name);
        data.putString("id", msgObj.id);
        data.putInt("type", msgObj.type);
        if(msgObj.bundle != null)
        {
            // putAll runs after the three fields are set, so a bus bundle that carries its own
            // name, id or type key overwrites them.
            data.putAll(msgObj.bundle);
        }
        messageObj.setData(data);
        handler.sendMessage(messageObj);

    }
    @Override
    public void UIMessageHandler(Message message)
    {
        Object object = this.object.get();
        ImessageCallback iMessageCallBack =(ImessageCallback)object;
        if(iMessageCallBack != null)
        {
            iMessageCallBack.UIMessageHandler(message);
        }
    }
    /**
     * A static class with a weak back reference, so messages still waiting in the queue do not
     * keep the transducer alive.
     */
    private static class UIMessageDispatchHandler extends Handler
    {
        private WeakReference<MessageCenterMessageTransducer> transducer=null;

        public UIMessageDispatchHandler(MessageCenterMessageTransducer transducer)
        {
            this.transducer =new WeakReference<MessageCenterMessageTransducer>(transducer);
        }

        @Override
        public void handleMessage(Message message)
        {
            MessageCenterMessageTransducer transducer = this.transducer.get();
            if(transducer != null)
            {

                // An exact string match against networkMessageId. Every other name goes to the
                // target's UIMessageHandler.
                String messageName = message.getData().getString("name");
                if(messageName.equals(transducer.networkMessageId))
                {
                    transducer.networkMessageDispatch(message);
                }
                else
                    transducer.UIMessageHandler(message);
            }
        }

    }

}
