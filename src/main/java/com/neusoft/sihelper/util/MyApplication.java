/*
 * Application subclass that runs the framework's start-up and then configures the Universal Image
 * Loader singleton once for the whole process.
 */
package com.neusoft.sihelper.util;


import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class MyApplication extends framework.MyApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Initialised here so the loader is ready before any activity asks
		// ImageLoader.getInstance() to display images.
		initimageloader(getApplicationContext());
	}

	public void initimageloader(Context context) {
		//设置imageloader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 10 * 1000)) // connectTimeout (5 s), readTimeout (10 s)超时时间
		.writeDebugLogs()
		.build();
		//初始化imageloader
		ImageLoader.getInstance().init(config);
	}
	
	
	
}
