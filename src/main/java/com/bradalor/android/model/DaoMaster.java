/*
 * Sets up the greenDAO schema at version 3. Static helpers create or drop one table per entity,
 * and OpenHelper creates them when Android first opens the database. The constructor registers the
 * fifteen DAO classes so that sessions can be built from the shared config map, and newSession
 * gives each caller a DaoSession over the same database. Adding an entity means adding it to the
 * create, drop and register lists alike, as well as to DaoSession.
 */
package com.bradalor.android.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade on existing databases.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, greenDAO adds IF NOT EXISTS, so tables already present are left
        // alone.
        DeleteInfoDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        TripDao.createTable(db, ifNotExists);
        TripDayDao.createTable(db, ifNotExists);
        NodeDao.createTable(db, ifNotExists);
        NoteDao.createTable(db, ifNotExists);
        VideoDao.createTable(db, ifNotExists);
        PhotoDao.createTable(db, ifNotExists);
        AudioDao.createTable(db, ifNotExists);
        MemoDao.createTable(db, ifNotExists);
        CommentDao.createTable(db, ifNotExists);
        TipDao.createTable(db, ifNotExists);
        TipTextDao.createTable(db, ifNotExists);
        AccountBookDao.createTable(db, ifNotExists);
        AccountBillDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DeleteInfoDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        TripDao.dropTable(db, ifExists);
        TripDayDao.dropTable(db, ifExists);
        NodeDao.dropTable(db, ifExists);
        NoteDao.dropTable(db, ifExists);
        VideoDao.dropTable(db, ifExists);
        PhotoDao.dropTable(db, ifExists);
        AudioDao.dropTable(db, ifExists);
        MemoDao.dropTable(db, ifExists);
        CommentDao.dropTable(db, ifExists);
        TipDao.dropTable(db, ifExists);
        TipTextDao.dropTable(db, ifExists);
        AccountBookDao.dropTable(db, ifExists);
        AccountBillDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade abstract, so subclasses decide how a version change is migrated.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because no table exists yet on a fresh database.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every table and all its rows are lost; onCreate then rebuilds the empty schema at
            // the new version.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DeleteInfoDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(TripDao.class);
        registerDaoClass(TripDayDao.class);
        registerDaoClass(NodeDao.class);
        registerDaoClass(NoteDao.class);
        registerDaoClass(VideoDao.class);
        registerDaoClass(PhotoDao.class);
        registerDaoClass(AudioDao.class);
        registerDaoClass(MemoDao.class);
        registerDaoClass(CommentDao.class);
        registerDaoClass(TipDao.class);
        registerDaoClass(TipTextDao.class);
        registerDaoClass(AccountBookDao.class);
        registerDaoClass(AccountBillDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities per session, so repeated loads of one key return
        // the same object until clear() is called.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
