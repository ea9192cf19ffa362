/*
 * A message with public fields set directly; the three-argument constructor fills type, name and
 * bundle and leaves id null.
 */
package framework.messageCenter;

import android.os.Bundle;

/**
 * 消息总线上传递的消息：name 为路由用的消息名称，bundle 为消息数据（可为空）。
 */
public class MessageBundle {
	public String name = null;
	public String id = null;
	public int type = 0;
	public Bundle bundle = null;

	public MessageBundle() {
	}

	public MessageBundle(int type, String name, Bundle bundle) {
		this.type = type;
		this.name = name;
		this.bundle = bundle;
	}
}
