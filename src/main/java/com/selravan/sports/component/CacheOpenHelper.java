/*
 * Opens the cache database through the generated DaoMaster helper, but replaces the parent's
 * upgrade step with an empty one, so a schema version change runs no upgrade code here.
 */
package com.selravan.sports.component;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selravan.sports.db.DaoMaster;

public class CacheOpenHelper extends DaoMaster.DevOpenHelper {

    public CacheOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
