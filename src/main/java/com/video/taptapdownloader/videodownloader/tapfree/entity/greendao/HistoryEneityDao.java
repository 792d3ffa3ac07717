/*
 * Maps HistoryEneity objects to rows of HISTORY_ENEITY and back for greenDAO. The Properties
 * ordinals, the CREATE TABLE column order, the 1-based bind slots and the cursor offsets all
 * follow one order: _id, TITLE, URL, TIME. After an insert, the new row id is written back to the
 * entity, so later updates and deletes can find its row.
 */
package com.video.taptapdownloader.videodownloader.tapfree.entity.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HISTORY_ENEITY" (browsing history).
 */
public class HistoryEneityDao extends AbstractDao<HistoryEneity, Long> {

    public static final String TABLENAME = "HISTORY_ENEITY";

    /**
     * Properties of entity HistoryEneity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal and column name here must match the CREATE TABLE order and the cursor
         * offsets in readEntity; Id maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Time = new Property(3, long.class, "time", false, "TIME");
    }

    public HistoryEneityDao(DaoConfig config) {
        super(config);
    }

    public HistoryEneityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TIME is NOT NULL and is read with getLong alone; the entity's primitive long always has
        // a value to bind.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY_ENEITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"URL\" TEXT," + // 2: url
                "\"TIME\" INTEGER NOT NULL);"); // 3: time
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY_ENEITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HistoryEneity entity) {
        // Clearing first makes null fields go in as SQL NULL; if the statement was used before, a
        // null title would otherwise keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 unbound (NULL), so SQLite's AUTOINCREMENT assigns the next row
        // id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        stmt.bindLong(4, entity.getTime());
    }

    /**
     * Same bindings as the DatabaseStatement overload, but for a plain Android SQLiteStatement;
     * both overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HistoryEneity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        stmt.bindLong(4, entity.getTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 for a plain query, and
        // further on in a join. _id sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public HistoryEneity readEntity(Cursor cursor, int offset) {
        // Reads the columns in Properties order; with offset 4, title is column 5 and time is
        // column 7.
        HistoryEneity entity = new HistoryEneity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.getLong(offset + 3) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HistoryEneity entity, int offset) {
        // Fills an existing instance instead of making a new one, so objects already held
        // elsewhere see the refreshed values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.getLong(offset + 3));
     }

    @Override
    protected final Long updateKeyAfterInsert(HistoryEneity entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it makes hasKey true from now on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HistoryEneity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HistoryEneity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
