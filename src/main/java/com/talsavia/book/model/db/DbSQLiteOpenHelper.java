/*
 * Like SQLiteOpenHelper, but the database is opened through onCreateDatabase, which a subclass
 * overrides to supply the file (DBOpenHelper copies a prebuilt one on first run). After opening,
 * the stored version is compared with the wanted one and onCreate, onUpgrade or onDowngrade runs
 * in a transaction before the new version is written.
 */
package com.talsavia.book.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class DbSQLiteOpenHelper {

	private final Context mContext;
	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mNewVersion;
	private SQLiteDatabase mDatabase;

	public DbSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		if (version < 1) throw new IllegalArgumentException("Version must be >= 1, was " + version);
		mContext = context;
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public abstract void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/**
	 * Opens (creating if needed) the context's private database of this name.
	 */
	public SQLiteDatabase onCreateDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		return context.openOrCreateDatabase(name, Context.MODE_PRIVATE, factory);
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) return mDatabase;
		SQLiteDatabase db = onCreateDatabase(mContext, mName, mFactory);
		if (db == null) return null;
		int version = db.getVersion();
		if (version != mNewVersion) {
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else if (version > mNewVersion) {
					onDowngrade(db, version, mNewVersion);
				} else {
					onUpgrade(db, version, mNewVersion);
				}
				db.setVersion(mNewVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		mDatabase = db;
		return db;
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	public synchronized void close() {
		if (mDatabase != null && mDatabase.isOpen()) mDatabase.close();
		mDatabase = null;
	}
}
