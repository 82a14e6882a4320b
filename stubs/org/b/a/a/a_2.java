package org.b.a.a;

import org.greenrobot.greendao.database.Database;

/**
 * Stand-in for the shortened name of org.greenrobot.greendao.database.Database.
 */
public interface a_2 extends Database {

    /** execSQL */
    default void a(String sql) {
        execSQL(sql);
    }
}
