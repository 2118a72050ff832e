/*
 * Gives access to the play history table for one session, built from the master's DAO
 * configuration.
 */
package com.talvizo.waterbear.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig playHistoryDaoConfig;

    private final PlayHistoryDao playHistoryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so this session's identity scope is its own, not shared with the master's config
        // or other sessions.
        playHistoryDaoConfig = daoConfigMap.get(PlayHistoryDao.class).clone();
        playHistoryDaoConfig.initIdentityScope(type);

        playHistoryDao = new PlayHistoryDao(playHistoryDaoConfig, this);

        registerDao(PlayHistory.class, playHistoryDao);
    }

    /**
     * Empties the identity-scope cache, so later loads build fresh entities from the database.
     */
    public void clear() {
        playHistoryDaoConfig.clearIdentityScope();
    }

    public PlayHistoryDao getPlayHistoryDao() {
        return playHistoryDao;
    }

}
