package org.b.a;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.b.a.d.i;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.DatabaseStatement;

import java.util.List;

/**
 * Stand-in for the shortened name of org.greenrobot.greendao.AbstractDao. The DAOs implement the
 * short-named abstract members; the real abstract members hand on to them.
 */
public abstract class a_2<T, K> extends AbstractDao<T, K> {

    public a_2(org.b.a.c.a_2 config, c_2 daoSession) {
        super(config.config, daoSession);
    }

    /** getKey */
    protected abstract K a(T entity);

    /** updateKeyAfterInsert */
    protected abstract K a(T entity, long rowId);

    /** bindValues(SQLiteStatement, T) */
    protected abstract void a(SQLiteStatement stmt, T entity);

    /** bindValues(DatabaseStatement, T) */
    protected abstract void a(org.b.a.a.c_2 stmt, T entity);

    /** readKey */
    protected abstract K c(Cursor cursor, int offset);

    /** readEntity */
    protected abstract T d(Cursor cursor, int offset);

    /** isEntityUpdateable */
    protected abstract boolean a();

    /** insert */
    public long b(T entity) {
        return insert(entity);
    }

    /** deleteByKey */
    public void c(K key) {
        deleteByKey(key);
    }

    /** update */
    public void d(T entity) {
        update(entity);
    }

    /** queryBuilder */
    public QueryBuilder<T> e() {
        return new QueryBuilder<>(queryBuilder());
    }

    /** count */
    public long g() {
        return count();
    }

    // Not final: the raw DAOs declare their own public readKey/readEntity(Cursor, int).
    @Override
    protected K readKey(Cursor cursor, int offset) {
        return c(cursor, offset);
    }

    @Override
    protected T readEntity(Cursor cursor, int offset) {
        return d(cursor, offset);
    }

    /** Only refresh() reads into an existing entity, and nothing here calls it. */
    @Override
    protected void readEntity(Cursor cursor, T entity, int offset) {
        throw new UnsupportedOperationException("refresh is not supported");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, T entity) {
        a(new org.b.a.a.c_2(stmt), entity);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, T entity) {
        a(stmt, entity);
    }

    @Override
    protected final K updateKeyAfterInsert(T entity, long rowId) {
        return a(entity, rowId);
    }

    @Override
    protected final K getKey(T entity) {
        return a(entity);
    }

    @Override
    protected final boolean hasKey(T entity) {
        return a(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return a();
    }

    /**
     * Short-named org.greenrobot.greendao.query.QueryBuilder.
     */
    public static final class QueryBuilder<T> {
        private final org.greenrobot.greendao.query.QueryBuilder<T> builder;

        QueryBuilder(org.greenrobot.greendao.query.QueryBuilder<T> builder) {
            this.builder = builder;
        }

        /** where */
        public QueryBuilder<T> a(i condition, i... more) {
            builder.where(condition, more);
            return this;
        }

        /** limit */
        public QueryBuilder<T> a(int limit) {
            builder.limit(limit);
            return this;
        }

        /** buildDelete */
        public DeleteQuery<T> b() {
            return new DeleteQuery<>(builder.buildDelete());
        }

        /** list */
        public List<T> c() {
            return builder.list();
        }
    }

    /**
     * Short-named org.greenrobot.greendao.query.DeleteQuery.
     */
    public static final class DeleteQuery<T> {
        private final org.greenrobot.greendao.query.DeleteQuery<T> query;

        DeleteQuery(org.greenrobot.greendao.query.DeleteQuery<T> query) {
            this.query = query;
        }

        /** executeDeleteWithoutDetachingEntities */
        public void b() {
            query.executeDeleteWithoutDetachingEntities();
        }
    }
}
