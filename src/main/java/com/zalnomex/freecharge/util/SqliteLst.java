package com.zalnomex.freecharge.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SqliteLst {

	/**
	 * OHC_EVENTINFO keeps its key first, so e_id is column 1; OHC_INSTALLAPP starts with e_id.
	 */
	public static void initEventTable(Context context) {
		Function function = new Function();
		SQLiteDatabase db = context.openOrCreateDatabase(function.dbName, function.mode, null);

		db.execSQL("create table if not exists OHC_EVENTINFO ("
				+ " idx integer primary key autoincrement, e_id text, action text, usedate text)");
		db.execSQL("create table if not exists OHC_INSTALLAPP ("
				+ " e_id text, package1 text, usedate text)");
		db.close();
	}
}
