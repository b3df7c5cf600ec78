/*
 * Opens the app's SQLite database mains.db at version 2 through one shared helper built on the
 * application context, and defines its tables. onCreate builds every table on a fresh install.
 * onUpgrade runs the same statements only for a 1 to 2 upgrade, and because each uses IF NOT
 * EXISTS, existing tables and rows are kept while missing ones are added. Other version pairs are
 * only logged.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qk.durian.MyApplication;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "acv";
	private static DatabaseHelper instance = null;

	/**
	 * synchronized so that concurrent first calls create only one helper.
	 */
	public static synchronized DatabaseHelper getInstance() {
		if (instance == null) {
			instance = new DatabaseHelper(MyApplication.context, "mains.db", 2);
		}
		return instance;
	}

	public DatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}
	
	/**
	 * In chat_msg a second row with the same uid, cm_id and msg_id replaces the first instead of
	 * failing; chat_session keeps one row per uid, with unread and pinned starting at 0.
	 */
	private static final String[] createTableSql = {

			"CREATE TABLE IF NOT EXISTS p_d(id INTEGER PRIMARY KEY AUTOINCREMENT,qid VARCHAR(10),info TEXT)",
			"CREATE TABLE IF NOT EXISTS profile(id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,name VARCHAR(10),sex INTEGER,birthday VARCHAR(10),pic_url TEXT,trade INTEGER,job VARCHAR(10),city VARCHAR(4),tags TEXT,hobbies TEXT,vip_type INTEGER,vip_level INTEGER,vip_time INTEGER,tms INTEGER,info TEXT)",
			"CREATE TABLE IF NOT EXISTS chat_msg(id INTEGER PRIMARY KEY AUTOINCREMENT,uid INTEGER,msg_id INTEGER,cm_id INTEGER,tms INTEGER,type INTEGER,status INTEGER,is_self INTEGER,content TEXT,image TEXT,ret_msg TEXT,duration INTEGER,label TEXT,extra TEXT,UNIQUE(uid,cm_id,msg_id) ON CONFLICT REPLACE)",
			"CREATE TABLE IF NOT EXISTS chat_session(uid INTEGER PRIMARY KEY,tms INTEGER,name TEXT,head TEXT,content TEXT,extra TEXT,unread INTEGER DEFAULT 0,pinned INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS chat_notice(id INTEGER PRIMARY KEY AUTOINCREMENT,msg_id INTEGER,tms INTEGER,jump_type INTEGER,source TEXT,content TEXT,tail TEXT,jump_value TEXT,extra TEXT)",
			"CREATE TABLE IF NOT EXISTS m_music(id INTEGER PRIMARY KEY AUTOINCREMENT,mid INTEGER,title TEXT,duration INTEGER,url TEXT,sing TEXT)"
			};
	
	private void createTables(SQLiteDatabase db){
		Logger.log(TAG, "creatTable start:" + "mains.db");
		int len = createTableSql.length;
		for (int i = 0; i < len; i++) {
			db.execSQL(createTableSql[i]);
			
			Logger.log(TAG, "creatTable i:" +  createTableSql[i]);
		}
		Logger.log(TAG, "creatTable finish:" + "mains.db");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version-1 database that already has some of these tables only gains the ones it lacks;
		// columns of existing tables are not changed.
		if ((oldVersion == 1) && (newVersion == 2)) {
			createTables(db);
		}
		Logger.log(TAG, "onUpgrade mains.db: oldVersion = " + oldVersion + " newVersion = " + newVersion);
	}

}
