package com.zalnomex.freecharge.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Function {
	/** <<DB>> **/
	public String dbName = "ohc_charge.db";
	public int mode = Context.MODE_PRIVATE;

	/** The one SQL value the activity passes; it stays SQL in the statement. **/
	private static final String NOW = "datetime('now', 'localtime')";

	/**
	 * Inserts one row. Every value is bound as a parameter, except a value that is exactly NOW.
	 */
	public void insertRow(SQLiteDatabase db, String table, String[] cols, String[] vals) {
		String names = "";
		String marks = "";
		List<String> args = new ArrayList<>();

		for(int i = 0; i < cols.length; i++) {
			if(i > 0) {
				names += ", ";
				marks += ", ";
			}
			names += cols[i];
			if(NOW.equals(vals[i])) {
				marks += NOW;
			} else {
				marks += "?";
				args.add(vals[i]);
			}
		}

		db.execSQL("insert into " + table + " (" + names + ") values (" + marks + ")", args.toArray());
	}

	public void deleteRows(SQLiteDatabase db, String table, String col, String value) {
		db.delete(table, col + " = ?", new String[] {value});
	}

	/**
	 * Deletes the rows whose date column is older than the given number of days.
	 */
	public void deleteOldRows(SQLiteDatabase db, String table, String dateCol, String days) {
		db.delete(table, dateCol + " < datetime('now', 'localtime', ?)", new String[] {"-" + days + " days"});
	}
}
