/*
 * Reads the version file into an UpdataInfo by scanning every start tag and taking the text of the
 * four known tag names; other tags are skipped.
 */
package com.neusoft.sihelper.versionUpdate;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 解析版本文件：&lt;info&gt;&lt;version/&gt;&lt;apksize/&gt;&lt;description/&gt;&lt;url/&gt;&lt;/info&gt;
 */
public class UpdataInfoParser {
	public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		UpdataInfo info = new UpdataInfo();
		// Tags are matched by name at any depth, so a repeated tag overwrites the earlier value
		// and a missing one leaves its field null.
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("version".equals(name)) {
				// nextText reads the element's text and leaves the parser on its end tag.
				info.setVersion(parser.nextText());
			} else if ("apksize".equals(name)) {
				info.setApksize(parser.nextText());
			} else if ("description".equals(name)) {
				info.setDescription(parser.nextText());
			} else if ("url".equals(name)) {
				info.setUrl(parser.nextText());
			}
		}
		return info;
	}
}
