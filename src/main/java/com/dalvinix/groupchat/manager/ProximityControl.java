package com.dalvinix.groupchat.manager;

/**
 * 开始、停止监听近距离传感器
 *
 */
public interface ProximityControl {
	/**
	 * 停止监听并恢复正常音频模式
	 */
	  void stop();
	  
	  /**
	   * 开始监听
	   */
	  void start();
}
