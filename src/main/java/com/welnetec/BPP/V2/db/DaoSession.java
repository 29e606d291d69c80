/*
 * Ties the two entity DAOs to one SQLite database for greenDAO. Each DAO gets its own copy of its
 * config with an identity scope of the requested type, so entities it loads are cached per
 * session. clear() empties those caches without touching stored rows.
 */
package com.welnetec.BPP.V2.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig drillDaoConfig;
    private final DaoConfig practicePlanDaoConfig;

    private final DrillDao drillDao;
    private final PracticePlanDao practicePlanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config map must hold an entry for this DAO class, or get returns null and clone
        // throws; cloning keeps this session's identity scope apart from other sessions.
        drillDaoConfig = daoConfigMap.get(DrillDao.class).clone();
        drillDaoConfig.initIdentityScope(type);

        practicePlanDaoConfig = daoConfigMap.get(PracticePlanDao.class).clone();
        practicePlanDaoConfig.initIdentityScope(type);

        drillDao = new DrillDao(drillDaoConfig, this);
        practicePlanDao = new PracticePlanDao(practicePlanDaoConfig, this);

        // Registering maps each entity class to its DAO, so generic session calls such as insert
        // or load on a Drill or PracticePlan reach the matching DAO.
        registerDao(Drill.class, drillDao);
        registerDao(PracticePlan.class, practicePlanDao);
    }
    
    /**
     * Clears the identity caches of both DAOs.
     */
    public void clear() {
        drillDaoConfig.getIdentityScope().clear();
        practicePlanDaoConfig.getIdentityScope().clear();
    }

    public DrillDao getDrillDao() {
        return drillDao;
    }

    public PracticePlanDao getPracticePlanDao() {
        return practicePlanDao;
    }

}
