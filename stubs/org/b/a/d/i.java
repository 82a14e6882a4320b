package org.b.a.d;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * Stand-in for the shortened name of org.greenrobot.greendao.query.WhereCondition.
 */
public interface i extends WhereCondition {
}
