package com.garvirex.epgamer.bean;

/**
 * 网络链接变化INTERFACE
 * */
public interface INetworkChangeListener {

	/**
	 * 网络链接变化接口方法
	 * 
	 * @param netConnectFlag
	 *            网络连接标志
	 * */
	public void onChange(int netConnectFlag);
}
