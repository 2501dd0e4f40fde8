package com.zalsavel.feedingclient_dianxin_5a;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
	public final static boolean DEBUG = true;
}
