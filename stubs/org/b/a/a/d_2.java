package org.b.a.a;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.StandardDatabase;

/**
 * Stand-in for the shortened name of org.greenrobot.greendao.database.StandardDatabase.
 */
public class d_2 extends StandardDatabase implements a_2 {

    public d_2(SQLiteDatabase db) {
        super(db);
    }
}
