/*
 * Supplies greenDAO with the download database's open helper; table creation is inherited, and
 * only the upgrade path is replaced by drop-and-recreate, so any schema version change starts from
 * empty tables.
 */
package com.velronia.facebookvideodownloader.download.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.velronia.facebookvideodownloader.download.dao.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Open helper for the download database. Tables are created by DaoMaster.OpenHelper.onCreate;
 * on a schema upgrade every table is dropped and created again (old records are lost).
 */
public class DownloadOpenHelper extends DaoMaster.OpenHelper {

	public DownloadOpenHelper(Context context, String name, CursorFactory factory) {
		super(context, name, factory);
	}

	@Override
	public void onUpgrade(Database db, int oldVersion, int newVersion) {
		// The true argument drops only tables that exist, so an upgrade from a database missing
		// some table still succeeds.
		DaoMaster.dropAllTables(db, true);
		onCreate(db);
	}
}
