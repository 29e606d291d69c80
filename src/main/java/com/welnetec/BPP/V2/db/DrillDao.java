/*
 * Maps Drill objects to and from the drill table's three columns for greenDAO. bindValues writes
 * an entity into an insert or update statement by column position, and the readEntity and readKey
 * overloads rebuild an entity or its key from a cursor row at a given offset. Keys are never taken
 * from the insert row ID, so an entity's index comes only from the entity itself.
 */
package com.welnetec.BPP.V2.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table DRILL.
*/
public class DrillDao extends AbstractDao<Drill, Long> {

    public static final String TABLENAME = "drill";

    /**
     * Properties of entity Drill.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal, used as the cursor offset; statement
         * bind positions are this ordinal plus one.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "index");
        public final static Property DrillName = new Property(1, String.class, "drillname", false, "drillname");
        public final static Property Locked = new Property(2, String.class, "locked", false, "locked");
    }


    public DrillDao(DaoConfig config) {
        super(config);
    }
    
    public DrillDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Drill entity) {
        // Clearing first means a null field leaves its parameter as SQL NULL instead of keeping a
        // value bound for an earlier entity.
        stmt.clearBindings();
 
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }
        String drillname = entity.getDrillname();
        if (drillname != null) {
            stmt.bindString(2, drillname);
        }
        String locked = entity.getLocked();
        if (locked != null) {
            stmt.bindString(3, locked);
        }
    }

    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, Drill entity, int offset) {
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));

        // A NULL text column comes back as an empty string, not null, so a saved null name or
        // locked value reads back as "".
        entity.setDrillname(cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1));
        entity.setLocked(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
     }

    @Override
    protected Drill readEntity(Cursor cursor, int offset) {
        // Mirrors the method above, building a new entity with the same NULL rules: a null index
        // stays null and NULL text becomes "".
        Drill drill = new Drill(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
        return drill;
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Drill entity, long rowId) {
        // Returning null leaves the entity's index as it was, so the row ID produced by the insert
        // is never copied into it.
        return null;
    }

    /** @inheritdoc */
    @Override
    protected Long getKey(Drill entity) {
        // A null entity or one with no index has no key, so it cannot be found in the identity
        // scope.
        return entity != null ? entity.getIndex() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }
}
