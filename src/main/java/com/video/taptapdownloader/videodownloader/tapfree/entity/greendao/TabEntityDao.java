/*
 * Maps TabEntity objects to TAB_ENTITY rows and back for greenDAO. Only id, title and url reach
 * the table, in that order in Properties, CREATE TABLE, the bind slots and the cursor offsets. The
 * icon and preview bitmaps never do, so a tab built from a row has both set to null.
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
 * DAO for table "TAB_ENTITY" (open tabs).
 */
public class TabEntityDao extends AbstractDao<TabEntity, Long> {

    public static final String TABLENAME = "TAB_ENTITY";

    /**
     * Properties of entity TabEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and column _id mark the primary key; each ordinal equals the cursor offset
         * used below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
    }

    public TabEntityDao(DaoConfig config) {
        super(config);
    }

    public TabEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column is NOT NULL, so a tab with a null title or url still inserts.
        db.execSQL("CREATE TABLE " + constraint + "\"TAB_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"URL\" TEXT);"); // 2: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAB_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TabEntity entity) {
        // Clears old bindings, so each null field goes in as NULL instead of a stale value.
        stmt.clearBindings();

        Long id = entity.getId();
        // Left unbound when null, so SQLite's AUTOINCREMENT picks the row id.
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
    }

    /**
     * Same bindings for an Android SQLiteStatement; the two overloads must bind the same slots.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TabEntity entity) {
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
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is read at offset + 0, where offset is this entity's first column in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TabEntity readEntity(Cursor cursor, int offset) {
        // Uses the three-argument constructor, so icon and bitmap start as null on every tab built
        // from a row.
        TabEntity entity = new TabEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // url
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TabEntity entity, int offset) {
        // Overwrites only the stored fields, so a refreshed tab keeps the icon and bitmap it had
        // in memory.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    @Override
    protected final Long updateKeyAfterInsert(TabEntity entity, long rowId) {
        // Writes the new row id back, so later update or delete calls can find the row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TabEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TabEntity entity) {
        // A tab made with the two-argument constructor has no id until it is inserted, so this is
        // false before the insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh an existing instance through the three-argument
        // readEntity.
        return true;
    }

}
