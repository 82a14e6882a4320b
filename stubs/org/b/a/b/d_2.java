package org.b.a.b;

/**
 * Stand-in for the shortened name of org.greenrobot.greendao.identityscope.IdentityScopeType (a
 * final enum); constants map to the real ones by name.
 */
public enum d_2 {
    Session
}
