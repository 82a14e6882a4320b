package org.b.a.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Stand-in for the shortened name of org.greenrobot.greendao.database.DatabaseOpenHelper.
 */
public abstract class b_2 extends DatabaseOpenHelper {

    public b_2(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /** onCreate(Database) */
    public abstract void a(a_2 db);

    @Override
    protected Database wrap(SQLiteDatabase sqLiteDatabase) {
        return new d_2(sqLiteDatabase);
    }

    /** The database always comes from wrap, so it is a short-named one. */
    @Override
    public void onCreate(Database db) {
        a((a_2) db);
    }
}
