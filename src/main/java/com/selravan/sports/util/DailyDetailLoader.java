package com.selravan.sports.util;

import com.selravan.sports.db.Daily;
import com.selravan.sports.db.DailyDao;
import com.selravan.sports.db.LocationData;
import com.selravan.sports.db.LocationDataDao;
import com.selravan.sports.ui.main.daily.RouteSummary;

import java.util.List;

/**
 * Reads one day of a watch's data for the daily screen.
 */
public class DailyDetailLoader {

    /**
     * Returns the day's totals with all of that day's points in time order, or an empty summary
     * when there is no device or nothing was recorded that day.
     *
     * @param dateKey the day as yyMMdd
     */
    public static RouteSummary loadDailyDetail(String address, String dateKey, DailyDao dailyDao,
                                               LocationDataDao locationDataDao) {
        if (address == null || dateKey == null) {
            return new RouteSummary(null, null);
        }
        List<Daily> dailies = dailyDao.queryBuilder()
                .where(DailyDao.Properties.MacAddress.eq(address), DailyDao.Properties.Date.eq(dateKey))
                .limit(1)
                .list();
        if (dailies.isEmpty()) {
            return new RouteSummary(null, null);
        }
        List<LocationData> points = locationDataDao.queryBuilder()
                .where(LocationDataDao.Properties.MacAddress.eq(address),
                        LocationDataDao.Properties.Datetime.like(dateKey + "%"))
                .orderAsc(LocationDataDao.Properties.Datetime)
                .list();
        return new RouteSummary(dailies.get(0), points);
    }
}
