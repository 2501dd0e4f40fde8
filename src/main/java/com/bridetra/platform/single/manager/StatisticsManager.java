/*
 * At init, sends each online time row with status 0 to StatService as a duration event under the
 * row's operator label. It then marks that row reported, one row at a time.
 */
package com.bridetra.platform.single.manager;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.bridetra.platform.single.database.OrderDatabase;

/**
 * 统计：把以前保存而未上报的在线时长报给统计服务
 */
public class StatisticsManager {

	private static StatisticsManager instance = null;

	private StatisticsManager() {
	}

	public synchronized static StatisticsManager getInstance() {
		if (null == instance) {
			instance = new StatisticsManager();
		}
		return instance;
	}

	public void init(Context context) {
		OrderDatabase db = OrderDatabase.getInstance(context);
		for (String[] record : db.getUnreportedOnlineTimes()) {
			// A non-numeric time throws here. Rows already handled stay marked, while that row and
			// later rows stay unreported.
			StatService.onEventDuration(context, "online_time", record[2], Long.parseLong(record[1]));
			db.markOnlineTimeReported(record[0]);
		}
	}
}
