/*
 * Wraps one writable SQLite database holding three tables: chat (one row per message between two
 * user ids), T_MSGMAIN (first-page list rows, matched by TripID or by UserId plus LastRequestID)
 * and T_MSGSON (second-page rows, matched by TripID plus RequestID). A private SQLiteOpenHelper
 * subclass creates the tables and, on a version change, drops and recreates them, so stored rows
 * are lost then. getInstance builds the single shared DbHelper on its first call and opens the
 * database there; every other method runs against that one handle. Query methods hand back open
 * Cursors for the caller to close, except getChatMsgByUserName, which reads and closes its own.
 */
package com.fenbelia.dp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenbelia.entity.ChatMsg;
import com.fenbelia.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

//公用数据库帮助类
public class DbHelper {


	/**
	 * Created lazily by getInstance and reused by every later call.
	 */
	private static DbHelper  instance = null;
	private SQLiteDatabase db;
	private SqlLiteHelper helper;

	/**
	 * Closes the database handle first, then the helper that opened it.
	 */
	public void closeDb() {
		db.close();
		helper.close();
	}

	/**
	 * Private so instances come only from getInstance; getWritableDatabase runs onCreate or
	 * onUpgrade on first open when the stored schema version requires it.
	 */
	private DbHelper(Context context) {
		helper = new SqlLiteHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * The context passed on the first call is the one that opens the database; contexts passed on
	 * later calls are not used.
	 */
	public static DbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbHelper(context);
		}
		return instance;
	}

	/**
	 * 获取当前聊天的 该用户2人之间的最后一条聊天记录，主要信息是 1._id 2.type 3.time
	 * 
	 * **/
	public Cursor getLastTimeFromChat(String myUserId, String herUserId) {
		// Returns a cursor with at most one row, the newest for this pair. Because time is a text
		// column, DESC compares strings, so times sort correctly only in a format whose text order
		// matches time order.
		String sql = " select _id,type,time from chat where MyUserId = ? AND HerUserId = ? "
				+ "ORDER BY time DESC LIMIT 1";
		Cursor cursor = this.db.rawQuery(sql, new String[] { myUserId,
				herUserId });
		return cursor;
	}

	/** 保存 聊天记录的 类 * */
	public void saveChatMsg(ChatMsg msg) {
		// The stored row carries no _id or headIcon; AUTOINCREMENT assigns the id, and "_id" is
		// only passed as insert's null-column hack.
		ContentValues values = new ContentValues();
		values.put("MyUserId", msg.getMyUserId());
		values.put("HerUserId", msg.getHerUserId());
		values.put("type", msg.getType());
		values.put("body", msg.getMsg());
		values.put("time", msg.getLastTime());
		this.db.insert("chat", "_id", values);
	}

	/**
	 * 根据 主动方 和被动方的ISERID 获取聊天记录
	 * 
	 * @param myUserId
	 *            主动方的ISERID
	 * @param herUserId
	 *            被动方的ISERID
	 * 
	 * **/
	public LinkedList<ChatMsg> getChatMsgByUserName(String myUserId,
			String herUserId, int lastId) {
		LinkedList<ChatMsg> list = new LinkedList<ChatMsg>();
		Cursor cursor;
		// lastId 0 means the first page, the newest 15 messages; any other lastId loads the 10
		// messages with smaller ids. For example, lastId 40 returns ids 39 down to 30 when ids run
		// contiguously.
		if (lastId != 0) {
			String sql = " select _id,type,body,time from chat where MyUserId = ? AND HerUserId = ?"
					+ " AND _id < ? ORDER BY _id DESC LIMIT 10";
			cursor = this.db.rawQuery(
					sql,
					new String[] { myUserId, herUserId,
							new StringBuilder(String.valueOf(lastId)).toString() });
		} else {
			String sql = " select _id,type,body,time from chat where MyUserId = ? AND HerUserId = ?"
					+ " ORDER BY _id DESC LIMIT 15";
			cursor = this.db.rawQuery(sql,
					new String[] { myUserId, herUserId });
		}
		while (cursor.moveToNext()) {
			ChatMsg msg = new ChatMsg();
			msg.setMsgId(cursor.getInt(0));
			msg.setType(cursor.getInt(1));
			msg.setMsg(cursor.getString(2));
			msg.setLastTime(cursor.getString(3));
			// Only herUserId is filled on the returned messages; myUserId stays null.
			msg.setHerUserId(herUserId);
			// Rows arrive newest first, and addFirst reverses them, so the list is oldest first:
			// ids 39, 38 … 30 become 30 … 39.
			list.addFirst(msg);
		}
		cursor.close();
		return list;

	}

	/** 第一页 数据 **/
	public void insertIntoMain(Map<String, Object> mainInfo) {
		// Every value passes through String.valueOf, so a missing map key is stored as the text
		// "null". UnreadMsgCount is bound as text into an INTEGER column, where SQLite's type
		// affinity converts numeric text to a number.
		String sql = "INSERT INTO T_MSGMAIN(TripID,LastRequestID,LastUserNickName,"
				+ "LastUserHeadIcon,LastUserTripAddress,MyTripAddress,LastMsgTime,"
				+ "MsgType,LastUserRole,UnreadMsgCount,UserId,LastUserMsg,LastUserSex) "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		this.db.execSQL(sql, new Object[] {
				String.valueOf(mainInfo.get("TripID")),
				String.valueOf(mainInfo.get("LastRequestID")),
				String.valueOf(mainInfo.get("LastUserNickName")),
				String.valueOf(mainInfo.get("LastUserHeadIcon")),
				String.valueOf(mainInfo.get("LastUserTripAddress")),
				String.valueOf(mainInfo.get("MyTripAddress")),
				String.valueOf(mainInfo.get("LastMsgTime")),
				String.valueOf(mainInfo.get("MsgType")),
				String.valueOf(mainInfo.get("LastUserRole")),
				String.valueOf(mainInfo.get("UnreadMsgCount")),
				String.valueOf(mainInfo.get("UserId")),
				String.valueOf(mainInfo.get("LastUserMsg")),
				String.valueOf(mainInfo.get("LastUserSex")) });
	}

	/** 第二页 数据 **/
	public void insertIntoSon(Map<String, Object> sonInfo) {
		// Same pattern as insertIntoMain for the 15 second-page columns; missing keys again become
		// the text "null".
		String sql = "INSERT INTO T_MSGSON(TripID,RequestID,UserNickName,UserId,"
				+ "UserHeadIcon,TripAddress,MsgTime,UserSex,TripPrice,UserRole,"
				+ "MsgType,OperResult,SeatNum,UserAge,OrderId) "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		this.db.execSQL(sql, new Object[] {
				String.valueOf(sonInfo.get("TripID")),
				String.valueOf(sonInfo.get("RequestID")),
				String.valueOf(sonInfo.get("UserNickName")),
				String.valueOf(sonInfo.get("UserId")),
				String.valueOf(sonInfo.get("UserHeadIcon")),
				String.valueOf(sonInfo.get("TripAddress")),
				String.valueOf(sonInfo.get("MsgTime")),
				String.valueOf(sonInfo.get("UserSex")),
				String.valueOf(sonInfo.get("TripPrice")),
				String.valueOf(sonInfo.get("UserRole")),
				String.valueOf(sonInfo.get("MsgType")),
				String.valueOf(sonInfo.get("OperResult")),
				String.valueOf(sonInfo.get("SeatNum")),
				String.valueOf(sonInfo.get("UserAge")),
				String.valueOf(sonInfo.get("OrderId")) });
	}

	public void delete(String tripId) 
	{
		
		// Removes rows with this TripID from both list tables; chat rows are not touched.
		String sql = "DELETE FROM T_MSGMAIN WHERE TripID = ?";
		String sql2 ="DELETE FROM T_MSGSON WHERE TripID = ?";
		this.db.execSQL(sql, new Object[] { String.valueOf(tripId) });
		this.db.execSQL(sql2, new Object[] { String.valueOf(tripId) });
	}

	public void delete(String myUserId, String herUserId) {
		// Both statements bind the same two arguments: myUserId matches UserId and herUserId
		// matches LastRequestID in T_MSGMAIN, and the same pair's whole chat history is deleted.
		String sql = "DELETE FROM T_MSGMAIN WHERE UserId = ? AND LastRequestID = ?";
		String sql2 ="DELETE FROM chat WHERE MyUserId = ? AND HerUserId = ?";
		Object[] args = new Object[] { String.valueOf(myUserId), String.valueOf(herUserId) };
		this.db.execSQL(sql, args);
		this.db.execSQL(sql2, args);
		
	}
	public void deleteall()
	{
		// Empties both list tables; the chat table keeps its rows.
		String sql = "DELETE FROM T_MSGMAIN";
		String sql2 ="DELETE FROM T_MSGSON";
		this.db.execSQL(sql);
		this.db.execSQL(sql2);
	}
	/** 第一页 更新 **/
	public void modifyMain(Map<String, Object> modifyInfo) {
		// Builds the SET list from every map entry, in the map's iteration order. For example,
		// {TripID=7, UnreadMsgCount=0} gives "UPDATE T_MSGMAIN SET TripID = ?,UnreadMsgCount = ?
		// WHERE TripID = ?". Keys go into the SQL text as column names, and the map must contain
		// TripID, which is also written back to itself.
		String sql = "UPDATE T_MSGMAIN SET ";
		List<Object> args = new ArrayList<Object>();
		for (Map.Entry<String, Object> entry : modifyInfo.entrySet()) {
			sql += entry.getKey() + " = ?,";
			args.add(String.valueOf(entry.getValue()));
		}
		// Cuts the trailing comma. The map must be non-empty: with no entries this would cut the
		// space after SET and produce invalid SQL.
		sql = sql.substring(0, sql.length() - 1);
		sql += " WHERE TripID = ?";
		args.add(String.valueOf(modifyInfo.get("TripID")));
		this.db.execSQL(sql, args.toArray());
	}
	/** 第一页 根据用户id和对方id更新 **/
	public void modifyMainChet(Map<String, Object> modifyInfo) {
		// Like modifyMain, but it picks the row by UserId and LastRequestID, both read from the
		// same map, so both keys must be present.
		String sql = "UPDATE T_MSGMAIN SET ";
		List<Object> args = new ArrayList<Object>();
		for (Map.Entry<String, Object> entry : modifyInfo.entrySet()) {
			sql += entry.getKey() + " = ?,";
			args.add(String.valueOf(entry.getValue()));
		}
		sql = sql.substring(0, sql.length() - 1);
		sql += " WHERE UserId = ? AND LastRequestID = ?";
		args.add(String.valueOf(modifyInfo.get("UserId")));
		args.add(String.valueOf(modifyInfo.get("LastRequestID")));
		this.db.execSQL(sql, args.toArray());
	}
	/** 第二页 更新 **/
	public void modifySon(Map<String, Object> modifyInfo) {
		// Selects the row by TripID and RequestID taken from the map itself; both are also
		// rewritten with their own values.
		String sql = "UPDATE T_MSGSON SET ";
		List<Object> args = new ArrayList<Object>();
		for (Map.Entry<String, Object> entry : modifyInfo.entrySet()) {
			sql += entry.getKey() + " = ?,";
			args.add(String.valueOf(entry.getValue()));
		}
		sql = sql.substring(0, sql.length() - 1);
		sql += " WHERE TripID = ? AND RequestID = ?";
		args.add(String.valueOf(modifyInfo.get("TripID")));
		args.add(String.valueOf(modifyInfo.get("RequestID")));
		this.db.execSQL(sql, args.toArray());
	}

	/**
	 * 第一页 查询
	 * 
	 * @param userId
	 *            当前用户的userid
	 * @param lastMsgTime
	 *            最後消息的時間
	 * **/
	public Cursor findMain(String userId, String lastMsgTime) {
		Cursor c;
		// When StringUtil.isShow accepts lastMsgTime, only rows older than it (by text comparison)
		// come back, giving the next page of 10; otherwise the newest 10 are returned.
		if (StringUtil.isShow(lastMsgTime)) {
			// LIMIT rides in the orderBy argument, which query appends after ORDER BY.
			c = this.db.query("T_MSGMAIN", null,
					" UserId = ? AND LastMsgTime < ?", new String[] { userId,
							lastMsgTime }, null, null, "LastMsgTime DESC LIMIT 10");
		} else {
			c = this.db.query("T_MSGMAIN", null, " UserId = ?",
					new String[] { userId }, null, null, "LastMsgTime DESC LIMIT 10");
		}
		return c;
	}

	/** 第二页 查询 **/
	public Cursor findSon(String tripId) {
		// Returns every second-page row of the trip, newest MsgTime first, with no limit.
		Cursor c = this.db.query("T_MSGSON", null, " TripID = ?", new String[] { tripId },
				null, null, "MsgTime DESC");
		return c;
	}

	/** 根据行程id和请求id查詢 **/
	public Cursor getSonById(String tripId, String demandId) {
		Cursor c = this.db.query("T_MSGSON", null, " TripID = ? AND RequestID = ? ", new String[] {tripId, demandId },
				null, null, null);
		return c;
	}

	/** 第一页 根据行程id查詢 **/
	public Cursor getMainById(String tripId) {
		Cursor c = this.db.query("T_MSGMAIN", null, " TripID = ?", new String[] { tripId },
				null, null, null);
		return c;
	}

	/** 第一页 根据当前用户id和请求人的id查询 **/
	public Cursor getMainById(String userId, String herUserId) {
		// herUserId is matched against LastRequestID, the same pairing used by delete(myUserId,
		// herUserId) and modifyMainChet.
		Cursor c = this.db.query("T_MSGMAIN", null, " UserId = ? AND LastRequestID = ?", new String[] { userId, herUserId },
				null, null, null);
		return c;
	}
	/** 根据关键字查詢 **/
	public Cursor findMainByKeywords(String userId, String keywords) {
		// The keyword is wrapped in % on both sides for a substring match in any of three columns.
		// A % or _ inside keywords also acts as a wildcard, and SQLite's LIKE ignores case only
		// for ASCII letters.
		Cursor c = this.db.query("T_MSGMAIN", null, " UserId = ? AND (LastUserMsg like ? or MyTripAddress like ? or LastUserNickName like ?)", 
				new String[] { userId, "%" + keywords + "%", "%" + keywords + "%", "%" + keywords + "%" },
				null, null, "LastMsgTime DESC");
		return c;
	}

	private class SqlLiteHelper extends SQLiteOpenHelper 
	{
		private static final String DB_NAME = "fenbelia_message";
		/**
		 * Raising this number triggers onUpgrade on the next open, which wipes all three tables.
		 */
		private static final int DB_VERSION = 10;

		public SqlLiteHelper(Context context) 
		{
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			// IF NOT EXISTS lets the same method run after dropTable in onUpgrade as well as on a
			// fresh database.
			String sql = "CREATE TABLE  IF NOT EXISTS T_MSGMAIN ("
					+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "TripID TEXT,LastRequestID TEXT,LastUserNickName TEXT,"
					+ "LastUserHeadIcon TEXT,LastUserTripAddress TEXT,MyTripAddress TEXT,"
					+ "LastMsgTime TEXT,MsgType TEXT,LastUserRole TEXT,UnreadMsgCount INTEGER,UserId TEXT,LastUserMsg TEXT,LastUserSex TEXT)";
			db.execSQL(sql);
			sql = "CREATE TABLE  IF NOT EXISTS T_MSGSON ("
					+ "_ID INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "TripID TEXT,RequestID TEXT,UserNickName TEXT,UserId TEXT,"
					+ "UserHeadIcon TEXT,TripAddress TEXT,MsgTime TEXT,UserSex TEXT,TripPrice TEXT,"
					+ "UserRole TEXT,MsgType TEXT,OperResult TEXT,SeatNum TEXT,UserAge Text,OrderId Text)";
			db.execSQL(sql);
			sql = "CREATE TABLE  IF NOT EXISTS chat( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "MyUserId text , HerUserId Text, type integer, body text, time text)";
			db.execSQL(sql);

		}

		/**
		 * Ignores both version numbers: any upgrade drops all data and rebuilds the schema from
		 * onCreate.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			dropTable(db);
			onCreate(db);
		}

		private void dropTable(SQLiteDatabase db) 
		{
			String sql = "DROP TABLE IF EXISTS chat";
			db.execSQL(sql);
			sql = "DROP TABLE  IF EXISTS T_MSGMAIN";
			db.execSQL(sql);
			sql = "DROP TABLE  IF EXISTS T_MSGSON";
			db.execSQL(sql);
		}

	}

}
