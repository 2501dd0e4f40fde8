/*
 * Application subclass of FrontiaApplication that adds nothing of its own.
 */
package com.zalsavel.feedingclient_dianxin_5a;

import com.baidu.frontia.FrontiaApplication;

public class bridetraApplication extends FrontiaApplication {
}
