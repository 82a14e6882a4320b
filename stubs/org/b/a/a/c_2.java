package org.b.a.a;

import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * Stand-in for the shortened name of org.greenrobot.greendao.database.DatabaseStatement, holding
 * the real statement.
 */
public final class c_2 {
    private final DatabaseStatement statement;

    public c_2(DatabaseStatement statement) {
        this.statement = statement;
    }

    /** clearBindings */
    public void d() {
        statement.clearBindings();
    }

    /** bindLong */
    public void a(int index, long value) {
        statement.bindLong(index, value);
    }

    /** bindString */
    public void a(int index, String value) {
        statement.bindString(index, value);
    }

    /** bindDouble */
    public void a(int index, double value) {
        statement.bindDouble(index, value);
    }
}
