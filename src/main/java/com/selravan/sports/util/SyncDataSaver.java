/*
 * Stores one batch of watch data in the local greenDAO tables. saveDailyData keeps one Daily row
 * per address and day, and its totals are overwritten by each batch. saveTrainingData keeps one
 * Training row per address and batch id, inserting it on the first batch and updating it on later
 * ones. Both then pass the batch's points to saveLocations, inside a transaction they open on
 * their own DAO's database. Readings that cannot be parsed are still stored: a coordinate gets the
 * sentinel, and step or altitude gets null.
 */
package com.selravan.sports.util;

import com.selravan.sports.db.Daily;
import com.selravan.sports.db.DailyDao;
import com.selravan.sports.db.LocationData;
import com.selravan.sports.db.LocationDataDao;
import com.selravan.sports.db.Training;
import com.selravan.sports.db.TrainingDao;
import com.selravan.sports.network.response.BTGetdataResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.database.Database;

/**
 * Stores the data batches a watch sends, one transaction per batch.
 */
public class SyncDataSaver {

    /**
     * Stored for a coordinate that cannot be read; outside -180..180, so the map skips the point.
     */
    private static final double INVALID_COORDINATE = 999;

    /**
     * The batch's totals replace the day's stored ones and its new points are added.
     *
     * @return the day key (yyMMdd) the batch belongs to
     */
    public static String saveDailyData(DailyDao dailyDao, LocationDataDao locationDataDao,
                                       BTGetdataResult result, String address) {
        // The day comes from the first recorded point, and the batch's own datetime is used only
        // when it has no points.
        String dayKey = dayKey(result);
        BTGetdataResult.Overview overview = result.overview;
        Database db = dailyDao.getDatabase();
        // setTransactionSuccessful is reached only if both writes finish, so endTransaction in the
        // finally block commits them together; after an exception it commits neither.
        db.beginTransaction();
        try {
            // Finds the row already kept for this address and day, if there is one.
            List<Daily> saved = dailyDao.queryBuilder()
                    .where(DailyDao.Properties.MacAddress.eq(address), DailyDao.Properties.Date.eq(dayKey))
                    .limit(1)
                    .list();
            // Reusing the found id makes insertOrReplace overwrite that row instead of adding a
            // second row for the same day. A null id leaves the key to the database.
            Long id = saved.isEmpty() ? null : saved.get(0).getId();
            // The row is built through Daily's constructor, whose arguments follow the column
            // order.
            Daily daily = new Daily(id, address, dayKey,
                    overview.step.walk, overview.step.run, overview.step.climb,
                    overview.distance.walk, overview.distance.run, overview.distance.climb,
                    overview.distance.ride,
                    overview.time.walk, overview.time.run, overview.time.climb, overview.time.ride,
                    overview.calorie.walk, overview.calorie.run, overview.calorie.climb,
                    overview.calorie.ride,
                    dayKey, null);
            // Totals are replaced, not added. If the stored walk steps are 3000 and this batch
            // reports 3500, the row holds 3500 afterwards.
            dailyDao.insertOrReplace(daily);
            // The day key doubles as the group id of these points.
            saveLocations(locationDataDao, result, address, dayKey);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return dayKey;
    }

    /**
     * A training is keyed by the batch id; later batches move its end time and replace its totals.
     * result.detail must not be empty.
     *
     * @return the address
     */
    public static String saveTrainingData(TrainingDao trainingDao, LocationDataDao locationDataDao,
                                          BTGetdataResult result, String address) {
        List<BTGetdataResult.Detail> details = result.detail;
        // details.get(0) throws on an empty list, hence the precondition. Begin and end are the
        // first and last entries by list position; the list is not sorted.
        String beginTime = details.get(0).datetime;
        String endTime = details.get(details.size() - 1).datetime;
        BTGetdataResult.Overview overview = result.overview;
        // Steps add three categories and leave out ride, while distance and calories add all four.
        // For example, walk 100, run 50 and climb 10 give 160 steps.
        int step = overview.step.walk + overview.step.run + overview.step.climb;
        int distance = overview.distance.walk + overview.distance.run + overview.distance.climb
                + overview.distance.ride;
        float calories = overview.calorie.walk + overview.calorie.run + overview.calorie.climb
                + overview.calorie.ride;
        Database db = trainingDao.getDatabase();
        db.beginTransaction();
        try {
            List<Training> saved = trainingDao.queryBuilder()
                    .where(TrainingDao.Properties.MacAddress.eq(address), TrainingDao.Properties.GroupId.eq(result.id))
                    .limit(1)
                    .list();
            if (saved.isEmpty()) {
                // The first batch of a training sets the begin time and the mode, taken from its
                // first point.
                trainingDao.insert(new Training(null, address, beginTime, endTime, step, distance, calories,
                        details.get(0).mode, result.id, null));
            } else {
                // A later batch keeps the stored begin time and mode; only the end time and the
                // three totals change.
                Training training = saved.get(0);
                training.setEndTime(endTime);
                training.setStep(step);
                training.setDistance(distance);
                training.setCalories(calories);
                trainingDao.update(training);
            }
            // The points are grouped under the batch id, which is also the training's GroupId.
            saveLocations(locationDataDao, result, address, result.id);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The result is the address exactly as passed in.
        return address;
    }

    /**
     * A batch whose acknowledgement was lost comes again, so points already stored for this
     * address at the same time are skipped.
     */
    private static void saveLocations(LocationDataDao dao, BTGetdataResult result, String address,
                                      String groupId) {
        List<BTGetdataResult.Detail> details = result.detail;
        // A batch with no points queries nothing and inserts nothing.
        if (details.isEmpty()) {
            return;
        }
        // The smallest and largest datetimes found by string comparison bound the query below, so
        // one query covers the whole batch.
        String first = details.get(0).datetime;
        String last = first;
        for (BTGetdataResult.Detail detail : details) {
            if (detail.datetime.compareTo(first) < 0) {
                first = detail.datetime;
            }
            if (detail.datetime.compareTo(last) > 0) {
                last = detail.datetime;
            }
        }
        // The query matches stored points of this address in any group, with both ends of the
        // range included.
        List<LocationData> stored = dao.queryBuilder()
                .where(LocationDataDao.Properties.MacAddress.eq(address),
                        LocationDataDao.Properties.Datetime.between(first, last))
                .list();
        // Set.add returns false for a time already present. That drops points stored earlier and
        // also a second point with the same datetime inside this batch.
        Set<String> times = new HashSet<>();
        for (LocationData data : stored) {
            times.add(data.getDatetime());
        }
        List<LocationData> points = new ArrayList<>();
        for (BTGetdataResult.Detail detail : details) {
            if (times.add(detail.datetime)) {
                points.add(new LocationData(null, groupId, address, detail.datetime,
                        parseCoordinate(detail.lat), parseCoordinate(detail.lon), detail.mode,
                        parseInteger(detail.step), null, parseFloat(detail.altitude), detail.id));
            }
        }
        if (!points.isEmpty()) {
            // Only the new points are written, in one batch insert.
            dao.insertInTx(points);
        }
    }

    /**
     * The day of the recorded points; the batch's own datetime is its send time, which may already
     * be the next day.
     */
    private static String dayKey(BTGetdataResult result) {
        String time = result.detail.isEmpty() ? result.datetime : result.detail.get(0).datetime;
        // Only the first six characters are kept. A 12-character time yields 6 characters; text of
        // six characters or fewer is returned unchanged.
        return time.length() > 6 ? time.substring(0, 6) : time;
    }

    /**
     * Unparsable text becomes INVALID_COORDINATE, so the point is still stored but is left off the
     * map.
     */
    private static Double parseCoordinate(String value) {
        try {
            return Double.valueOf(value);
        } catch (NumberFormatException e) {
            return INVALID_COORDINATE;
        }
    }

    /**
     * Unparsable text stores a null step value.
     */
    private static Integer parseInteger(String value) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Unparsable text stores a null altitude.
     */
    private static Float parseFloat(String value) {
        try {
            return Float.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
