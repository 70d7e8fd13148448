/*
 * Builds one DAO for each of the fifteen entity types for a single session and hands them out
 * through getters. For each type, the constructor copies the DAO's config from the map that
 * DaoMaster built and gives the copy its own identity scope of the requested type. It then
 * constructs the DAO with that config and this session, and finally maps the entity class to its
 * DAO. AccountBook reaches its bill DAO through getAccountBillDao on the session it holds. clear()
 * drops cached entities but leaves database rows untouched.
 */
package com.bradalor.android.model;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs; they own the identity scopes that clear() empties.
     */
    private final DaoConfig deleteInfoDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig tripDaoConfig;
    private final DaoConfig tripDayDaoConfig;
    private final DaoConfig nodeDaoConfig;
    private final DaoConfig noteDaoConfig;
    private final DaoConfig videoDaoConfig;
    private final DaoConfig photoDaoConfig;
    private final DaoConfig audioDaoConfig;
    private final DaoConfig memoDaoConfig;
    private final DaoConfig commentDaoConfig;
    private final DaoConfig tipDaoConfig;
    private final DaoConfig tipTextDaoConfig;
    private final DaoConfig accountBookDaoConfig;
    private final DaoConfig accountBillDaoConfig;

    /**
     * Created once in the constructor and shared by all callers of this session.
     */
    private final DeleteInfoDao deleteInfoDao;
    private final UserDao userDao;
    private final TripDao tripDao;
    private final TripDayDao tripDayDao;
    private final NodeDao nodeDao;
    private final NoteDao noteDao;
    private final VideoDao videoDao;
    private final PhotoDao photoDao;
    private final AudioDao audioDao;
    private final MemoDao memoDao;
    private final CommentDao commentDao;
    private final TipDao tipDao;
    private final TipTextDao tipTextDao;
    private final AccountBookDao accountBookDao;
    private final AccountBillDao accountBillDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that each session gets its own identity scope instead of sharing the master's;
        // a DAO class missing from the map yields null here, and clone then throws a
        // NullPointerException.
        deleteInfoDaoConfig = daoConfigMap.get(DeleteInfoDao.class).clone();
        // The type selects the caching mode, for example IdentityScopeType.Session from the
        // default newSession().
        deleteInfoDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        tripDaoConfig = daoConfigMap.get(TripDao.class).clone();
        tripDaoConfig.initIdentityScope(type);

        tripDayDaoConfig = daoConfigMap.get(TripDayDao.class).clone();
        tripDayDaoConfig.initIdentityScope(type);

        nodeDaoConfig = daoConfigMap.get(NodeDao.class).clone();
        nodeDaoConfig.initIdentityScope(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        videoDaoConfig = daoConfigMap.get(VideoDao.class).clone();
        videoDaoConfig.initIdentityScope(type);

        photoDaoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoDaoConfig.initIdentityScope(type);

        audioDaoConfig = daoConfigMap.get(AudioDao.class).clone();
        audioDaoConfig.initIdentityScope(type);

        memoDaoConfig = daoConfigMap.get(MemoDao.class).clone();
        memoDaoConfig.initIdentityScope(type);

        commentDaoConfig = daoConfigMap.get(CommentDao.class).clone();
        commentDaoConfig.initIdentityScope(type);

        tipDaoConfig = daoConfigMap.get(TipDao.class).clone();
        tipDaoConfig.initIdentityScope(type);

        tipTextDaoConfig = daoConfigMap.get(TipTextDao.class).clone();
        tipTextDaoConfig.initIdentityScope(type);

        accountBookDaoConfig = daoConfigMap.get(AccountBookDao.class).clone();
        accountBookDaoConfig.initIdentityScope(type);

        accountBillDaoConfig = daoConfigMap.get(AccountBillDao.class).clone();
        accountBillDaoConfig.initIdentityScope(type);

        // The configs must be ready before the DAOs are built, since each DAO receives its config
        // together with this session.
        deleteInfoDao = new DeleteInfoDao(deleteInfoDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        tripDao = new TripDao(tripDaoConfig, this);
        tripDayDao = new TripDayDao(tripDayDaoConfig, this);
        nodeDao = new NodeDao(nodeDaoConfig, this);
        noteDao = new NoteDao(noteDaoConfig, this);
        videoDao = new VideoDao(videoDaoConfig, this);
        photoDao = new PhotoDao(photoDaoConfig, this);
        audioDao = new AudioDao(audioDaoConfig, this);
        memoDao = new MemoDao(memoDaoConfig, this);
        commentDao = new CommentDao(commentDaoConfig, this);
        tipDao = new TipDao(tipDaoConfig, this);
        tipTextDao = new TipTextDao(tipTextDaoConfig, this);
        accountBookDao = new AccountBookDao(accountBookDaoConfig, this);
        accountBillDao = new AccountBillDao(accountBillDaoConfig, this);

        // Lets the generic calls of AbstractDaoSession, such as insert(entity), pick the DAO by
        // the entity's class.
        registerDao(DeleteInfo.class, deleteInfoDao);
        registerDao(User.class, userDao);
        registerDao(Trip.class, tripDao);
        registerDao(TripDay.class, tripDayDao);
        registerDao(Node.class, nodeDao);
        registerDao(Note.class, noteDao);
        registerDao(Video.class, videoDao);
        registerDao(Photo.class, photoDao);
        registerDao(Audio.class, audioDao);
        registerDao(Memo.class, memoDao);
        registerDao(Comment.class, commentDao);
        registerDao(Tip.class, tipDao);
        registerDao(TipText.class, tipTextDao);
        registerDao(AccountBook.class, accountBookDao);
        registerDao(AccountBill.class, accountBillDao);
    }
    
    /**
     * Empties every identity scope so later loads read rows afresh; objects already handed out
     * keep their state, and the database is unchanged.
     */
    public void clear() {
        deleteInfoDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        tripDaoConfig.getIdentityScope().clear();
        tripDayDaoConfig.getIdentityScope().clear();
        nodeDaoConfig.getIdentityScope().clear();
        noteDaoConfig.getIdentityScope().clear();
        videoDaoConfig.getIdentityScope().clear();
        photoDaoConfig.getIdentityScope().clear();
        audioDaoConfig.getIdentityScope().clear();
        memoDaoConfig.getIdentityScope().clear();
        commentDaoConfig.getIdentityScope().clear();
        tipDaoConfig.getIdentityScope().clear();
        tipTextDaoConfig.getIdentityScope().clear();
        accountBookDaoConfig.getIdentityScope().clear();
        accountBillDaoConfig.getIdentityScope().clear();
    }

    public DeleteInfoDao getDeleteInfoDao() {
        return deleteInfoDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public TripDao getTripDao() {
        return tripDao;
    }

    public TripDayDao getTripDayDao() {
        return tripDayDao;
    }

    public NodeDao getNodeDao() {
        return nodeDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public VideoDao getVideoDao() {
        return videoDao;
    }

    public PhotoDao getPhotoDao() {
        return photoDao;
    }

    public AudioDao getAudioDao() {
        return audioDao;
    }

    public MemoDao getMemoDao() {
        return memoDao;
    }

    public CommentDao getCommentDao() {
        return commentDao;
    }

    public TipDao getTipDao() {
        return tipDao;
    }

    public TipTextDao getTipTextDao() {
        return tipTextDao;
    }

    public AccountBookDao getAccountBookDao() {
        return accountBookDao;
    }

    /**
     * Used by AccountBook.getAccountBillList to load bills lazily.
     */
    public AccountBillDao getAccountBillDao() {
        return accountBillDao;
    }

}
