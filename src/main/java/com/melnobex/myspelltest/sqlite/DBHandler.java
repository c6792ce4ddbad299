/*
 * Wraps an Android SQLiteOpenHelper with helpers that create, drop and check tables and insert,
 * update, delete and query rows. Each helper opens its own handle through getWritableDatabase or
 * getReadableDatabase and closes it before returning, so callers never hold a connection between
 * calls. Tables are built at runtime through the onCreate overload that takes a table name,
 * because the framework onCreate callback does nothing. The query helpers copy cursor data into
 * String arrays and return null when nothing matches or an exception is caught. Several helpers
 * print exceptions and return a default value instead of throwing.
 */
package com.melnobex.myspelltest.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHandler extends SQLiteOpenHelper {

	private static String DB_PATH = "/data/data/nspl/databases/";

	public DBHandler(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Builds the column list by appending " TEXT" to each name, with commas between them. For
	 * example, columns {"word","meaning"} with GUID "id" run CREATE TABLE IF NOT EXISTS t(id
	 * INTEGER PRIMARY KEY AUTOINCREMENT,word TEXT,meaning TEXT). An existing table is left
	 * unchanged.
	 */
	public void onCreate(String tablename, String GUID, String[] columns) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			String tableField = "";
			for (int i = 0; i < columns.length; i++) {
				tableField += columns[i].concat(" TEXT");
				if (i != (columns.length - 1)) {
					tableField += ",";
				}
			}
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tablename + "(" + GUID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT," + tableField + ")");
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns true only when the DROP statement runs without an exception. Dropping a table that
	 * does not exist still returns true because of IF EXISTS.
	 */
	public boolean deleteTable(String tablename) {
		boolean flag = false;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS " + tablename);
			db.close();
			flag = true;
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			return flag;
		}
	}

	/**
	 * Looks the name up in sqlite_master with the type restricted to 'table', so a view or index
	 * with that name gives false.
	 */
	public boolean checkTableExistence(String tableName) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor result = db
				.rawQuery("select DISTINCT tbl_name from sqlite_master where TYPE ='table' and tbl_name = ?",
						new String[] { tableName });
		if (result != null && result.getCount() > 0) {
			result.close();
			db.close();
			return true;
		} else {
			result.close();
			db.close();
			return false;
		}
	}

	/**
	 * The uniqueID is passed as the nullColumnHack argument. The call returns the new row id, or
	 * -1 when SQLiteDatabase.insert fails.
	 */
	public long insertRecord(ContentValues cv, String tblName, String uniqueID) {
		long rowID;
		SQLiteDatabase db = this.getWritableDatabase();
		rowID = db.insert(tblName, uniqueID, cv);
		db.close();
		return rowID;
	}

	/**
	 * Returns the number of rows deleted, or 0 if the delete throws.
	 */
	public int deleteRecordsFromTable(String table, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase db = this.getWritableDatabase();
		int rows = 0;
		try {
			rows = db.delete(table, whereClause, whereArgs);
		} catch (Exception ee) {
			ee.printStackTrace();
		} catch (Throwable e) {
		}
		db.close();
		return rows;
	}

	public void onUpdateRecord(String tblName, ContentValues values,	String whereClause, String[] whereArgs) 
	{
		SQLiteDatabase db=null;
		try {
			db = this.getWritableDatabase();
			db.update(tblName, values, whereClause,whereArgs);
		} catch (Exception ee) {
			ee.printStackTrace();
		} finally {
			db.close();
		}

	}
	
	/**
	 * Returns true when selecting the given columns yields at least one row. An empty table or a
	 * caught error, such as an unknown column, gives false.
	 */
	public boolean verifyTable(String table_Name, String[] columnNames)
	{
		boolean flag=false;
		SQLiteDatabase db = null ;
		try {
			db = this.getReadableDatabase();
			Cursor cur= db.query(table_Name, columnNames, null, null, null, null, null);
			if (cur.getCount()==0)
			{
				cur.close();
				db.close();
				flag=false;
			}
			else
			{
				cur.close();
				db.close();
				flag=true;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		} catch (Throwable e) {
		}
		db.close();
		return flag;
	}
	
	/**
	 * Fills the array as [row][column] in cursor order and keeps SQL NULLs as null. Returns null
	 * when the query matches no rows.
	 */
	public String[][] getMultipleRowAndColoumnRecored(String tableName, String[] columns, String selection, String[] selectionArgs, String groupby, String having, String orderby) {
		String[][] readingRecordsMeta=null;
		Cursor resulCursor = null ;
		SQLiteDatabase db = null ;
		try {
			db = this.getReadableDatabase();
			resulCursor = db.query(tableName, columns, selection, selectionArgs, groupby, having, orderby);
			if (resulCursor.getCount()>0) {
				
				// The cursor starts before the first row, so it must be moved here before the
				// do-while reads anything.
				resulCursor.moveToFirst();
				
				readingRecordsMeta = new String[resulCursor.getCount()][resulCursor.getColumnCount()];
				
				int row = 0;
				do {
					for (int col = 0; col < resulCursor.getColumnCount(); col++) {
						readingRecordsMeta[row][col] = resulCursor.getString(col);
					}
					row++;
				} while (resulCursor.moveToNext());
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		} catch (Throwable e) {
		}
		if (resulCursor != null)
			resulCursor.close();
		db.close();
		
		return readingRecordsMeta;
	}
	
	/**
	 * Collects the first column of every matching row, one entry per row. For example, three
	 * matching rows give an array of length 3.
	 */
	public String[] getSingleRecord(String tableName, String[] columns, String selection, String[] selectionArgs, String groupby, String having, String orderby) {
		String[] readingRecordsMeta=null;
		Cursor resulCursor = null ;
		SQLiteDatabase db = null ;
		try {
			db = this.getReadableDatabase();
			resulCursor = db.query(tableName, columns, selection, selectionArgs, groupby, having, orderby);
			if (resulCursor.getCount()>0) {
				
				readingRecordsMeta=new String[resulCursor.getCount()];
				
				resulCursor.moveToFirst();
				int i=0;
				do {
					readingRecordsMeta[i]=resulCursor.getString(0);
					i++;
				} while (resulCursor.moveToNext());
			}
			resulCursor.close();
		} catch (Exception ee) {
			ee.printStackTrace();
		} catch (Throwable e) {
		}
		db.close();
		return readingRecordsMeta;
	}
	
	/**
	 * Runs the given SQL with no bind arguments. It copies rows like
	 * getMultipleRowAndColoumnRecored, but replaces NULL values with "".
	 */
	public String[][] selectRawQuery(String SqlQuery) {
		String[][] readingRecordsMeta=null;
		Cursor resulCursor = null ;
		SQLiteDatabase db = null ;
		try {
			db = this.getReadableDatabase();
			resulCursor = db.rawQuery(SqlQuery, null);
			if (resulCursor.getCount()>0) {
				
				resulCursor.moveToFirst();
				
				readingRecordsMeta = new String[resulCursor.getCount()][resulCursor.getColumnCount()];
				
				int row = 0;
				do {
					for (int col = 0; col < resulCursor.getColumnCount(); col++) {
						if (resulCursor.getString(col)!=null) {
							readingRecordsMeta[row][col] = resulCursor.getString(col);
						} else {
							readingRecordsMeta[row][col] ="";
						}
					}
					row++;
				} while (resulCursor.moveToNext());
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		} catch (Throwable e) {
		}
		if (resulCursor != null)
			resulCursor.close();
		db.close();
		
		return readingRecordsMeta;
	}
}
