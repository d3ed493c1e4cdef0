/* Stand-in for Baidu's mobile stats SDK (not available here): the send strategy the app names. */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	SET_TIME_INTERVAL
}
