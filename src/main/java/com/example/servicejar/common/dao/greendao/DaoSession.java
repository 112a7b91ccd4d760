/*
 * Per-session holder of PushAdDao. Each session clones the shared DAO configuration so its
 * identity scope stays separate from other sessions on the same database.
 */
package com.example.servicejar.common.dao.greendao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {
	private final PushAdDao pushAdDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		// Clones before initIdentityScope so the master's shared config is not given this
		// session's scope.
		DaoConfig pushAdDaoConfig = daoConfigMap.get(PushAdDao.class).clone();
		pushAdDaoConfig.initIdentityScope(type);
		pushAdDao = new PushAdDao(pushAdDaoConfig, this);
		registerDao(PushAd.class, pushAdDao);
	}

	public PushAdDao getPushAdDao() {
		return pushAdDao;
	}
}
