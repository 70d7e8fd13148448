package com.bradalor.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.bradalor.android.app.BradaLorApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The database opens as app.BradaLorApplication opens bradalor.db, but through DaoMaster's own
 * helper: the Application and its BradaLorOpenHelper are not in the build yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelTest {

    private DaoMaster daoMaster;
    private DaoSession session;

    @Before
    public void openDatabase() {
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "bradalor.db", null).getWritableDatabase();
        daoMaster = new DaoMaster(db);
        session = daoMaster.newSession();
    }

    private Trip newTrip() {
        Trip trip = new Trip();
        trip.setName("Lakes");
        session.insert(trip);
        return trip;
    }

    private Date day(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2014, Calendar.MAY, dayOfMonth);
        return c.getTime();
    }

    private Note addNote(Trip trip, Node node, Object media) throws InterruptedException {
        Thread.sleep(2);
        Note note = new Note();
        session.insert(media);
        if (media instanceof Photo) note.setPhoto((Photo) media);
        if (media instanceof Audio) note.setAudio((Audio) media);
        if (media instanceof Video) note.setVideo((Video) media);
        TripHelper.addOrUpdateNoteToNode(session, trip, node, note, node.getCurrentNoteList().size());
        return note;
    }

    @Test
    public void tripTreeIsStoredAndReadBack() throws Exception {
        Trip trip = newTrip();
        TripDay tripDay = TripHelper.addNewDay(session, trip, day(1));
        Node node = TripHelper.addNodeToTripDay(session, trip, tripDay, 7, Node.ENTRY_TYPE_ATTRACTION, Node.ATTRACTION_TYPE_SIGHT, "Pier", false, 46.0, 8.9, 1);
        Photo photo = new Photo();
        photo.setUrl("http://127.0.0.1/p.jpg");
        photo.setLocalUrl("/sdcard/p.jpg");
        addNote(trip, node, photo);
        Audio audio = new Audio();
        audio.setTimeLength(12);
        addNote(trip, node, audio);
        Video video = new Video();
        video.setUrl("http://127.0.0.1/v.mp4");
        addNote(trip, node, video);

        Trip read = daoMaster.newSession().queryBuilder(Trip.class).where(TripDao.Properties.Id.eq(trip.getId())).unique();
        assertEquals("Lakes", read.getName());
        assertEquals(1, (int) read.getPhotosCount());
        assertEquals("/sdcard/p.jpg", read.getFrontCoverPhotoUrl());
        assertEquals(day(1), read.getStartDate());
        List<TripDay> days = read.getCurrentTripDayList();
        assertEquals(1, days.size());
        assertEquals(day(1), days.get(0).getTripDate());
        List<Node> nodes = days.get(0).getCurrentNodeList();
        assertEquals(2, nodes.size());
        Node readNode = nodes.get(1);
        assertEquals("Pier", readNode.getEntryName());
        assertEquals(Node.ATTRACTION_TYPE_SIGHT, readNode.getAttractionType());
        List<Note> notes = readNode.getCurrentNoteList();
        assertEquals(3, notes.size());
        assertEquals("http://127.0.0.1/p.jpg", notes.get(0).getCurrentPhoto().getUrl());
        assertEquals(12, (int) notes.get(1).getCurrentAudio().getTimeLength());
        assertEquals("http://127.0.0.1/v.mp4", notes.get(2).getCurrentVideo().getUrl());
        assertNull(notes.get(0).getCurrentVideo());
    }

    @Test
    public void deletingANodeRecordsDeleteInfos() {
        Trip trip = newTrip();
        TripDay tripDay = TripHelper.addNewDay(session, trip, day(1));
        tripDay.setRemoteId(30L);
        Node node = TripHelper.addNodeToTripDay(session, trip, tripDay, 7, Node.ENTRY_TYPE_HOTEL, null, "Inn", false, 46.0, 8.9, 1);
        node.setRemoteId(40L);

        TripHelper.deleteNode(session, trip, node);

        List<DeleteInfo> infos = session.getDeleteInfoDao().queryBuilder().orderAsc(DeleteInfoDao.Properties.Type).list();
        assertEquals(2, infos.size());
        assertEquals(DeleteInfo.TYPE_NODE, infos.get(0).getType());
        assertEquals(40L, (long) infos.get(0).getDeletedId());
        assertEquals(DeleteInfo.TYPE_TRIPDAY, infos.get(1).getType());
        assertEquals(trip.getId(), infos.get(1).getTripId());
        assertEquals(0, trip.getCurrentTripDayList().size());
        assertEquals(0, session.getNodeDao().count());
        assertNull(trip.getStartDate());
    }

    @Test
    public void addingADayRenumbersTheDays() throws Exception {
        Trip trip = newTrip();
        TripDay third = TripHelper.addNewDay(session, trip, day(3));
        Thread.sleep(2);
        TripDay first = TripHelper.addNewDay(session, trip, day(1));

        assertEquals(first, trip.getCurrentTripDayList().get(0));
        assertEquals(day(1), trip.getStartDate());
        assertEquals(day(3), trip.getEndDate());
        List<TripDay> days = daoMaster.newSession().getTripDayDao()._queryTrip_TripDayList(trip.getId());
        assertEquals(1, (int) days.get(0).getDay());
        assertEquals(3, (int) days.get(1).getDay());
        assertEquals(third.getId(), days.get(1).getId());
    }

    @Test
    public void aPlacesDistanceReadsTheSameWhereTheDecimalPointIsAComma() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            DestinationPOIFooterItem item = new DestinationPOIFooterItem();
            item.setDistance(3.16);
            assertEquals(3.2, item.getDistance(), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void upgradeFromSchemaOneKeepsRowsAndAddsColumns() {
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("v1.db", 0, null);
        DaoMaster.createAllTables(old, false);
        old.execSQL("alter table [NODE] drop column [" + NodeDao.Properties.AttractionType.columnName + "]");
        old.execSQL("alter table [TRIP] drop column [" + TripDao.Properties.FavoritesCount.columnName + "]");
        old.execSQL("alter table [TRIP] drop column [" + TripDao.Properties.TripOrder.columnName + "]");
        old.execSQL("insert into [TRIP] ([" + TripDao.Properties.Name.columnName + "]) values (?)", new Object[] { "Lakes" });
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new BradaLorApplication.BradaLorOpenHelper(RuntimeEnvironment.getApplication(), "v1.db", null).getWritableDatabase();
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        DaoSession upgraded = new DaoMaster(db).newSession();
        Trip trip = upgraded.getTripDao().queryBuilder().unique();
        assertEquals("Lakes", trip.getName());
        trip.setFavoritesCount(4);
        trip.setTripOrder(2);
        upgraded.update(trip);
        TripDay tripDay = TripHelper.addNewDay(upgraded, trip, day(1));
        TripHelper.addNodeToTripDay(upgraded, trip, tripDay, 7, Node.ENTRY_TYPE_ATTRACTION, Node.ATTRACTION_TYPE_SIGHT, "Pier", false, 46.0, 8.9, 1);

        DaoSession read = new DaoMaster(db).newSession();
        Trip readTrip = read.getTripDao().load(trip.getId());
        assertEquals(4, (int) readTrip.getFavoritesCount());
        assertEquals(2, (int) readTrip.getTripOrder());
        assertEquals(Node.ATTRACTION_TYPE_SIGHT, read.getNodeDao().queryBuilder().where(NodeDao.Properties.EntryName.eq("Pier")).unique().getAttractionType());
    }
}
