/*
 * Holds one shared database session for download records. init opens the "downloadInfo" database
 * through DownloadOpenHelper and builds a DaoMaster and a DaoSession on its writable database. The
 * getters then hand out that session and its DAO.
 */
package com.velronia.facebookvideodownloader.download.manager;

import android.content.Context;

import com.velronia.facebookvideodownloader.download.dao.DaoMaster;
import com.velronia.facebookvideodownloader.download.dao.DaoSession;
import com.velronia.facebookvideodownloader.download.dao.DownloadInfoDao;

public class DownloadDbManager {

	private static final DownloadDbManager INSTANCE = new DownloadDbManager();
	
	private DownloadDbManager(){
		
	}
	
	public static DownloadDbManager getInstance(){
		return INSTANCE;
	}
	
	private static final String RECORD_DB_NAME = "downloadInfo";
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private DownloadOpenHelper openHelper;
	
	public void init(Context context) {
		openHelper = new DownloadOpenHelper(context, RECORD_DB_NAME, null);
		daoMaster = new DaoMaster(openHelper.getWritableDatabase());
		daoSession = daoMaster.newSession();
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}
	
	/**
	 * Before init has run, getDaoSession returns null, so this call throws.
	 */
	public DownloadInfoDao getDownloadInfoDao(){
		return this.getDaoSession().getDownloadInfoDao();
	}
}
