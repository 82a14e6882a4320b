package org.b.a.c;

import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Stand-in for the shortened name of org.greenrobot.greendao.internal.DaoConfig (a final class),
 * holding the real config.
 */
public final class a_2 {
    public final DaoConfig config;

    public a_2(DaoConfig config) {
        this.config = config;
    }

    /** clone */
    public a_2 a() {
        return new a_2(config.clone());
    }

    /** initIdentityScope */
    public void a(org.b.a.b.d_2 type) {
        config.initIdentityScope(IdentityScopeType.valueOf(type.name()));
    }

    /** clearIdentityScope */
    public void c() {
        config.clearIdentityScope();
    }
}
