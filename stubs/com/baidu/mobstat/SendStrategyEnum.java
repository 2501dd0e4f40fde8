/*
 * Stand-in for Baidu mobile statistics' send strategy (com.baidu.mobstat.SendStrategyEnum), with
 * only the value the pay platform uses.
 */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
