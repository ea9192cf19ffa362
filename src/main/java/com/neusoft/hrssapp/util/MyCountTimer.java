package com.neusoft.hrssapp.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时器，计时方式与 android.os.CountDownTimer 相同，onTick 多给出已过去的百分比。
 * start() ticks at once, then every countDownInterval until less than one interval is left, and
 * calls onFinish when the time is up. All callbacks run on the main (UI) thread, whatever thread
 * built or started the timer. cancel() is safe before start() and after the end.
 */
public abstract class MyCountTimer {

	private static final int MSG = 1;

	private final long mMillisInFuture;// 总时长
	private final long mCountdownInterval;// 回调间隔
	private long mStopTimeInFuture;// 结束时刻（SystemClock.elapsedRealtime）
	private boolean mCancelled = false;

	public MyCountTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	/**
	 * 取消倒计时，之后不再回调
	 */
	public synchronized final void cancel() {
		mCancelled = true;
		mHandler.removeMessages(MSG);
	}

	/**
	 * 开始（或重新开始）倒计时
	 */
	public synchronized final MyCountTimer start() {
		mCancelled = false;
		mHandler.removeMessages(MSG);
		if (mMillisInFuture <= 0) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (MyCountTimer.this) {
						if (!mCancelled) {
							onFinish();
						}
					}
				}
			});
			return this;
		}
		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
		return this;
	}

	/**
	 * 每个间隔回调一次。
	 * @param millisUntilFinished 剩余毫秒数
	 * @param percent 已经过去的时间占总时长的百分比（0–100）
	 */
	public abstract void onTick(long millisUntilFinished, int percent);

	/**
	 * 倒计时结束
	 */
	public abstract void onFinish();

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			synchronized (MyCountTimer.this) {
				if (mCancelled) {
					return;
				}
				final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					onFinish();
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					int percent = (int) ((mMillisInFuture - millisLeft) * 100 / mMillisInFuture);
					onTick(millisLeft, percent);

					// 扣除 onTick 本身用掉的时间
					long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
					long delay;
					if (millisLeft < mCountdownInterval) {
						// 剩余不足一个间隔：到时直接结束
						delay = millisLeft - lastTickDuration;
						if (delay < 0) {
							delay = 0;
						}
					} else {
						delay = mCountdownInterval - lastTickDuration;
						// onTick 超过一个间隔时跳到下一个间隔
						while (delay < 0 && mCountdownInterval > 0) {
							delay += mCountdownInterval;
						}
						if (delay < 0) {
							delay = 0;
						}
					}
					sendMessageDelayed(obtainMessage(MSG), delay);
				}
			}
		}
	};
}
