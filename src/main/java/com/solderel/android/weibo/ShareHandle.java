package com.solderel.android.weibo;

/**
 * 分享的执行者
 *
 */
public interface ShareHandle{
	/**
	 * Starts a share; the implementers shown report the result through shareFinish.
	 */
	void shareDispatch();
	/**
	 * 分享完成后执行的操作
	 * @param share 分享对象
	 * @param succeed 成功或者失败
	 */
	void shareFinish(Share share,boolean succeed);
}
