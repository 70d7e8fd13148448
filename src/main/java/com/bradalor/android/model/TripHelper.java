/*
 * Keeps a trip's in-memory tree (trip, its days, each day's nodes, each node's notes with an
 * optional photo, audio or video) in step with the DaoSession rows when items are added or
 * removed, and offers lookups and type-to-resource mapping over that tree. The add methods and the
 * single-item delete methods end by stamping the trip's updatedAt in seconds and updating the trip
 * row. deleteNote, deleteNode and addNewDay call one another and share the same day-renumbering
 * scheme. Removing a note, node or day whose remote id is set and nonzero inserts a DeleteInfo row
 * tagged "Note", "Node" or "TripDay" with the trip id. Every method reads the cached getCurrent...
 * lists, so those lists must reflect the stored rows before a call.
 */
package com.bradalor.android.model;

import android.content.Context;
import android.util.SparseArray;

import com.bradalor.android.R;
import com.bradalor.android.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Helper for trip related
 *
 *
 */
public class TripHelper {

    /**
     * Delete trip from local storage, remember manual delete relation data, such as photo file from local storage
     * @param daoSession
     * @param trip
     */
    public static void deleteTrip(DaoSession daoSession, Trip trip) {

        // The trip row goes first, then every row reachable through the cached lists; a null list
        // at any level just skips that branch. Unlike the single-item deletes, no DeleteInfo rows
        // are written and the trip is not updated afterwards.
        daoSession.delete(trip);

        if (trip.getCurrentTripDayList() != null) {
            for (TripDay tripDay : trip.getCurrentTripDayList()) {
                daoSession.delete(tripDay);
                if (tripDay.getCurrentNodeList() != null) {
                    for (Node node : tripDay.getCurrentNodeList()) {
                        daoSession.delete(node);
                        if (node.getCurrentNoteList() != null) {
                            for (Note note : node.getCurrentNoteList()) {
                                daoSession.delete(note);
                                // Audio, photo and video are checked separately, so a note
                                // carrying more than one attachment has each of them deleted.
                                if (note.getCurrentAudio() != null) {
                                    daoSession.delete(note.getCurrentAudio());
                                }
                                if (note.getCurrentPhoto() != null) {
                                    daoSession.delete(note.getCurrentPhoto());
                                }
                                if (note.getCurrentVideo() != null) {
                                    daoSession.delete(note.getCurrentVideo());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Delete note relation and remote delete info. Adjust the trip cover image.
     * @param daoSession
     * @param trip
     * @param note
     */
    public static void deleteNote(DaoSession daoSession, Trip trip, Note note) {

        // The note must belong to a node of this trip, found by list membership or by nodeId; the
        // note leaves the in-memory list before its row is deleted, so the cover search further
        // down no longer sees it.
        Node node = getNodeOfNote(trip, note);
        node.getCurrentNoteList().remove(note);
        daoSession.delete(note);

        // A note never sent to the server (remote id null or 0) leaves no DeleteInfo behind.
        if (note.getRemoteId()!= null && note.getRemoteId() != 0) {
            DeleteInfo delInfo = new DeleteInfo();
            delInfo.setDeletedId(note.getRemoteId());
            delInfo.setType("Note");
            delInfo.setTripId(trip.getId());
            daoSession.insert(delInfo);
        }

        //also delete the node;
        TripDay tDay = getTripDayOfNode(trip, node);
        // Only when this node is the day's sole node and now has no notes is it removed, which
        // through deleteNode also removes the day. Example: a day holding just its default node
        // with one note loses the whole day when that note goes; a day with two nodes keeps both.
        // getTripDayOfNode must find a day here, as tDay is dereferenced.
        if (tDay.getCurrentNodeList().size() == 1 && node == tDay.getCurrentNodeList().get(0) && node.getCurrentNoteList().size() <= 0) {
            deleteNode(daoSession, trip, node);
        }

        // Each deleted photo note lowers photosCount by one. The cover is compared with both the
        // remote and the local URL because the cover URL may have been set from either one.
        if (note.getCurrentPhoto() != null) {
            trip.setPhotosCount(trip.getPhotosCount() - 1);
            if (trip.getFrontCoverPhotoUrl() != null && (trip.getFrontCoverPhotoUrl().equals(note.getCurrentPhoto().getUrl()) || trip.getFrontCoverPhotoUrl().equals(note.getCurrentPhoto().getLocalUrl()))) {
                // The deleted note is already out of its node's list, so this returns the next
                // photo note in day, node and note order, or null.
                Note first = getFirstPhotoNote(trip);
                if (first != null && first.getCurrentPhoto() != null) {
                    // The local URL is preferred and the remote id copied; the local cover id is
                    // always cleared.
                    trip.setFrontCoverPhotoUrl(first.getCurrentPhoto().getLocalUrl() != null ? first.getCurrentPhoto().getLocalUrl() : first.getCurrentPhoto().getUrl());
                    trip.setFrontCoverPhotoId(first.getCurrentPhoto().getRemoteId());
                    trip.setFrontCoverLocalId(null);
                } else {
                    // With no photo left in the trip, all three cover fields are cleared together.
                    trip.setFrontCoverPhotoUrl(null);
                    trip.setFrontCoverLocalId(null);
                    trip.setFrontCoverPhotoId(null);
                }
            }
        }

        trip.setUpdatedAt(DateUtils.currentSeconds());
        daoSession.update(trip);

    }

    /**
     * Delete node relation and remote delete info. Adjust the trip day if node is empty. Adjust trip start and end date if trip day list is empty
     * @param daoSession
     * @param trip
     * @param node
     */
    public static void deleteNode(DaoSession daoSession, Trip trip, Node node) {
        // The node row is deleted before its day is looked up; lookup still works because the node
        // is still in the day's in-memory list.
        daoSession.delete(node);

        if (node.getRemoteId()!= null && node.getRemoteId() != 0) {
            DeleteInfo delInfo = new DeleteInfo();
            delInfo.setDeletedId(node.getRemoteId());
            delInfo.setType("Node");
            delInfo.setTripId(trip.getId());
            daoSession.insert(delInfo);
        }
        //check if if the tripDay is empty, if empty then delete the day.
        TripDay tDay = getTripDayOfNode(trip, node);

        // A null day means the node could not be placed in any day; then only the trip timestamp
        // is updated.
        if (tDay != null) {
            tDay.setUpdatedAt(DateUtils.currentSeconds());
            daoSession.update(tDay);
            // Removal happens after the day's row update, so the emptiness test below sees the
            // list without this node.
            tDay.getCurrentNodeList().remove(node);
            // The day counts as empty when no node remains, or when the only one left has no
            // notes. That last node is treated as the day's default node (row order 0, created by
            // addNewDay) and is deleted with its own DeleteInfo before the day itself.
            if (tDay.getCurrentNodeList().size() == 0 || (tDay.getCurrentNodeList().size() == 1 && tDay.getCurrentNodeList().get(0).getCurrentNoteList().size() <= 0)) {
                //check if the trip day has head node, also need to delete.
                if (tDay.getCurrentNodeList().size() == 1) {
                    //the default node
                    Node defaultNode = tDay.getCurrentNodeList().get(0);
                    daoSession.delete(defaultNode);
                    tDay.getCurrentNodeList().remove(defaultNode);

                    if (defaultNode.getRemoteId()!= null && defaultNode.getRemoteId() != 0) {
                        DeleteInfo delInfo = new DeleteInfo();
                        delInfo.setDeletedId(defaultNode.getRemoteId());
                        delInfo.setType("Node");
                        delInfo.setTripId(trip.getId());
                        daoSession.insert(delInfo);
                    }
                }
                // The day goes from storage and from the trip's list, so the renumbering below
                // runs over the remaining days only.
                daoSession.delete(tDay);
                trip.getCurrentTripDayList().remove(tDay);

                if (tDay.getRemoteId()!= null && tDay.getRemoteId() != 0) {
                    DeleteInfo delInfo = new DeleteInfo();
                    delInfo.setDeletedId(tDay.getRemoteId());
                    delInfo.setType("TripDay");
                    delInfo.setTripId(trip.getId());
                    daoSession.insert(delInfo);
                }

                // Remaining days are renumbered as in addNewDay, and the start and end dates are
                // taken from the first and last day in list order, which may be undated and so set
                // a null date.
                List<TripDay> tripDays = trip.getCurrentTripDayList();
                if (tripDays != null && tripDays.size() > 0) {
                    int noDateSize = 0;
                    Date firstDate = null;
                    for (int i = 0; i < tripDays.size(); i++) {
                        TripDay day = tripDays.get(i);
                        // The start date comes from the first listed day even when that day has no
                        // date.
                        if (i == 0) {
                            trip.setStartDate(day.getTripDate());
                        }
                        if (day.getTripDate() == null) {
                            noDateSize++;
                            day.setDay(noDateSize);
                            daoSession.update(day);
                        } else {
                            if (firstDate == null) {
                                firstDate = day.getTripDate();
                            }
                            int oldDays = day.getDay();
                            int newDays = DateUtils.daysBetween(firstDate, day.getTripDate()) + noDateSize;
                            if (oldDays != newDays) {
                                day.setDay(newDays);
                                daoSession.update(day);
                            }
                        }
                    }
                    //update end date
                    trip.setEndDate(trip.getCurrentTripDayList().get(trip.getCurrentTripDayList().size() - 1).getTripDate());
                } else {
                    //no trip day left, so clear the dates.
                    trip.setStartDate(null);
                    trip.setEndDate(null);
                }
            }
        }

        // Runs on every path, including the one where no day was found.
        trip.setUpdatedAt(DateUtils.currentSeconds());
        daoSession.update(trip);
    }

    /**
     * Add new Trip Day to trip, if trip is empty, then update the trip end and start date. if the trip day date is empty, need update the other day count.
     * @param daoSession
     * @param trip
     * @param date
     * @return
     */
    public static TripDay addNewDay(DaoSession daoSession, Trip trip, Date date) {
        // find trip day dayIndex when insert trip day
        int index = -1;
        // The index starts at -1 (no days yet) or -2 (days exist). It then becomes the position of
        // the first dated day whose date is strictly after the new one; undated days are skipped.
        // Any negative value means append. Example: days D1, undated, D5 and date D3 give index 2,
        // so the list becomes D1, undated, D3, D5. The trip must be non-null, as it is
        // dereferenced below regardless.
        if (trip != null && trip.getCurrentTripDayList() != null && trip.getCurrentTripDayList().size() > 0) {
            index = -2;
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                if (trip.getCurrentTripDayList().get(i).getTripDate() != null) {
                    if (date.before(trip.getCurrentTripDayList().get(i).getTripDate())) {
                        index = i;
                        break;
                    }
                }
            }
        }
        //new trip day
        TripDay newDay = new TripDay();
        // Ids come from the clock in milliseconds; the day row is inserted before it joins the
        // trip's list.
        newDay.setId(DateUtils.currentMillis());
        newDay.setTripDate(date);
        newDay.setUpdatedAt(DateUtils.currentSeconds());
        newDay.setTripId(trip.getId());
        daoSession.insert(newDay);

        if (index >= 0) {
            trip.getCurrentTripDayList().add(index, newDay);
        } else {
            trip.getCurrentTripDayList().add(newDay);
        }

        // Start and end dates are only ever widened here: an earlier date moves the start and a
        // later one moves the end, and a missing bound is filled in.
        if (trip.getCurrentTripDayList().size() == 0 || trip.getStartDate() == null || date.before(trip.getStartDate())) {
            trip.setStartDate(date);
        }

        if (trip.getEndDate() == null || date.after(trip.getEndDate())) {
            trip.setEndDate(date);
        }

        // need to add default trip node, create note when add node.
        List<Node> nodeList = newDay.getCurrentNodeList();
        // Every new day gets one default node at row order 0; parseTripToViewNode leaves the first
        // node of each day out of its rows, and deleteNode treats a lone empty node as this
        // default node.
        Node defaultNode = new Node();
        defaultNode.setId(DateUtils.currentMillis());
        defaultNode.setTripDayId(newDay.getId());
        defaultNode.setRowOrder(0);
        daoSession.insert(defaultNode);
        nodeList.add(defaultNode);

        List<TripDay> tripDays = trip.getCurrentTripDayList();

        // Renumbers every day in list order. Undated days count 1, 2, 3 and so on. A dated day
        // gets its day counted from the first dated day (that one is 1) plus the number of undated
        // days seen before it. Example: undated, D, D+2 yields 1, 2, 4.
        int noDateSize = 0;
        Date firstDate = null;
        // Undated days are written back every time; a dated day is written only when its number
        // actually changed.
        for (int i = 0; i < tripDays.size(); i++) {
            TripDay day = tripDays.get(i);
            if (day.getTripDate() == null) {
                noDateSize++;
                day.setDay(noDateSize);
                daoSession.update(day);
            } else {
                if (firstDate == null) {
                    firstDate = day.getTripDate();
                }
                int oldDays = day.getDay();
                int newDays = DateUtils.daysBetween(firstDate, day.getTripDate()) + noDateSize;
                if (oldDays != newDays) {
                    day.setDay(newDays);
                    daoSession.update(day);
                }
            }
        }

        // The trip is updated last, after its dates were adjusted above.
        trip.setUpdatedAt(DateUtils.currentSeconds());
        daoSession.update(trip);
        return newDay;
    }

    /**
     * Add node to trip day list
     * @param daoSession
     * @param trip
     * @param tripDay
     * @param node
     * @param index
     */
    public static void addNodeToTripDay(DaoSession daoSession, Trip trip, TripDay tripDay, Node node, int index) {
        // Inserts a new node row at position index. The row order comes from RowOrderHelper for
        // that index and nodeList before the insert, and tripDayId is set first so the stored row
        // points at this day.
        List<Node> nodeList = tripDay.getCurrentNodeList();

        node.setUpdatedAt(DateUtils.currentSeconds());
        node.setTripDayId(tripDay.getId());
        node.setRowOrder(RowOrderHelper.reOrder(daoSession, nodeList, index));
        daoSession.insert(node);
        // The contains check keeps a node from appearing twice in the list. index is passed to
        // List.add unchanged, so it must lie between 0 and the list size or the call throws.
        if (!nodeList.contains(node)) {
            tripDay.getCurrentNodeList().add(index, node);
        }
        //trip data was changed.
        trip.setUpdatedAt(DateUtils.currentSeconds());
        daoSession.update(trip);
    }

    /**
     * Add node to trip day list
     * @param daoSession
     * @param trip
     * @param tripDay
     * @param entryId
     * @param entryType
     * @param entryName
     * @param userEntry
     * @param lat
     * @param lng
     * @return
     */
    public static Node addNodeToTripDay(DaoSession daoSession, Trip trip, TripDay tripDay, long entryId, String entryType, String attractionType, String entryName, boolean userEntry, double lat, double lng, int index) {
        // Builds a fresh node with a clock-based id, coordinates and entry fields; row order, day
        // id and timestamp are filled in by the other overload, which also inserts it.
        Node node = new Node();
        node.setId(DateUtils.currentMillis());
        node.setLat(lat);
        node.setLng(lng);
        node.setEntryId(entryId);
        node.setEntryName(entryName);
        node.setEntryType(entryType);
        node.setAttractionType(attractionType);
        node.setUserEntry(userEntry);

        addNodeToTripDay(daoSession, trip, tripDay, node, index);

        return node;
    }

    /**
     * Insert note into node if note id is null. if the note has id, then update the note.
     * @param daoSession
     * @param trip
     * @param node
     * @param note
     */
    public static void addOrUpdateNoteToNode(DaoSession daoSession, Trip trip, Node node, Note note, int index) {

        // The row order is recomputed for index on both insert and update, so an existing note can
        // be moved with this call.
        List<Note> noteList = node.getCurrentNoteList();
        note.setUpdatedAt(DateUtils.currentSeconds());

        note.setRowOrder(RowOrderHelper.reOrder(daoSession, noteList, index));

        note.setNodeId(node.getId());
        // A null or 0 id marks a new note: it gets a clock-based id and is inserted, and only then
        // does a photo raise photosCount, with a null count counted as 0. An existing note is just
        // updated and the count is left alone.
        if (note.getId() == null || note.getId() == 0) {
            note.setId(DateUtils.currentMillis());
            daoSession.insert(note);

            if (note.getCurrentPhoto() != null) {
                int i = trip.getPhotosCount() == null ? 0 : trip.getPhotosCount();
                i++;
                trip.setPhotosCount(i);
            }
        } else {
            daoSession.update(note);
        }
        if (!noteList.contains(note)) {
            // An index past the end appends instead of throwing: with three notes and index 5 the
            // note lands at position 3. A negative index still throws.
            if (index >= noteList.size()) {
                noteList.add(note);
            } else {
                noteList.add(index, note);
            }
        }
        // The cover is only filled while neither cover id is set, and only when this note is the
        // trip's first photo note; getFirstPhotoNote only returns notes with a photo, so
        // getCurrentPhoto is non-null there. Only the URL is set and both ids stay null, so a
        // later photo note that becomes first replaces the URL again.
        if (trip.getFrontCoverLocalId() == null && trip.getFrontCoverPhotoId() == null) {
            Note first = getFirstPhotoNote(trip);
            if (first == note) {
                trip.setFrontCoverPhotoUrl(note.getCurrentPhoto().getLocalUrl() != null ? note.getCurrentPhoto().getLocalUrl() : note.getCurrentPhoto().getUrl());
            }
        }
        trip.setUpdatedAt(DateUtils.currentSeconds());
        daoSession.update(trip);

    }

    /**
     * Parse trip to ViewNode, which is used for merge node and note so that trip view can use one listview for dragsorting
     * @param trip
     * @return
     */
    public static SparseArray<Object> parseTripToViewNode(Trip trip) {
        // Keys run 0, 1, 2 and so on with no gaps. Per day the day comes first, then each node
        // except the day's first node, then that node's notes except video notes. The tip, if any,
        // follows, and the last entry is the serial next id (a Long) or the string "End". Example:
        // one day whose default node has a photo note and a video note, plus a second node with
        // one note, gives keys 0 day, 1 photo note, 2 node, 3 note, 4 "End". A null trip gives
        // only "End" at key 0.
        SparseArray<Object> items = new SparseArray<Object>();
        int count = 0;
        if (trip != null) {
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay tripDay = trip.getCurrentTripDayList().get(i);
                items.put(count, tripDay);
                count++;

                for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
                    Node node = tripDay.getCurrentNodeList().get(j);
                    if (j != 0) {
                        items.put(count, node);
                        count++;
                    }

                    // video notes are left out
                    for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
                        Note note = node.getCurrentNoteList().get(k);
                        if (note.getCurrentVideo() == null) {
                            items.put(count, node.getCurrentNoteList().get(k));
                            count++;
                        }
                    }
                }
            }
        }

        if(trip != null && trip.getCurrentTip() != null){
            items.put(count++,trip.getCurrentTip());
        }

        //add end symbol
        if (trip != null && trip.getSerialNextId() != null && trip.getSerialNextId() != 0) {
            items.put(count++,trip.getSerialNextId());
        } else {
            items.put(count++,"End");
        }
        return items;
    }

    /**
     * User entries and unknown entry types fall back to the attraction string. Type names match
     * case-insensitively, and an "Attraction" entry is refined by its attraction type.
     */
    public static String getNodeTypeNameZhCn(Context context, String entryType, String attractionType, boolean userEntry) {
        int resId = R.string.attraction;
        if (userEntry) {
            resId = R.string.attraction;
        } else {
            if ("Hotel".equalsIgnoreCase(entryType)) {
                resId = R.string.hotel;
            } else if ("Attraction".equalsIgnoreCase(entryType)) {

                if ("restaurant".equalsIgnoreCase(attractionType)) {
                    resId = R.string.restaurant;
                } else if("shopping".equalsIgnoreCase(attractionType)) {
                    resId = R.string.shopping;
                } else if("transport".equalsIgnoreCase(attractionType)) {
                    resId = R.string.transport;
                } else if("activity".equalsIgnoreCase(attractionType)) {
                    resId = R.string.activity;
                } else{
                    resId = R.string.attraction;
                }
            } else if ("Restaurant".equalsIgnoreCase(entryType)) {
                resId = R.string.restaurant;
            } else if ("Activity".equalsIgnoreCase(entryType)) {
                resId = R.string.activity;
            }
        }
        return context.getString(resId);
    }

    /**
     * Same mapping as the name lookup, with the location icon as the fallback for user entries and
     * unknown types.
     */
    public static int getNodeTypeWhiteIconRes(String nodeType, String attractionType, boolean userEntry) {
        int resId = R.drawable.icon_poi_top_location;
        if (userEntry) {
            resId = R.drawable.icon_poi_top_location;
        } else {
            if ("Attraction".equalsIgnoreCase(nodeType)) {

                if ("restaurant".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.icon_poi_top_restaurant;
                } else if("shopping".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.icon_poi_top_shopping;
                } else if("transport".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.icon_poi_top_transport;
                } else if("activity".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.icon_poi_top_activity;
                } else {
                    resId = R.drawable.icon_poi_top_location;
                }
            } else if ("Hotel".equalsIgnoreCase(nodeType)) {
                resId = R.drawable.icon_poi_top_hotel;
            } else if ("Restaurant".equalsIgnoreCase(nodeType)) {
                resId = R.drawable.icon_poi_top_restaurant;
            } else if ("Activity".equalsIgnoreCase(nodeType)) {
                resId = R.drawable.icon_poi_top_activity;
            }
        }
        return resId;
    }

    /**
     * User entries get the custom icon; any other type not matched, including an unknown
     * attraction type, falls to scenery.
     */
    public static int getNodeTypeIconRes96(String nodeType, String attractionType, boolean userEntry) {
        int resId = R.drawable.custompoi_96;
        if (userEntry) {
            resId = R.drawable.custompoi_96;
        } else {
            if ("Attraction".equalsIgnoreCase(nodeType)) {

                if ("restaurant".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.food_a;
                } else if("shopping".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.shopping_a;
                } else if("transport".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.traffic_a;
                } else if("activity".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.entertainment_a;
                } else {
                    resId = R.drawable.scenery_a;
                }
            } else if ("Hotel".equalsIgnoreCase(nodeType)) {
                resId = R.drawable.hotel_a;
            } else if ("Restaurant".equalsIgnoreCase(nodeType)) {
                resId = R.drawable.food_a;
            } else if ("Activity".equalsIgnoreCase(nodeType)) {
                resId = R.drawable.entertainment_a;
            } else {
                resId = R.drawable.scenery_a;
            }
        }
        return resId;
    }

    public static int getNodeTypeIconRes64(String entryType, String attractionType, boolean userEntry) {
        // This default is always overwritten: user entries get the custom icon and every other
        // path ends in a branch that sets one, scenery being the fallback.
        int resId = R.drawable.food_travel;
        if (userEntry) {
            resId = R.drawable.custompoi_64;
        } else {
            if ("Attraction".equalsIgnoreCase(entryType)) {
                if ("restaurant".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.food_travel;
                } else if("shopping".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.shopping_travel;
                } else if("transport".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.traffic_travel;
                } else if("activity".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.entertainment_travel;
                } else {
                    resId = R.drawable.scenery_travel;
                }
            } else if ("Hotel".equalsIgnoreCase(entryType)) {
                resId = R.drawable.hotel_tavel;
            } else if ("Restaurant".equalsIgnoreCase(entryType)) {
                resId = R.drawable.food_travel;
            } else if ("Activity".equalsIgnoreCase(entryType)) {
                resId = R.drawable.entertainment_travel;
            } else {
                resId = R.drawable.scenery_travel;
            }
        }
        return resId;
    }

    public static int getNotificationNodeTypeIconRes(String entryType, String attractionType, boolean userEntry) {
        // Same structure as the 64 variant, using the notification drawables.
        int resId = R.drawable.food_message;
        if (userEntry) {
            resId = R.drawable.custompoi_message;
        } else {
            if ("Attraction".equalsIgnoreCase(entryType)) {
                if ("restaurant".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.food_message;
                } else if("shopping".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.shopping_message;
                } else if("transport".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.traffic_message;
                } else if("activity".equalsIgnoreCase(attractionType)) {
                    resId = R.drawable.entertainment_message;
                } else {
                    resId = R.drawable.scenery_message;
                }
            } else if ("Hotel".equalsIgnoreCase(entryType)) {
                resId = R.drawable.hotel_message;
            } else if ("Restaurant".equalsIgnoreCase(entryType)) {
                resId = R.drawable.food_message;
            } else if ("Activity".equalsIgnoreCase(entryType)) {
                resId = R.drawable.entertainment_message;
            } else {
                resId = R.drawable.scenery_message;
            }
        }
        return resId;
    }

    public static List<Note> getNoteList(Trip trip) {
        // Notes in day, node and note order, including notes of default nodes; a null trip gives
        // an empty list. All cached lists must be non-null.
        List<Note> noteList = new ArrayList<Note>();
        if(trip != null) {
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay tripDay = trip.getCurrentTripDayList().get(i);
                for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
                    Node node = tripDay.getCurrentNodeList().get(j);
                    noteList.addAll(node.getCurrentNoteList());
                }
            }
        }
        return noteList;
    }

    public static List<Note> getMediaList(Trip trip) {
        // A note is kept when it has any of photo, audio or video; null entries are skipped.
        List<Note> photoList = new ArrayList<Note>();
        if(trip != null) {
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay tripDay = trip.getCurrentTripDayList().get(i);
                for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
                    Node node = tripDay.getCurrentNodeList().get(j);
                    for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
                        Note note = node.getCurrentNoteList().get(k);
                        if (note != null && (note.getCurrentPhoto() != null || note.getCurrentAudio() != null || note.getCurrentVideo() != null)) {
                            photoList.add(note);
                        }
                    }
                }
            }
        }
        return photoList;
    }

    /**
     * Photo notes only, in trip order; a null trip gives an empty list.
     */
    public static List<Note> getPhotoList(Trip trip) {
        List<Note> photoList = new ArrayList<Note>();
        if(trip != null) {
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay tripDay = trip.getCurrentTripDayList().get(i);
                for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
                    Node node = tripDay.getCurrentNodeList().get(j);
                    for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
                        Note note = node.getCurrentNoteList().get(k);
                        if (note != null && note.getCurrentPhoto() != null) {
                            photoList.add(note);
                        }
                    }
                }
            }
        }
        return photoList;
    }

    /**
     * Audio notes only; a null trip gives an empty list.
     */
    public static List<Note> getAudioList(Trip trip) {
        List<Note> photoList = new ArrayList<Note>();
        if(trip != null) {
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay tripDay = trip.getCurrentTripDayList().get(i);
                for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
                    Node node = tripDay.getCurrentNodeList().get(j);
                    for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
                        Note note = node.getCurrentNoteList().get(k);
                        if (note != null && note.getCurrentAudio() != null) {
                            photoList.add(note);
                        }
                    }
                }
            }
        }
        return photoList;
    }

    /**
     * Same filter as the trip-wide photo list, limited to one day.
     */
    public static List<Note> getPhotoList(TripDay tripDay) {
        List<Note> photoList = new ArrayList<Note>();
        if (tripDay != null) {
            for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
                Node node = tripDay.getCurrentNodeList().get(j);
                for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
                    Note note = node.getCurrentNoteList().get(k);
                    if (note != null && note.getCurrentPhoto() != null) {
                        photoList.add(note);
                    }
                }
            }
        }
        return photoList;
    }

    public static List<Note> getVideoList(Trip trip) {
        // Unlike the sibling lists, a null trip yields null here instead of an empty list.
        List<Note> videoList = null;
        if(trip != null) {
            videoList = new ArrayList<Note>();
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay tripDay = trip.getCurrentTripDayList().get(i);
                for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
                    Node node = tripDay.getCurrentNodeList().get(j);
                    for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
                        Note note = node.getCurrentNoteList().get(k);
                        if (note != null && note.getCurrentVideo() != null) {
                             videoList.add(note);
                        }
                    }
                }
            }
        }
        return videoList;
    }

    /**
     * The first photo note in day, node and note order, or null; the trip must be non-null.
     * deleteNote and addOrUpdateNoteToNode rely on this order to pick the cover.
     */
    public static Note getFirstPhotoNote(Trip trip) {
        for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
            for (int j = 0; j < trip.getCurrentTripDayList().get(i).getCurrentNodeList().size(); j++) {
                for (int k = 0; k < trip.getCurrentTripDayList().get(i).getCurrentNodeList().get(j).getCurrentNoteList().size(); k++) {
                    Note n = trip.getCurrentTripDayList().get(i).getCurrentNodeList().get(j).getCurrentNoteList().get(k);
                    if (n.getCurrentPhoto() != null) {
                        return n;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Includes each day's default first node, unlike the rows from parseTripToViewNode.
     */
    public static List<Node> getNodeList(Trip trip) {
        List<Node> photoList = new ArrayList<Node>();
        if(trip != null) {
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay tripDay = trip.getCurrentTripDayList().get(i);
                for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
                    Node node = tripDay.getCurrentNodeList().get(j);
                    photoList.add(node);
                }
            }
        }
        return photoList;
    }

    /**
     * get photo note
     * @param trip
     * @param photo
     * @return
     */
    public static Note getNoteOfPhoto(Trip trip, Photo photo) {
        // A note matches when its photo equals the given one or shares a non-null local id with
        // it; the first match in trip order wins.
        List<Note> notes = getNoteList(trip);
        Iterator<Note> iterator = notes.iterator();
        while(iterator.hasNext()) {
            Note n = iterator.next();
            if(n.getCurrentPhoto() != null && (n.getCurrentPhoto().equals(photo)
                    || (n.getCurrentPhoto().getId() != null && n.getCurrentPhoto().getId().equals(photo.getId())))){
                return n;
            }
        }
        return null;
    }

    /**
     * A node matches when its list holds the note or its id equals the note's nodeId, so a note
     * not yet added to any list can still be placed. The first match in trip order is returned, or
     * null.
     */
    public static Node getNodeOfNote(Trip trip, Note note) {
        if (trip != null && note != null) {
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                for (int j = 0; j < trip.getCurrentTripDayList().get(i).getCurrentNodeList().size(); j++) {
                    Node node = trip.getCurrentTripDayList().get(i).getCurrentNodeList().get(j);
                    if ((node.getCurrentNoteList() != null && node.getCurrentNoteList().indexOf(note) != -1)
                            || (node.getId() != null && node.getId().equals(note.getNodeId()))) {
                        return node;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Same two ways of matching as getNodeOfNote, applied to days and the node's tripDayId.
     */
    public static TripDay getTripDayOfNode(Trip trip, Node node) {
        if (trip != null && node != null) {
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay tripDay = trip.getCurrentTripDayList().get(i);
                if ((tripDay.getCurrentNodeList() != null && tripDay.getCurrentNodeList().indexOf(node) != -1)
                    || (tripDay.getId() != null && tripDay.getId().equals(node.getTripDayId()))) {
                    return tripDay;
                }
            }
        }
        return null;
    }

    /**
     * month follows java.util.Calendar and is zero-based, so 0 means January. Undated days are
     * skipped and the first day on that date is returned.
     */
    public static TripDay getTripDay(Trip trip, int year, int month, int day) {
        if (trip != null && trip.getCurrentTripDayList() != null) {
            Calendar c = Calendar.getInstance();
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                c.set(year, month, day);
                TripDay td = trip.getCurrentTripDayList().get(i);
                Date d = td.getTripDate();

                if (d != null && DateUtils.sameDay(d, c.getTime())) {
                    return td;
                }
            }
        }
        return null;
    }

    /**
     * Undated days are skipped; the first day DateUtils.sameDay accepts is returned.
     */
    public static TripDay getTripDay(Trip trip, Date date) {
        if (trip != null && trip.getCurrentTripDayList() != null) {
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay td = trip.getCurrentTripDayList().get(i);
                Date d = td.getTripDate();

                if (d != null && DateUtils.sameDay(d, date)) {
                    return td;
                }
            }
        }
        return null;
    }

    /**
     * find last node which has lat and lng
     * @param trip
     * @return node
     */
    public static Node getLastPoiNode(Trip trip) {
        // Scans from the last day and last node backwards. A node counts as positioned only when
        // both coordinates are non-null and nonzero, so a node at latitude or longitude exactly 0
        // is passed over.
        if (trip != null) {
            List<TripDay> days = trip.getCurrentTripDayList();
            for (int i = days.size() - 1; i >= 0; i--) {
                List<Node> nodeList = days.get(i).getCurrentNodeList();
                for (int j = nodeList.size() - 1; j >= 0; j--){
                    Node node = nodeList.get(j);
                    //check if has lat and lng
                    if (node != null
                            && node.getLat() != null
                            && node.getLng() != null
                            && node.getLat() != 0
                            && node.getLng() != 0) {
                        return node;
                    }
                }
            }
        }
        return null;
    }

    /**
     * isLocalId picks which id is compared: the local id when true, the remote id otherwise. A
     * null id or trip gives null, as does a photo with no matching id.
     */
    public static Photo getTripPhoto(Trip trip, Long photoId, boolean isLocalId) {
        if (trip != null && photoId != null) {
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay tripDay = trip.getCurrentTripDayList().get(i);
                for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
                    Node node = tripDay.getCurrentNodeList().get(j);
                    for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
                        Note note = node.getCurrentNoteList().get(k);
                        if(note.getCurrentPhoto() != null) {
                            if (isLocalId) {
                                if (note.getCurrentPhoto().getId() != null && note.getCurrentPhoto().getId().equals(photoId)) {
                                    return  note.getCurrentPhoto();
                                }
                            } else if (note.getCurrentPhoto().getRemoteId() != null && note.getCurrentPhoto().getRemoteId().equals(photoId)){
                                return note.getCurrentPhoto();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same local-or-remote id choice as getTripPhoto, applied to notes.
     */
    public static Note getTripNote(Trip trip, Long noteId, boolean isLocalId) {
        if (trip != null && noteId != null) {
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay tripDay = trip.getCurrentTripDayList().get(i);
                for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
                    Node node = tripDay.getCurrentNodeList().get(j);
                    for (int k = 0; k < node.getCurrentNoteList().size(); k++) {
                        Note note = node.getCurrentNoteList().get(k);
                        if (isLocalId) {
                            if (note.getId() != null && note.getId().equals(noteId)) {
                                return  note;
                            }
                        } else if (note.getRemoteId() != null && note.getRemoteId().equals(noteId)){
                            return note;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same id choice, applied to nodes.
     */
    public static Node getTripNode(Trip trip, Long nodeId, boolean isLocalId) {
        if (trip != null && nodeId != null) {
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay tripDay = trip.getCurrentTripDayList().get(i);
                for (int j = 0; j < tripDay.getCurrentNodeList().size(); j++) {
                    Node node = tripDay.getCurrentNodeList().get(j);
                    if (isLocalId) {
                        if (node.getId() != null && node.getId().equals(nodeId)) {
                            return  node;
                        }
                    } else if (node.getRemoteId() != null && node.getRemoteId().equals(nodeId)){
                        return node;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same id choice, applied to days.
     */
    public static TripDay getTripTripDay(Trip trip, Long tripdayId, boolean isLocalId) {
        if (trip != null && tripdayId != null) {
            for (int i = 0; i < trip.getCurrentTripDayList().size(); i++) {
                TripDay tripDay = trip.getCurrentTripDayList().get(i);
                if (isLocalId) {
                    if (tripDay.getId() != null && tripDay.getId().equals(tripdayId)) {
                        return  tripDay;
                    }
                } else if (tripDay.getRemoteId() != null && tripDay.getRemoteId().equals(tripdayId)){
                    return tripDay;
                }
            }
        }
        return null;
    }

    public static List<Note> getMediaNoteInNode(Node node) {

        // A null node or note list yields null; otherwise a list, possibly empty, of photo and
        // video notes (audio is left out).
        if (node == null || node.getCurrentNoteList() == null) {
            return null;
        }

        List<Note> list = new ArrayList<Note>();

        for (int i = 0; i < node.getCurrentNoteList().size(); i++) {
            Note note = node.getCurrentNoteList().get(i);
            if (note.getCurrentPhoto() != null || note.getCurrentVideo() != null) {
                list.add(note);
            }
        }

        return list;
    }

    /**
     * Returns where a media note should go in the node's note list so that it sits between media
     * notes by time, using the photo's EXIF original time or the video's recorded time. A null
     * note or list yields 0, and a note without photo or video yields the list size, meaning
     * append.
     */
    public static int findPostion(Node node, Note note) {
        int index = 0;
        List<Note> noteList = node.getCurrentNoteList();

        if (note == null || noteList == null) {
            return index;
        }
        if (!(note.getCurrentPhoto() != null || note.getCurrentVideo() != null)) {
            return noteList.size();
        }

        long time = note.getCurrentPhoto() != null ? note.getCurrentPhoto().getExifDateTimeOriginal() : note.getCurrentVideo().getRecordedAt();

        int lastFound = 0;
        List<Note> mediaList = new ArrayList<Note>();
        for (int i = 0; i < noteList.size(); i++) {
            Note cur = noteList.get(i);
            if (cur.getCurrentPhoto() != null || cur.getCurrentVideo() != null) {
                mediaList.add(cur);
            }
        }
        // Each neighbouring pair of media notes is tested. A time strictly between them puts the
        // note right after the earlier one, so equal times never match here. Example: notes text,
        // P100, P300 and a new photo at 200 give indexOf(P100)+1, which is 2.
        for (int i = 0; i < mediaList.size(); i++) {
            Note cur = mediaList.get(i);
            long curTime = cur.getCurrentPhoto() == null ? cur.getCurrentVideo().getRecordedAt() : cur.getCurrentPhoto().getExifDateTimeOriginal();

            int curIndex = noteList.indexOf(cur);

            if (i < mediaList.size() - 1) {
                Note next = mediaList.get(i + 1);
                long nextTime = next.getCurrentPhoto() == null ? next.getCurrentVideo().getRecordedAt() : next.getCurrentPhoto().getExifDateTimeOriginal();

                if (time > curTime && time < nextTime) {

                    index = curIndex + 1;

                    break;
                }
                // lastFound keeps the first fallback position and is only taken while still 0; a
                // result of 0 cannot be told apart from not found.
                if (lastFound == 0) {
                    if (curTime < nextTime) {
                        if (time < curTime) {
                            lastFound = curIndex -1;
                        }
                    } else {
                        if (time < nextTime) {
                            lastFound = curIndex + 1;
                        }
                    }
                }
            }
        }

        if (index == 0) {
            index = lastFound;

            // With no position yet, a time earlier than the first media note gives the spot before
            // it, and any other time the spot after the last media note. Example: text, P100, P300
            // with time 50 gives indexOf(P100)-1, which is 0; time 400 gives 2+1, which is 3.
            if (index == 0 && mediaList.size() > 0) {
                Note temp = mediaList.get(0);
                long curTime = temp.getCurrentPhoto() == null ? temp.getCurrentVideo().getRecordedAt() : temp.getCurrentPhoto().getExifDateTimeOriginal();
                if (time < curTime) {
                    int curIndex = noteList.indexOf(temp);
                    index = curIndex -1;
                } else {
                    Note temp1 = mediaList.get(mediaList.size() - 1);
                    int curIndex = noteList.indexOf(temp1);
                    index = curIndex + 1;
                }
            }
        }

        // Clamps to 0 through size, so a position of -1 from a media note at index 0 becomes 0 and
        // the result can be passed straight to List.add.
        index = Math.min(noteList.size(), Math.max(0, index));
        return index;
    }
}
