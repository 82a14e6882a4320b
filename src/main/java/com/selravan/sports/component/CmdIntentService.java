/*
 * Trims the stored location history when the day changes. scheduleDailyCleanup builds a day key
 * and compares it with the one saved in AppConfig. When the key differs, it saves the new key and
 * starts this service with the clean action. The very first call only records the key. On its
 * worker thread the service then deletes the oldest location rows once the table holds more than
 * 100000, leaving about 80000.
 */
package com.selravan.sports.component;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.selravan.sports.db.LocationData;
import com.selravan.sports.db.LocationDataDao;
import com.selravan.sports.util.AppConfig;
import com.selravan.sports.util.TagLogger;

import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class CmdIntentService extends IntentService {

    private static final String ACTION_CLEAN = "com.selravan.sports.component.action.CLEAN";
    private static final String EXTRA_TYPE = "com.selravan.sports.component.action.EXTRA_PARAM1";

    public CmdIntentService() {
        super("CmdIntentService");
    }

    public static void scheduleDailyCleanup(Context context) {
        Date now = new Date();
        // getYear counts from 1900 and getMonth runs 0 to 11. The month times 100 plus a day of 1
        // to 31 never reaches the next year's 10000 step, so each calendar day gets its own key.
        int date = (now.getYear() * 10000) + (now.getMonth() * 100) + now.getDate();
        String nowStr = String.valueOf(date);

        AppConfig config = new AppConfig();
        String lastClearDate = config.getLastCleanDate();
        // No key saved yet: only record today, so the first run never cleans.
        if (lastClearDate == null) {
            config.setLastCleanDate(nowStr);
        } else {
            if (!nowStr.equals(lastClearDate)) {
                config.setLastCleanDate(nowStr);

                Intent intent = new Intent(context, CmdIntentService.class);
                intent.setAction(ACTION_CLEAN);
                // Type 1 is the only type cleanExpiredData acts on; onHandleIntent also falls back
                // to 1 when the extra is absent.
                intent.putExtra(EXTRA_TYPE, 1);
                context.startService(intent);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CLEAN.equals(action)) {
                final int type = intent.getIntExtra(EXTRA_TYPE, 1);
                cleanExpiredData(type);
            }
        }
    }

    private void cleanExpiredData(int type) {
        if (type == 1) {
            long start = SystemClock.elapsedRealtime();
            long row = 0;
            try {
                MyApplication app = MyApplication.getInstance();
                LocationDataDao dao = app.getDaoSession().getLocationDataDao();
                long size = dao.count();
                int limit = 100000;
                int last = 80000;
                // once the table grows past the limit, delete the oldest rows so that only the newest ones remain
                if (size > limit) {
                    // The id of the first row this unordered query returns is used as the base id
                    // for the cut-off.
                    List<LocationData> datas = dao.queryBuilder().limit(1).list();
                    Long id = datas.get(0).getId();
                    row = size - last;
                    // Deletes ids below base + (size - 80000). With 120000 rows whose ids run
                    // without gaps from the base, ids base to base+39999 go, which removes 40000
                    // rows and keeps 80000.
                    WhereCondition condition = LocationDataDao.Properties.Id.lt(id + row);
                    dao.queryBuilder().where(condition).buildDelete().executeDeleteWithoutDetachingEntities();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            long end = SystemClock.elapsedRealtime() - start;
            // Logs the computed row count and the elapsed milliseconds. elapsedRealtime is
            // unaffected by wall-clock changes.
            TagLogger.getInstance().debug(String.format("自动清理完成，删除 %d条数据，耗时 %d毫秒", row, end));
        }
    }
}
