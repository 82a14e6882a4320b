package org.b.a;

import org.b.a.d.i;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the shortened name of org.greenrobot.greendao.Property. It is a real Property, so
 * DaoConfig finds the DAOs' Properties fields.
 */
public class g extends Property {

    public g(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        super(ordinal, type, name, primaryKey, columnName);
    }

    /** eq */
    public i a(Object value) {
        return wrap(eq(value));
    }

    /** in */
    public i a(Collection<?> values) {
        return wrap(in(values));
    }

    /** lt */
    public i b(Object value) {
        return wrap(lt(value));
    }

    private static i wrap(final WhereCondition condition) {
        return new i() {
            @Override
            public void appendTo(StringBuilder builder, String tableAlias) {
                condition.appendTo(builder, tableAlias);
            }

            @Override
            public void appendValuesTo(List<Object> values) {
                condition.appendValuesTo(values);
            }
        };
    }
}
