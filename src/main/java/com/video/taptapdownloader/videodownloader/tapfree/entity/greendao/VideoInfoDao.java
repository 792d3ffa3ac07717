/*
 * Maps VideoInfo entities to rows of the VIDEO_INFO SQLite table through greenDAO's AbstractDao,
 * which calls these hooks on insert, update and load. Writing goes through bindValues, which binds
 * each field at the statement index one above its Properties ordinal. Reading goes through
 * readEntity, which takes each field from the cursor at offset plus that ordinal. The chunk list
 * is the only field passed through a converter and is stored as text; booleans are stored as 0 or
 * 1. Ordinals, createTable column order, bind indexes and cursor offsets must change together, or
 * fields land in the wrong columns.
 */
package com.video.taptapdownloader.videodownloader.tapfree.entity.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.List;

/**
 * DAO for table "VIDEO_INFO" (downloads).
 */
public class VideoInfoDao extends AbstractDao<VideoInfo, Long> {

    /**
     * createTable and dropTable spell the table name out in their SQL instead of using this
     * constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "VIDEO_INFO";

    /**
     * Properties of entity VideoInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, entity field name, primary-key flag and column name;
         * for example Path has ordinal 7, so it is bound at index 8 and read from offset + 7.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
        /**
         * Properties with primitive types map to NOT NULL columns and are bound unconditionally,
         * so they never hold NULL.
         */
        public final static Property Size = new Property(4, long.class, "size", false, "SIZE");
        public final static Property Duration = new Property(5, long.class, "duration", false, "DURATION");
        public final static Property Uri = new Property(6, String.class, "uri", false, "URI");
        public final static Property Path = new Property(7, String.class, "path", false, "PATH");
        public final static Property AllSize = new Property(8, long.class, "allSize", false, "ALL_SIZE");
        public final static Property DownloadSize = new Property(9, long.class, "downloadSize", false, "DOWNLOAD_SIZE");
        public final static Property DownloadSizeNormal = new Property(10, long.class, "downloadSizeNormal", false, "DOWNLOAD_SIZE_NORMAL");
        public final static Property DownloadSpeedNormal = new Property(11, long.class, "downloadSpeedNormal", false, "DOWNLOAD_SPEED_NORMAL");
        public final static Property DownloadSpeedPro = new Property(12, long.class, "downloadSpeedPro", false, "DOWNLOAD_SPEED_PRO");
        public final static Property DownloadProgress = new Property(13, int.class, "downloadProgress", false, "DOWNLOAD_PROGRESS");
        public final static Property DownloadTime = new Property(14, long.class, "downloadTime", false, "DOWNLOAD_TIME");
        /**
         * Boolean properties are INTEGER columns holding 1 for true and 0 for false, read back as
         * nonzero equals true.
         */
        public final static Property IsCopySuccess = new Property(15, boolean.class, "isCopySuccess", false, "IS_COPY_SUCCESS");
        public final static Property IsDoanloadSuccess = new Property(16, boolean.class, "isDoanloadSuccess", false, "IS_DOANLOAD_SUCCESS");
        public final static Property IsDownloadFailed = new Property(17, boolean.class, "isDownloadFailed", false, "IS_DOWNLOAD_FAILED");
        public final static Property IsLocked = new Property(18, boolean.class, "isLocked", false, "IS_LOCKED");
        /**
         * Declared as String because the column holds the converter's text form, though the
         * entity's field is a List.
         */
        public final static Property Chunks = new Property(19, String.class, "chunks", false, "CHUNKS");
        public final static Property TotalChunks = new Property(20, int.class, "totalChunks", false, "TOTAL_CHUNKS");
        public final static Property Chunked = new Property(21, boolean.class, "chunked", false, "CHUNKED");
        public final static Property WebSite = new Property(22, String.class, "webSite", false, "WEB_SITE");
        public final static Property Chicun = new Property(23, String.class, "chicun", false, "CHICUN");
        public final static Property SourcePageUrl = new Property(24, String.class, "sourcePageUrl", false, "SOURCE_PAGE_URL");
        public final static Property SourcePageTitle = new Property(25, String.class, "sourcePageTitle", false, "SOURCE_PAGE_TITLE");
    }

    /**
     * One converter instance serves both directions, turning the chunk list into the CHUNKS text
     * on write and back into a list on read.
     */
    private final StringListConverter chunksConverter = new StringListConverter();

    public VideoInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session variant passes the DaoSession on to AbstractDao along with the table config.
     */
    public VideoInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, the statement does nothing when the table already exists, so
        // calling it on every database open is harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so in SQLite it aliases the rowid and inserting NULL there
        // makes SQLite choose a new id.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"FILE_NAME\" TEXT," + // 2: fileName
                "\"TYPE\" TEXT," + // 3: type
                "\"SIZE\" INTEGER NOT NULL ," + // 4: size
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"URI\" TEXT," + // 6: uri
                "\"PATH\" TEXT," + // 7: path
                "\"ALL_SIZE\" INTEGER NOT NULL ," + // 8: allSize
                "\"DOWNLOAD_SIZE\" INTEGER NOT NULL ," + // 9: downloadSize
                "\"DOWNLOAD_SIZE_NORMAL\" INTEGER NOT NULL ," + // 10: downloadSizeNormal
                "\"DOWNLOAD_SPEED_NORMAL\" INTEGER NOT NULL ," + // 11: downloadSpeedNormal
                "\"DOWNLOAD_SPEED_PRO\" INTEGER NOT NULL ," + // 12: downloadSpeedPro
                "\"DOWNLOAD_PROGRESS\" INTEGER NOT NULL ," + // 13: downloadProgress
                "\"DOWNLOAD_TIME\" INTEGER NOT NULL ," + // 14: downloadTime
                "\"IS_COPY_SUCCESS\" INTEGER NOT NULL ," + // 15: isCopySuccess
                "\"IS_DOANLOAD_SUCCESS\" INTEGER NOT NULL ," + // 16: isDoanloadSuccess
                "\"IS_DOWNLOAD_FAILED\" INTEGER NOT NULL ," + // 17: isDownloadFailed
                "\"IS_LOCKED\" INTEGER NOT NULL ," + // 18: isLocked
                "\"CHUNKS\" TEXT," + // 19: chunks
                "\"TOTAL_CHUNKS\" INTEGER NOT NULL ," + // 20: totalChunks
                "\"CHUNKED\" INTEGER NOT NULL ," + // 21: chunked
                "\"WEB_SITE\" TEXT," + // 22: webSite
                "\"CHICUN\" TEXT," + // 23: chicun
                "\"SOURCE_PAGE_URL\" TEXT," + // 24: sourcePageUrl
                "\"SOURCE_PAGE_TITLE\" TEXT);"); // 25: sourcePageTitle
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a table that is absent is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO_INFO\"";
        db.execSQL(sql);
    }

    /**
     * greenDAO calls whichever bindValues overload matches its statement type, so both overloads
     * must bind the same values at the same indexes.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, VideoInfo entity) {
        // Statements are reused across entities; without clearing, a null field would keep the
        // previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so the insert writes NULL and SQLite assigns the next rowid,
        // which updateKeyAfterInsert copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        // Primitive fields need no null check; zero is stored as 0, not NULL.
        stmt.bindLong(5, entity.getSize());

        stmt.bindLong(6, entity.getDuration());

        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(7, uri);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }

        stmt.bindLong(9, entity.getAllSize());

        stmt.bindLong(10, entity.getDownloadSize());

        stmt.bindLong(11, entity.getDownloadSizeNormal());

        stmt.bindLong(12, entity.getDownloadSpeedNormal());

        stmt.bindLong(13, entity.getDownloadSpeedPro());

        stmt.bindLong(14, entity.getDownloadProgress());

        stmt.bindLong(15, entity.getDownloadTime());

        // The flag becomes 1 or 0 here, which readEntity reverses with getShort(...) != 0.
        stmt.bindLong(16, entity.getIsCopySuccess() ? 1L: 0L);

        stmt.bindLong(17, entity.getIsDoanloadSuccess() ? 1L: 0L);

        stmt.bindLong(18, entity.getIsDownloadFailed() ? 1L: 0L);

        stmt.bindLong(19, entity.getIsLocked() ? 1L: 0L);

        // A null list leaves CHUNKS NULL, and readEntity then restores null, not an empty list.
        List chunks = entity.getChunks();
        if (chunks != null) {
            stmt.bindString(20, chunksConverter.convertToDatabaseValue(chunks));
        }

        stmt.bindLong(21, entity.getTotalChunks());

        stmt.bindLong(22, entity.getChunked() ? 1L: 0L);

        String webSite = entity.getWebSite();
        if (webSite != null) {
            stmt.bindString(23, webSite);
        }

        String chicun = entity.getChicun();
        if (chicun != null) {
            stmt.bindString(24, chicun);
        }

        String sourcePageUrl = entity.getSourcePageUrl();
        if (sourcePageUrl != null) {
            stmt.bindString(25, sourcePageUrl);
        }

        String sourcePageTitle = entity.getSourcePageTitle();
        if (sourcePageTitle != null) {
            stmt.bindString(26, sourcePageTitle);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload above, for plain Android SQLiteStatement
     * objects.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, VideoInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }

        stmt.bindLong(5, entity.getSize());

        stmt.bindLong(6, entity.getDuration());

        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(7, uri);
        }

        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }

        stmt.bindLong(9, entity.getAllSize());

        stmt.bindLong(10, entity.getDownloadSize());

        stmt.bindLong(11, entity.getDownloadSizeNormal());

        stmt.bindLong(12, entity.getDownloadSpeedNormal());

        stmt.bindLong(13, entity.getDownloadSpeedPro());

        stmt.bindLong(14, entity.getDownloadProgress());

        stmt.bindLong(15, entity.getDownloadTime());

        stmt.bindLong(16, entity.getIsCopySuccess() ? 1L: 0L);

        stmt.bindLong(17, entity.getIsDoanloadSuccess() ? 1L: 0L);

        stmt.bindLong(18, entity.getIsDownloadFailed() ? 1L: 0L);

        stmt.bindLong(19, entity.getIsLocked() ? 1L: 0L);

        List chunks = entity.getChunks();
        if (chunks != null) {
            stmt.bindString(20, chunksConverter.convertToDatabaseValue(chunks));
        }

        stmt.bindLong(21, entity.getTotalChunks());

        stmt.bindLong(22, entity.getChunked() ? 1L: 0L);

        String webSite = entity.getWebSite();
        if (webSite != null) {
            stmt.bindString(23, webSite);
        }

        String chicun = entity.getChicun();
        if (chicun != null) {
            stmt.bindString(24, chicun);
        }

        String sourcePageUrl = entity.getSourcePageUrl();
        if (sourcePageUrl != null) {
            stmt.bindString(25, sourcePageUrl);
        }

        String sourcePageTitle = entity.getSourcePageTitle();
        if (sourcePageTitle != null) {
            stmt.bindString(26, sourcePageTitle);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor; the key is the first
        // column, so it is read at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public VideoInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 25, so the VideoInfo constructor's parameters must
        // stay in that order; if a query puts three other columns first, offset is 3 and url comes
        // from column 4.
        VideoInfo entity = new VideoInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // type
            cursor.getLong(offset + 4), // size
            cursor.getLong(offset + 5), // duration
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // uri
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // path
            cursor.getLong(offset + 8), // allSize
            cursor.getLong(offset + 9), // downloadSize
            cursor.getLong(offset + 10), // downloadSizeNormal
            cursor.getLong(offset + 11), // downloadSpeedNormal
            cursor.getLong(offset + 12), // downloadSpeedPro
            cursor.getInt(offset + 13), // downloadProgress
            cursor.getLong(offset + 14), // downloadTime
            cursor.getShort(offset + 15) != 0, // isCopySuccess
            cursor.getShort(offset + 16) != 0, // isDoanloadSuccess
            cursor.getShort(offset + 17) != 0, // isDownloadFailed
            cursor.getShort(offset + 18) != 0, // isLocked
            cursor.isNull(offset + 19) ? null : chunksConverter.convertToEntityProperty(cursor.getString(offset + 19)), // chunks
            cursor.getInt(offset + 20), // totalChunks
            cursor.getShort(offset + 21) != 0, // chunked
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // webSite
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // chicun
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // sourcePageUrl
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // sourcePageTitle
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the row, setting nullable fields back to
     * null where the column is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, VideoInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSize(cursor.getLong(offset + 4));
        entity.setDuration(cursor.getLong(offset + 5));
        entity.setUri(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAllSize(cursor.getLong(offset + 8));
        entity.setDownloadSize(cursor.getLong(offset + 9));
        entity.setDownloadSizeNormal(cursor.getLong(offset + 10));
        entity.setDownloadSpeedNormal(cursor.getLong(offset + 11));
        entity.setDownloadSpeedPro(cursor.getLong(offset + 12));
        entity.setDownloadProgress(cursor.getInt(offset + 13));
        entity.setDownloadTime(cursor.getLong(offset + 14));
        entity.setIsCopySuccess(cursor.getShort(offset + 15) != 0);
        entity.setIsDoanloadSuccess(cursor.getShort(offset + 16) != 0);
        entity.setIsDownloadFailed(cursor.getShort(offset + 17) != 0);
        entity.setIsLocked(cursor.getShort(offset + 18) != 0);
        // NULL is checked before converting, so the converter only ever receives stored text.
        entity.setChunks(cursor.isNull(offset + 19) ? null : chunksConverter.convertToEntityProperty(cursor.getString(offset + 19)));
        entity.setTotalChunks(cursor.getInt(offset + 20));
        entity.setChunked(cursor.getShort(offset + 21) != 0);
        entity.setWebSite(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setChicun(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setSourcePageUrl(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setSourcePageTitle(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }

    @Override
    protected final Long updateKeyAfterInsert(VideoInfo entity, long rowId) {
        // The rowid of the new row is the _id value, so setting it lets the entity be updated or
        // deleted afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VideoInfo entity) {
        // Null-safe: a null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(VideoInfo entity) {
        // A null id means the entity has no row yet; an insert fills it through
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write changed fields of a loaded entity back to its row.
        return true;
    }

}
