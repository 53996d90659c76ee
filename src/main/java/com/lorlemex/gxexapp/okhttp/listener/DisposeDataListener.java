package com.lorlemex.gxexapp.okhttp.listener;

import com.lorlemex.gxexapp.entity.ClientResult;

/**
 * Callbacks get a ClientResult for either success or failure.
 */
public interface DisposeDataListener {
	/**
	 *  请求成功回调事件处理
	 * @param result
	 */
	void onSuccess(ClientResult result);
	
	/**
	 *  请求失败回调事件处理
	 * @param result
	 */
	void onFailure(ClientResult result);
}
