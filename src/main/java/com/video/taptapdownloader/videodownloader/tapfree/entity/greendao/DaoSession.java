/*
 * Builds one DAO per entity table for a database and ties each DAO to its own identity scope. For
 * each DAO, the constructor copies the master's shared DaoConfig, gives the copy the requested
 * scope, builds the DAO on it and registers the DAO under its entity class. clear() empties those
 * five scopes. The getters return the same DAO instances for the life of the session.
 */
package com.video.taptapdownloader.videodownloader.tapfree.entity.greendao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity. With IdentityScopeType.Session (the DaoMaster default) every DAO
 * hands out one object per row id, so loads and queries return the very instances that other
 * parts of the app are changing.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Kept so that clear() can reach each DAO's identity scope after construction.
     */
    private final DaoConfig collEntityDaoConfig;
    private final DaoConfig historyEneityDaoConfig;
    private final DaoConfig searchEntityDaoConfig;
    private final DaoConfig tabEntityDaoConfig;
    private final DaoConfig videoInfoDaoConfig;

    private final CollEntityDao collEntityDao;
    private final HistoryEneityDao historyEneityDao;
    private final SearchEntityDao searchEntityDao;
    private final TabEntityDao tabEntityDao;
    private final VideoInfoDao videoInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone gives this session a config of its own; setting up the scope on the shared map
        // entry would let every session from the same DaoMaster share one cache. get returns null
        // for a DAO class that DaoMaster did not register, and clone then throws
        // NullPointerException.
        collEntityDaoConfig = daoConfigMap.get(CollEntityDao.class).clone();
        collEntityDaoConfig.initIdentityScope(type);

        historyEneityDaoConfig = daoConfigMap.get(HistoryEneityDao.class).clone();
        historyEneityDaoConfig.initIdentityScope(type);

        searchEntityDaoConfig = daoConfigMap.get(SearchEntityDao.class).clone();
        searchEntityDaoConfig.initIdentityScope(type);

        tabEntityDaoConfig = daoConfigMap.get(TabEntityDao.class).clone();
        tabEntityDaoConfig.initIdentityScope(type);

        videoInfoDaoConfig = daoConfigMap.get(VideoInfoDao.class).clone();
        videoInfoDaoConfig.initIdentityScope(type);

        // Each DAO takes its identity scope from the config it receives, so the scopes above must
        // be set up before this point.
        collEntityDao = new CollEntityDao(collEntityDaoConfig, this);
        historyEneityDao = new HistoryEneityDao(historyEneityDaoConfig, this);
        searchEntityDao = new SearchEntityDao(searchEntityDaoConfig, this);
        tabEntityDao = new TabEntityDao(tabEntityDaoConfig, this);
        videoInfoDao = new VideoInfoDao(videoInfoDaoConfig, this);

        // Maps each entity class to its DAO, which the session's class-based calls such as
        // insert(entity) or load(Class, key) look up.
        registerDao(CollEntity.class, collEntityDao);
        registerDao(HistoryEneity.class, historyEneityDao);
        registerDao(SearchEntity.class, searchEntityDao);
        registerDao(TabEntity.class, tabEntityDao);
        registerDao(VideoInfo.class, videoInfoDao);
    }

    public void clear() {
        // Only the cached objects go; the tables are untouched, and the next load builds new
        // instances from the database.
        collEntityDaoConfig.clearIdentityScope();
        historyEneityDaoConfig.clearIdentityScope();
        searchEntityDaoConfig.clearIdentityScope();
        tabEntityDaoConfig.clearIdentityScope();
        videoInfoDaoConfig.clearIdentityScope();
    }

    public CollEntityDao getCollEntityDao() {
        return collEntityDao;
    }

    public HistoryEneityDao getHistoryEneityDao() {
        return historyEneityDao;
    }

    public SearchEntityDao getSearchEntityDao() {
        return searchEntityDao;
    }

    public TabEntityDao getTabEntityDao() {
        return tabEntityDao;
    }

    public VideoInfoDao getVideoInfoDao() {
        return videoInfoDao;
    }

}
