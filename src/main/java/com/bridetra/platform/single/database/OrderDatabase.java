/*
 * Wraps one SQLite file with three tables. Orders are written and updated by order id, carrier
 * billing records are counted per card and operator, and online time rows wait to be reported
 * later. Status and time values are stored as text, so callers pass and compare strings such as
 * "3". The helper is a lazily created singleton tied to the application context, and each call
 * opens the readable or writable database through SQLiteOpenHelper.
 */
package com.bridetra.platform.single.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridetra.platform.single.order.PaymentOrder;
import com.bridetra.platform.single.util.DeviceUtils;

import java.util.ArrayList;

/**
 * 平台的本地数据库：订单、运营商计费记录与在线时长。
 * 订单状态：0/1处理中，2失败，3成功
 */
public class OrderDatabase extends SQLiteOpenHelper {

	private static OrderDatabase instance = null;

	private final Context context;

	private OrderDatabase(Context context) {
		// Raising this version number calls onUpgrade, which does nothing, so existing installs
		// would keep their old tables.
		super(context, "dk_orders.db", null, 1);
		this.context = context;
	}

	public synchronized static OrderDatabase getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (null == instance || instance.context != appContext) {
			instance = new OrderDatabase(appContext);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// desc is quoted because it is an SQL keyword.
		db.execSQL("CREATE TABLE orders (orderid TEXT PRIMARY KEY, channel TEXT, price TEXT, itemid TEXT, "
				+ "itemname TEXT, status TEXT, \"desc\" TEXT, payload TEXT, order_time TEXT, create_time TEXT)");
		db.execSQL("CREATE TABLE carrier_records (date TEXT, imsi TEXT, operator TEXT, channel TEXT)");
		db.execSQL("CREATE TABLE online_time (imsi TEXT, time TEXT, operator TEXT, status TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insertOrder(PaymentOrder order) {
		// Returns the new row id, or -1 when the insert fails, for example on a duplicate orderid
		// primary key.
		return getWritableDatabase().insert("orders", null, order.toContentValues());
	}

	public void deleteOrder(PaymentOrder order) {
		// Only the orderId of the passed order is used.
		getWritableDatabase().delete("orders", "orderid = ?", new String[] { order.orderId });
	}

	public void updateStatus(String orderId, String status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		getWritableDatabase().update("orders", values, "orderid = ?", new String[] { orderId });
	}

	/**
	 * Behaves exactly like updateStatus.
	 */
	public void updateOrderStatus(String orderId, String status) {
		updateStatus(orderId, status);
	}

	/**
	 * 游戏订单号对应的已支付订单的平台订单号，没有时为空串
	 */
	public String queryThirdPartyOrderId(String cpOrderId) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT orderid FROM orders WHERE itemid = ? AND status = ?", new String[] { cpOrderId, "3" });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	/**
	 * 本地支付流程已结束、结果尚未确认（既非失败也非成功）的订单，待向服务器查询
	 */
	public ArrayList<PaymentOrder> getFinishedOrders() {
		ArrayList<PaymentOrder> orders = new ArrayList<PaymentOrder>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT orderid, channel, price, itemid, itemname, status, \"desc\", payload FROM orders "
						+ "WHERE status NOT IN (?, ?)", new String[] { "2", "3" });
		try {
			while (cursor.moveToNext()) {
				orders.add(new PaymentOrder(cursor));
			}
		} finally {
			cursor.close();
		}
		return orders;
	}

	/**
	 * 记录一次运营商计费，IMSI取本机
	 */
	public void saveCarrierRecord(String date, String operator, String channel) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		// The IMSI comes from DeviceUtils at insert time, not from the caller.
		values.put("imsi", DeviceUtils.getImsi());
		values.put("operator", operator);
		values.put("channel", channel);
		getWritableDatabase().insert("carrier_records", null, values);
	}

	public int countOrders(String imsi, String operator) {
		// queryNumEntries returns a long, which is narrowed to int here.
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "carrier_records",
				"imsi = ? AND operator = ?", new String[] { imsi, operator });
	}

	public int countOrders(String imsi, String operator, String channel) {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "carrier_records",
				"imsi = ? AND operator = ? AND channel = ?", new String[] { imsi, operator, channel });
	}

	/**
	 * @param status 0未上报，1已上报
	 */
	public void saveOnlineTime(String imsi, String time, String operator, String status) {
		ContentValues values = new ContentValues();
		values.put("imsi", imsi);
		values.put("time", time);
		values.put("operator", operator);
		values.put("status", status);
		getWritableDatabase().insert("online_time", null, values);
	}

	/**
	 * 未上报的在线时长，每项为 {rowid, 时长毫秒, 运营商}
	 */
	public ArrayList<String[]> getUnreportedOnlineTimes() {
		ArrayList<String[]> times = new ArrayList<String[]>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT rowid, time, operator FROM online_time WHERE status = ?", new String[] { "0" });
		try {
			while (cursor.moveToNext()) {
				times.add(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2) });
			}
		} finally {
			cursor.close();
		}
		return times;
	}

	public void markOnlineTimeReported(String rowId) {
		ContentValues values = new ContentValues();
		values.put("status", "1");
		getWritableDatabase().update("online_time", values, "rowid = ?", new String[] { rowId });
	}
}
