package org.b.a;

import org.greenrobot.greendao.AbstractDaoSession;

/**
 * Stand-in for the shortened name of org.greenrobot.greendao.AbstractDaoSession.
 */
public class c_2 extends AbstractDaoSession {

    public c_2(org.b.a.a.a_2 db) {
        super(db);
    }

    /** registerDao */
    protected <T> void a(Class<T> entityClass, a_2<T, ?> dao) {
        registerDao(entityClass, dao);
    }
}
