/*
 * Maps PracticePlan objects to and from the practiceplan table's four columns for greenDAO.
 * bindValues writes index, name, drills and start by position, and the readEntity and readKey
 * overloads rebuild a plan or its key from a cursor row starting at a given offset. After an
 * insert the key is not set from the row ID, so a plan's index is only what the plan already
 * carries.
 */
package com.welnetec.BPP.V2.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class PracticePlanDao extends AbstractDao<PracticePlan, Long> {

    public static final String TABLENAME = "practiceplan";

    /**
     * Properties of entity PracticePlan.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 give the cursor offsets used when reading; bindValues binds these same
         * columns at positions 1 to 4.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "index");
        public final static Property PlanName = new Property(1, String.class, "planname", false, "planname");
        public final static Property Drills = new Property(2, String.class, "drills", false, "drills");
        public final static Property Start = new Property(3, String.class, "start", false, "start");
    }


    public PracticePlanDao(DaoConfig config) {
        super(config);
    }
    
    public PracticePlanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PracticePlan entity) {
        // Without this, a field that is null on this plan would keep a value bound for the
        // previous plan instead of being written as SQL NULL.
        stmt.clearBindings();
 
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }
        String planname = entity.getPlanname();
        if (planname != null) {
            stmt.bindString(2, planname);
        }
        String drills = entity.getDrills();
        if (drills != null) {
            stmt.bindString(3, drills);
        }
        String start = entity.getStart();
        if (start != null) {
            stmt.bindString(4, start);
        }
    }

    /** @inheritdoc */
    @Override
    protected void readEntity(Cursor cursor, PracticePlan entity, int offset) {
        // Index stays null when NULL, while each text column below turns NULL into "", so a stored
        // null drills or start string reads back as empty.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPlanname(cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1));
        entity.setDrills(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
        entity.setStart(cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3));
     }

    @Override
    protected PracticePlan readEntity(Cursor cursor, int offset) {
        // Builds a new plan with the same rules as the overload above; the offset lets the row's
        // columns start anywhere in a wider cursor.
        PracticePlan plan = new PracticePlan(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3));
        return plan;
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PracticePlan entity, long rowId) {
        // The row ID from the insert is discarded, so a plan inserted with a null index keeps a
        // null index afterwards.
        return null;
    }

    /** @inheritdoc */
    @Override
    protected Long getKey(PracticePlan entity) {
        // A null plan or one without an index yields no key.
        return entity != null ? entity.getIndex() : null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // Reads only the index column at the offset, giving null when it is NULL.
        return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
    }
}
