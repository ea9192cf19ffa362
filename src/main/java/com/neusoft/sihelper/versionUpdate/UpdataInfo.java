/*
 * A holder for the four values read from the server's version file. Every value is kept as the raw
 * string, so callers trim or parse it themselves, as UpdateManager does with the version, url and
 * apksize.
 */
package com.neusoft.sihelper.versionUpdate;

/**
 * 服务器版本文件中的升级信息
 */
public class UpdataInfo {
	private String version;
	private String apksize;
	private String description;
	private String url;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getApksize() {
		return apksize;
	}

	public void setApksize(String apksize) {
		this.apksize = apksize;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
