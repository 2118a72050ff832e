/*
 * Maps PlayHistory objects to the PLAY_HISTORY table for greenDAO. DaoMaster calls createTable and
 * dropTable when the schema is built or upgraded. On writes, bindValues puts the five fields into
 * statement slots 1 to 5, in column order. On reads, readKey and readEntity take columns 0 to 4
 * from a cursor, starting at the given offset. Property ordinals, slots and offsets must stay in
 * the same order for all three to agree.
 */
package com.talvizo.waterbear.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "PLAY_HISTORY", in the form greenDAO's generator gives for PlayHistory.
 */
public class PlayHistoryDao extends AbstractDao<PlayHistory, Long> {

    public static final String TABLENAME = "PLAY_HISTORY";

    /**
     * Properties of entity PlayHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position, the same as the cursor offset used when reading;
         * "_id" is the key column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Pageurl = new Property(3, String.class, "pageurl", false, "PAGEURL");
        public final static Property Ymdhms = new Property(4, String.class, "ymdhms", false, "YMDHMS");
    }


    public PlayHistoryDao(DaoConfig config) {
        super(config);
    }

    public PlayHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // True makes creation a no-op when the table exists; OpenHelper.onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the row id; AUTOINCREMENT stops SQLite reusing ids of
        // deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"PLAY_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"TITLE\" TEXT," + // 2: title
                "\"PAGEURL\" TEXT," + // 3: pageurl
                "\"YMDHMS\" TEXT);"); // 4: ymdhms
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // DevOpenHelper passes true on upgrade, so a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PLAY_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PlayHistory entity) {
        // Slots left unbound stay NULL; without clearing, binding a null title after an entity
        // titled "A" would write "A" again.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so an insert gets the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound, because the column is NOT NULL.
        stmt.bindLong(2, entity.getType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String pageurl = entity.getPageurl();
        if (pageurl != null) {
            stmt.bindString(4, pageurl);
        }

        String ymdhms = entity.getYmdhms();
        if (ymdhms != null) {
            stmt.bindString(5, ymdhms);
        }
    }

    /**
     * Same bindings for the platform statement type; both versions must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PlayHistory entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String pageurl = entity.getPageurl();
        if (pageurl != null) {
            stmt.bindString(4, pageurl);
        }

        String ymdhms = entity.getYmdhms();
        if (ymdhms != null) {
            stmt.bindString(5, ymdhms);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start partway through a row; offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PlayHistory readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor's order, which is the column order.
        PlayHistory entity = new PlayHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pageurl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // ymdhms
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PlayHistory entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // No null check, since TYPE is NOT NULL.
        entity.setType(cursor.getInt(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPageurl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setYmdhms(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }

    @Override
    protected final Long updateKeyAfterInsert(PlayHistory entity, long rowId) {
        // With _id as the row id, the insert's rowId is the new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PlayHistory entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PlayHistory entity) {
        // The entity must not be null here, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets update() write changed fields of a loaded entity back to its row.
        return true;
    }

}
