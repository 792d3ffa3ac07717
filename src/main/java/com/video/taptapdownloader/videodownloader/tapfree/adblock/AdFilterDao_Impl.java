/*
 * Implements AdFilterDao on a Room database. It writes AdFilter rows through an insertion adapter
 * that maps each field to a positional parameter. It clears the table with a reusable delete
 * statement and reads every row back into new AdFilter objects. List fields travel as JSON text
 * through Converters in both directions, and booleans as 0 or 1. Each write runs inside its own
 * transaction.
 */
package com.video.taptapdownloader.videodownloader.tapfree.adblock;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AdFilterDao_Impl implements AdFilterDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AdFilter> __insertionAdapterOfAdFilter;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AdFilterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds one AdFilter per call; parameter indexes 1 to 9 follow the column order in the INSERT
    // text, so the two must change together.
    this.__insertionAdapterOfAdFilter = new EntityInsertionAdapter<AdFilter>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a uid of 0 into NULL, so an AdFilter whose uid was never set is not stored
        // with the literal key 0; OR ABORT makes a conflicting row throw.
        return "INSERT OR ABORT INTO `AdFilter` (`uid`,`filter_str`,`starts_with`,`start_with_domain`,`contains`,`ends_with_last`,`is_exception`,`domains`,`excluded_domains`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AdFilter value) {
        stmt.bindLong(1, value.uid);
        if (value.filterStr == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.filterStr);
        }
        if (value.startsWith == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.startsWith);
        }
        if (value.startsWithDomain == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.startsWithDomain);
        }
        final String _tmp;
        // The three list fields are stored as JSON text, for example ["a","b"] for a two-item
        // list.
        _tmp = Converters.fromList(value.contains);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final int _tmp_1;
        // Booleans become 1 for true and 0 for false; getAll reads any nonzero value back as true.
        _tmp_1 = value.endsWithLast ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isException ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final String _tmp_3;
        _tmp_3 = Converters.fromList(value.domains);
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = Converters.fromList(value.excDomains);
        if (_tmp_4 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_4);
        }
      }
    };
    // One compiled DELETE is kept and lent out through acquire and release, so repeated calls
    // reuse it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM adfilter";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<AdFilter> filters) {
    // The whole list goes in one transaction: if any row throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back the rows already inserted, so a failed call leaves the
    // table unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAdFilter.insert(filters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the
    // statement returns to its shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<AdFilter> getAll() {
    final String _sql = "SELECT * FROM adfilter";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, and the lookup throws if the
      // table lacks any of these columns.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfFilterStr = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_str");
      final int _cursorIndexOfStartsWith = CursorUtil.getColumnIndexOrThrow(_cursor, "starts_with");
      final int _cursorIndexOfStartsWithDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "start_with_domain");
      final int _cursorIndexOfContains = CursorUtil.getColumnIndexOrThrow(_cursor, "contains");
      final int _cursorIndexOfEndsWithLast = CursorUtil.getColumnIndexOrThrow(_cursor, "ends_with_last");
      final int _cursorIndexOfIsException = CursorUtil.getColumnIndexOrThrow(_cursor, "is_exception");
      final int _cursorIndexOfDomains = CursorUtil.getColumnIndexOrThrow(_cursor, "domains");
      final int _cursorIndexOfExcDomains = CursorUtil.getColumnIndexOrThrow(_cursor, "excluded_domains");
      // Sized to the row count; an empty table yields an empty list rather than null.
      final List<AdFilter> _result = new ArrayList<AdFilter>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AdFilter _item;
        _item = new AdFilter();
        _item.uid = _cursor.getInt(_cursorIndexOfUid);
        _item.filterStr = _cursor.getString(_cursorIndexOfFilterStr);
        _item.startsWith = _cursor.getString(_cursorIndexOfStartsWith);
        _item.startsWithDomain = _cursor.getString(_cursorIndexOfStartsWithDomain);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfContains);
        // JSON text is parsed back into a list; a NULL column gives a null list.
        _item.contains = Converters.fromString(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEndsWithLast);
        _item.endsWithLast = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsException);
        _item.isException = _tmp_2 != 0;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfDomains);
        _item.domains = Converters.fromString(_tmp_3);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfExcDomains);
        _item.excDomains = Converters.fromString(_tmp_4);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
