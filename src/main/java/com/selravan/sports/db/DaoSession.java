/*
 * Gives one session its own DAO for each of the five entities. The constructor copies each
 * registered DaoConfig, gives the copy an identity scope of the requested type, builds the DAO on
 * it and registers the DAO under its entity class. clearIdentityScopes empties those per-session
 * caches.
 */
package com.selravan.sports.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Kept as fields so clearIdentityScopes can reach each scope later.
     */
    private final DaoConfig weightLogDaoConfig;
    private final DaoConfig dailyDaoConfig;
    private final DaoConfig trainingDaoConfig;
    private final DaoConfig locationDataDaoConfig;
    private final DaoConfig myDeviceDaoConfig;

    private final WeightLogDao weightLogDao;
    private final DailyDao dailyDao;
    private final TrainingDao trainingDao;
    private final LocationDataDao locationDataDao;
    private final MyDeviceDao myDeviceDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map; a class missing from the map makes get return null and this line throw.
        weightLogDaoConfig = daoConfigMap.get(WeightLogDao.class).clone();
        weightLogDaoConfig.initIdentityScope(type);

        dailyDaoConfig = daoConfigMap.get(DailyDao.class).clone();
        dailyDaoConfig.initIdentityScope(type);

        trainingDaoConfig = daoConfigMap.get(TrainingDao.class).clone();
        trainingDaoConfig.initIdentityScope(type);

        locationDataDaoConfig = daoConfigMap.get(LocationDataDao.class).clone();
        locationDataDaoConfig.initIdentityScope(type);

        myDeviceDaoConfig = daoConfigMap.get(MyDeviceDao.class).clone();
        myDeviceDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config has its identity scope.
        weightLogDao = new WeightLogDao(weightLogDaoConfig, this);
        dailyDao = new DailyDao(dailyDaoConfig, this);
        trainingDao = new TrainingDao(trainingDaoConfig, this);
        locationDataDao = new LocationDataDao(locationDataDaoConfig, this);
        myDeviceDao = new MyDeviceDao(myDeviceDaoConfig, this);

        // Maps entity class to DAO so the inherited generic session methods can dispatch on an
        // entity's class.
        registerDao(WeightLog.class, weightLogDao);
        registerDao(Daily.class, dailyDao);
        registerDao(Training.class, trainingDao);
        registerDao(LocationData.class, locationDataDao);
        registerDao(MyDevice.class, myDeviceDao);
    }
    
    /**
     * Afterwards, loads build fresh objects from the database, and objects callers already hold
     * are no longer the cached ones.
     */
    public void clearIdentityScopes() {
        weightLogDaoConfig.clearIdentityScope();
        dailyDaoConfig.clearIdentityScope();
        trainingDaoConfig.clearIdentityScope();
        locationDataDaoConfig.clearIdentityScope();
        myDeviceDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance for the whole session.
     */
    public WeightLogDao getWeightLogDao() {
        return weightLogDao;
    }

    public DailyDao getDailyDao() {
        return dailyDao;
    }

    public TrainingDao getTrainingDao() {
        return trainingDao;
    }

    public LocationDataDao getLocationDataDao() {
        return locationDataDao;
    }

    public MyDeviceDao getMyDeviceDao() {
        return myDeviceDao;
    }

}
