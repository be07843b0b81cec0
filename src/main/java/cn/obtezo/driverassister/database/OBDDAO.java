package cn.obtezo.driverassister.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.obtezo.driverassister.util.MyObdItemData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The OBD code database. The table is filled from assets/obd_codes.txt on first use
 * (when it is empty): one code a line, tab-separated fields in column order from code on,
 * lines starting with '#' are comments.
 */
public class OBDDAO {
	private static final String TAG = OBDDAO.class.getSimpleName();

	private static final String DB_NAME = "obd.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "obd_item";
	private static final String ASSET_FILE = "obd_codes.txt";

	// 列顺序与文本文件的字段顺序一致(_id 除外)
	private static final String[] COLUMNS = { "_id", "code", "type", "chinese_name",
			"english_name", "category", "car_name", "description" };

	Context mContext;
	private SQLiteOpenHelper mHelper;
	// 已检查过(必要时已填充)的数据库对象; 助手重新打开数据库后再检查一次
	private SQLiteDatabase m_dbChecked = null;

	public OBDDAO(Context context) {
		mContext = context;
		mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " code TEXT NOT NULL UNIQUE, type TEXT, chinese_name TEXT,"
						+ " english_name TEXT, category TEXT, car_name TEXT, description TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE);
				onCreate(db);
			}
		};
	}

	/**
	 * Codes containing term, case-insensitive, sorted by code; "" (or null) gives all codes.
	 * Always a new list: the list adapter clears the list it held before.
	 */
	public synchronized List<String> getObdItemLike(String term) {
		List<String> list = new ArrayList<String>();
		// LIKE 对 ASCII 不区分大小写; 转义 % _ \ 使其按普通字符匹配
		String like = "%" + (term == null ? "" : term.replace("\\", "\\\\")
				.replace("%", "\\%").replace("_", "\\_")) + "%";
		Cursor c = getDb().query(TABLE, new String[] { "code" }, "code LIKE ? ESCAPE '\\'",
				new String[] { like }, null, null, "code");
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * The row for code (exact match), or null if there is none.
	 */
	public synchronized MyObdItemData getObdItemData(String code) {
		if (code == null)
			return null;
		Cursor c = getDb().query(TABLE, COLUMNS, "code = ?", new String[] { code },
				null, null, null);
		try {
			if (!c.moveToFirst())
				return null;
			MyObdItemData data = new MyObdItemData();
			data.m_id = c.getInt(0);
			data.m_strCode = c.getString(1);
			data.m_strType = c.getString(2);
			data.m_strChineseName = c.getString(3);
			data.m_strEnglishName = c.getString(4);
			data.m_strCategory = c.getString(5);
			data.m_strCarName = c.getString(6);
			data.m_strDiscription = c.getString(7);
			return data;
		} finally {
			c.close();
		}
	}

	public synchronized void close() {
		mHelper.close();
		m_dbChecked = null;
	}

	/**
	 * The helper keeps the database open (and reopens it if it was closed);
	 * the first use of each opened database fills the table if it is empty.
	 */
	private SQLiteDatabase getDb() {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		if (db != m_dbChecked) {
			if (DatabaseUtils.queryNumEntries(db, TABLE) == 0)
				fillFromAssets(db);
			m_dbChecked = db;
		}
		return db;
	}

	private void fillFromAssets(SQLiteDatabase db) {
		BufferedReader reader = null;
		db.beginTransaction();
		try {
			reader = new BufferedReader(new InputStreamReader(
					mContext.getAssets().open(ASSET_FILE), "UTF-8"));
			ContentValues values = new ContentValues();
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#"))
					continue;
				String[] fields = line.split("\t", -1);
				if (fields.length != COLUMNS.length - 1) {
					Log.w(TAG, "bad line: " + line);
					continue;
				}
				values.clear();
				for (int i = 0; i < fields.length; i++) {
					values.put(COLUMNS[i + 1], fields[i].trim());
				}
				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + ASSET_FILE, e);
		} finally {
			db.endTransaction();
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
