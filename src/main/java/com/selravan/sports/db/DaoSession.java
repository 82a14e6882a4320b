package com.selravan.sports.db;

import java.util.Map;

/**
 * Holds one DAO per entity, all built against this session.
 */
public class DaoSession extends org.b.a.c_2 {

    /**
     * The configs are kept as fields so clearIdentityScopes can reach them after construction.
     */
    private final org.b.a.c.a_2 weightLogDaoConfig;
    private final org.b.a.c.a_2 dailyDaoConfig;
    private final org.b.a.c.a_2 trainingDaoConfig;
    private final org.b.a.c.a_2 locationDataDaoConfig;
    private final org.b.a.c.a_2 myDeviceDaoConfig;

    private final WeightLogDao weightLogDao;
    private final DailyDao dailyDao;
    private final TrainingDao trainingDao;
    private final LocationDataDao locationDataDao;
    private final MyDeviceDao myDeviceDao;

    public DaoSession(org.b.a.a.a_2 db, org.b.a.b.d_2 type, Map<Class<? extends org.b.a.a_2<?, ?>>, org.b.a.c.a_2>
            daoConfigMap) {
        super(db);

        // Map.get returns null for a DAO class that DaoMaster did not register, so a missing
        // registration fails here with a NullPointerException.
        weightLogDaoConfig = daoConfigMap.get(WeightLogDao.class).a();
        weightLogDaoConfig.a(type);

        dailyDaoConfig = daoConfigMap.get(DailyDao.class).a();
        dailyDaoConfig.a(type);

        trainingDaoConfig = daoConfigMap.get(TrainingDao.class).a();
        trainingDaoConfig.a(type);

        locationDataDaoConfig = daoConfigMap.get(LocationDataDao.class).a();
        locationDataDaoConfig.a(type);

        myDeviceDaoConfig = daoConfigMap.get(MyDeviceDao.class).a();
        myDeviceDaoConfig.a(type);

        // Each DAO is built only after its config has been given the type.
        weightLogDao = new WeightLogDao(weightLogDaoConfig, this);
        dailyDao = new DailyDao(dailyDaoConfig, this);
        trainingDao = new TrainingDao(trainingDaoConfig, this);
        locationDataDao = new LocationDataDao(locationDataDaoConfig, this);
        myDeviceDao = new MyDeviceDao(myDeviceDaoConfig, this);

        // Registers each entity class together with its DAO.
        a(WeightLog.class, weightLogDao);
        a(Daily.class, dailyDao);
        a(Training.class, trainingDao);
        a(LocationData.class, locationDataDao);
        a(MyDevice.class, myDeviceDao);
    }
    
    public void clearIdentityScopes() {
        weightLogDaoConfig.c();
        dailyDaoConfig.c();
        trainingDaoConfig.c();
        locationDataDaoConfig.c();
        myDeviceDaoConfig.c();
    }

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
