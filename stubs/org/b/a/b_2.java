package org.b.a;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the shortened name of org.greenrobot.greendao.AbstractDaoMaster: keeps the
 * database and one DaoConfig per registered DAO class.
 */
public abstract class b_2 {
    /** db */
    protected final org.b.a.a.a_2 a;
    /** schemaVersion */
    protected final int b;
    /** daoConfigMap */
    protected final Map<Class<? extends a_2<?, ?>>, org.b.a.c.a_2> c = new HashMap<>();

    public b_2(org.b.a.a.a_2 db, int schemaVersion) {
        a = db;
        b = schemaVersion;
    }

    /** registerDaoClass */
    @SuppressWarnings("unchecked")
    protected void a(Class<? extends a_2> daoClass) {
        Class<? extends a_2<?, ?>> type = (Class<? extends a_2<?, ?>>) (Class<?>) daoClass;
        c.put(type, new org.b.a.c.a_2(new DaoConfig(a, (Class<? extends AbstractDao<?, ?>>) (Class<?>) daoClass)));
    }
}
