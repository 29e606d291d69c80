/*
 * Ties the greenDAO sessions to a database that is copied whole from the app's assets rather than
 * built by SQL. DaoMaster registers the two DAO classes and hands each new DaoSession the database
 * and the DAO configs. DevOpenHelper.createDataBase must run before the helper first opens the
 * database. Opening first would create an empty file, which createDataBase would then take as
 * already copied.
 */
package com.welnetec.BPP.V2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnetec.BPP.V2.config.Constants;
import com.welnetec.BPP.V2.utils.FileUtils;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Master of DAO: knows all DAOs. The schema is not created here; it comes with the database file
 * shipped in the assets.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed both to the DAO master and to SQLiteOpenHelper; with onUpgrade empty, raising it only
     * bumps the file's stored version.
     */
    public static final int SCHEMA_VERSION = 1;

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DrillDao.class);
        registerDaoClass(PracticePlanDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches entities per session, so loading the same key twice returns the
        // same object.
        return newSession(IdentityScopeType.Session);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the database copied from the assets; the copy is made once, on first use.
     */
    public static class DevOpenHelper extends SQLiteOpenHelper {

        private final Context context;
        private final String name;

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
            this.context = context;
            this.name = name;
        }

        public void createDataBase() throws IOException {
            File dbFile = context.getDatabasePath(name);
            // Any existing file is kept as it is, so a newer asset is never copied over it.
            if (FileUtils.isFileExist(dbFile.getPath())) {
                return;
            }
            dbFile.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(Constants.SQLITE_DB_FILE_NAME);
                 OutputStream out = new FileOutputStream(dbFile)) {
                FileUtils.copy(in, out);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
