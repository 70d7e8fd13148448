/*
 * Downloads one destination or trip for offline use by walking the server API in a fixed chain and
 * queueing every image URL it finds into an ImageGetQueue. A destination goes wiki, then article
 * pages, then each article detail, then plan pages, then each plan detail, then POI pages, then
 * each POI detail. A trip is fetched once and its cover and note media are queued. Each step runs
 * from the previous request's success callback and shares mutable page and item counters.
 * Progress, completion and error events go to an optional ITaskDownloadListener, and only while
 * the task's state is 1.
 */
package com.bradalor.android.offline.model;

import android.os.Looper;

import com.bradalor.android.R;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.app.BradaLorApplication;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.DestinationArticle;
import com.bradalor.android.model.DestinationDetail;
import com.bradalor.android.model.DestinationFeatureAttraction;
import com.bradalor.android.model.DestinationFeatureItem;
import com.bradalor.android.model.DestinationPOIFooterItem;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.model.DestinationPlan;
import com.bradalor.android.model.DestinationPlanDays;
import com.bradalor.android.model.DestinationPlanNote;
import com.bradalor.android.model.DestinationTripContent;
import com.bradalor.android.model.DestinationTripTag;
import com.bradalor.android.model.DestinationTripTagNote;
import com.bradalor.android.model.DestinationTripTagTrip;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.wiki.DestinationWiki;
import com.bradalor.android.model.wiki.Photo;
import com.bradalor.android.model.wiki.WikiPage;
import com.bradalor.android.model.wiki.WikiPageChild;
import com.bradalor.android.model.wiki.WikiSection;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.download.client.ApiDownloadClient;
import com.bradalor.android.offline.download.core.ITaskDownloadListener;
import com.bradalor.android.offline.download.core.ImageGetQueue;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Drives the download of one DownloadTask. Its id and type select the API calls, and its state
 * gates every step, so setting the state to anything but 1 halts the chain at its next check.
 */
public class DownloadPart {


    /**
     * Holds the id, type, state, download count and trip flag that every step reads; getPartID and
     * getPartType forward to it.
     */
    private DownloadTask task;
    /**
     * Receives progress, finished and error events; it may be null, in which case those events are
     * dropped.
     */
    private ITaskDownloadListener listener;
    /**
     * Collects the image URLs found in each response. init clears it and sets its owner id before
     * a run.
     */
    private ImageGetQueue imageGetQueue;
    /**
     * Next page to request in the current listing phase. It starts at 1 and is reset to 1 whenever
     * a phase finishes.
     */
    private int mPageIndex = 1;
    /**
     * Position in the current detail list (articles, plans or POIs). It is shared by all three
     * phases, which is workable only because they run one after another and each resets it to 0.
     */
    private int mExcuteIndex = 0;

    /**
     * Filled page by page by the listing phases, then read by index in the matching detail phase;
     * init empties all three lists.
     */
    private List<DestinationArticle> articlesList = new ArrayList<>();
    private List<DestinationPlan> plansList = new ArrayList<>();
    private List<DestinationPOIItem> poisList = new ArrayList<>();

    /**
     * The queue is created here and again in init if it is null, so getImageGetQueue returns a
     * queue right after construction.
     */
    public DownloadPart(DownloadTask task) {
        this.task = task;
        imageGetQueue = new ImageGetQueue(this);
    }

    public String getPartType() {
        return task.getDownloadType();
    }

    public long getPartID() {
        return task.getDownloadID();
    }

    public DownloadTask getDownloadTask() {
        return this.task;
    }

    public ImageGetQueue getImageGetQueue() {
        return imageGetQueue;
    }

    /**
     * Also true when no queue exists, so callers see no pending images.
     */
    public boolean isImageQueueEmpty() {
        return imageGetQueue == null || imageGetQueue.getDownloadingSize() <= 0;
    }

    public void setState(int state) {
        if (task != null) {
            task.setState(state);
        }
    }

    public void setConnectListener(ITaskDownloadListener l) {
        listener = l;
    }

    private boolean hasListener() {
        return listener != null;
    }

    /**
     * Resets all per-run state so the same part can be started again without leftovers from a
     * previous run. It must run before any request, which is why startTask calls it first on the
     * worker thread.
     */
    private void init() {
        this.mPageIndex = 1;
        this.mExcuteIndex = 0;
        this.progressIndex = 0;

        articlesList.clear();
        plansList.clear();
        poisList.clear();

        if (imageGetQueue == null) {
            imageGetQueue = new ImageGetQueue(this);
        }
        // Pending images from a previous run are dropped before owner and type are set for this
        // run.
        imageGetQueue.clearAllDownloading();
        imageGetQueue.setOwnerID(getPartID());
        // Trip downloads mark the queue with type 2, and sendImageUrl uses the trip overload of
        // addImageTask for them.
        if (getDownloadTask().isTripObject()) {
            imageGetQueue.setDownloadType(2);
        }
    }

    /**
     * The state value 1 is the only one treated as downloading; every request and notification
     * below checks this first.
     */
    public boolean isDownLoading() {
        return (getDownloadTask() != null && getDownloadTask().getState() == 1);
    }

    /**
     * Runs the whole chain on a new thread each time it is called. Nothing here stops an earlier
     * thread, so calling it twice starts two threads over the same fields.
     */
    public void startTask() {

        Thread thread = new Thread() {
            public void run() {
                // Gives this thread a message queue, then Looper.loop runs it; the loop blocks,
                // and no shown code quits it, so the thread stays alive after the chain ends.
                Looper.prepare();
                init();
                // The type is matched without regard to case; any other type makes no request, but
                // the thread still enters the loop.
                if (getPartType().equalsIgnoreCase("destination")) {
                    getDestinationWiki();
                } else if (getPartType().equalsIgnoreCase("trip")) {
                    getTrip(getPartID());
                }
                Looper.loop();
            }
        };
        thread.start();
    }

    /**
     * First destination step. Every photo in every section of every wiki page child is queued at
     * the height of the photo_hlist_height dimension. The article phase then starts whether or not
     * the response had entries. This step has no isDownLoading check of its own, but sendImageUrl
     * and the next steps do.
     */
    protected void getDestinationWiki() {
        ApiDownloadClient.getDestinationWiki(getPartID(), new ResponseCallback<DestinationWiki>() {

            @Override
            public void onSuccess(JSONArray json, List<DestinationWiki> response) {
                super.onSuccess(json, response);
                if (response != null && response.size() > 0) {
                    for (DestinationWiki wiki : response) {

                        List<WikiPage> pages = wiki.getPages();

                        if (pages != null) {

                            for (WikiPage wikipage : pages) {

                                List<WikiPageChild> wikiPageChilds = wikipage.getChildren();
                                for (WikiPageChild wikiPageChild : wikiPageChilds) {

                                    List<WikiSection> wikiSections = wikiPageChild.getSections();
                                    for (WikiSection wikiSection : wikiSections) {
                                        for (Photo photo : wikiSection.getPhotos()) {
                                            // The pixel height is appended as an image-view query,
                                            // for example a url plus ?imageView2/2/h/ plus 120
                                            // when the dimension resolves to 120 pixels.
                                            String imageUrl = photo.getImageUrl() + "?imageView2/2/h/" + BradaLorApplication.getInstance().getResources()
                                                    .getDimensionPixelSize(R.dimen.photo_hlist_height);
                                            sendImageUrl(imageUrl);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Counts the wiki as one unit of progress before the article phase begins.
                calculateProgress();
                getDestinationAllArticles(getPartID(), mPageIndex);
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                notifyTransError(getPartID());
            }
        }, getPartID());
    }

    /**
     * Fetches POI list pages one after another, each request made from the previous page's
     * callback, until a page comes back null or empty. That ends the listing and starts the detail
     * pass at index 0.
     */
    private void getDestinationAllPOIs(final long id, int page) {
        if (isDownLoading()) {
            String url = UrlKey.getDestinationAllPOIUrlKey(id, page);
            ApiDownloadClient.getDestinationAllPOI(getPartID(), new ResponseCallback<DestinationPOIItem>() {

                @Override
                public void onSuccess(JSONArray json, List<DestinationPOIItem> response) {
                    super.onSuccess(json, response);
                    // An empty page ends the listing. For example, pages 1 and 2 with 20 items
                    // each and an empty page 3 leave 40 POIs in poisList.
                    if (response == null || response.size() == 0) {
                        mExcuteIndex = 0;
                        mPageIndex = 1;
                        getOneOfDestinationAllPOIsDetail(mExcuteIndex);
                    } else {
                        poisList.addAll(response);
                        for (DestinationPOIItem item : response) {
                            sendImageUrl(item.getImageUrl() + "?imageView2/2/w/200");
                        }
                        // Incremented before the recursive request, so the next call asks for the
                        // following page.
                        mPageIndex++;
                        getDestinationAllPOIs(id, mPageIndex);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    super.onFailure(statusCode, error);
                    notifyTransError(getPartID());
                }
            }, url, null); 
        }
    }

    /**
     * Requests the detail of the POI at index, queues its images, then calls itself with the next
     * index from the callback. Past the end it reports the whole destination finished, so this is
     * the last destination phase. A failed request stops the chain with an error, while a null
     * detail only skips that POI.
     */
    protected void getOneOfDestinationAllPOIsDetail(int index) {
        if (isDownLoading()) {
            int count = poisList.size();
            // Also covers an empty list: with no POIs, index 0 equals the size and the part is
            // reported finished at once.
            if (index >= count) {
                mExcuteIndex = 0;
                mPageIndex = 1;
                notifyTransferred(getPartID());
            } else {
                // One progress unit per POI detail request, counted before the request is sent.
                calculateProgress();
                DestinationPOIItem destinationPOIItem = poisList.get(index);
                String url = UrlKey.getDestinationDetailUrlKey(destinationPOIItem.getId());
                ApiDownloadClient.getDestinationDetail(getPartID(), url, new ResponseCallback<DestinationDetail>() {

                    @Override
                    public void onSuccess(JSONObject json, DestinationDetail response) {
                        super.onSuccess(json, response);
                        if (response == null) {
                            mExcuteIndex++;
                            getOneOfDestinationAllPOIsDetail(mExcuteIndex);
                        } else {
                            // A null image URL concatenates to a string starting with null, which
                            // sendImageUrl drops because it does not start with http.
                            String str = response.getImageUrl() + "-630x330";
                            sendImageUrl(str);
                            List<DestinationPOIFooterItem> attractions = response.getAttractions();
                            if (attractions != null) {
                                for (DestinationPOIFooterItem item : attractions) {
                                    sendImageUrl(item.getImageUrl());
                                }
                            }
                            List<DestinationPOIFooterItem> hotels = response.getHotels();
                            if (hotels != null) {
                                for (DestinationPOIFooterItem item : hotels) {
                                    sendImageUrl(item.getImageUrl());
                                }
                            }
                            List<DestinationTripTag> mTripTags = response.getTags();
                            if (mTripTags != null) {
                                for (int i = 0, size = mTripTags.size(); i < size; i++) {
                                    DestinationTripTag tag = mTripTags.get(i);
                                    int count = tag.getContents().size();
                                    for (int j = 0; j < count; j++) {
                                        DestinationTripContent tagContent = tag.getContents().get(j);
                                        ArrayList<DestinationTripTagNote> notes = tagContent.getNotes();
                                        if (notes != null && notes.size() != 0) {
                                            for (DestinationTripTagNote note : notes) {
                                                String photoUrl = note.getPhotoUrl();
                                                // Besides null and empty, the literal text null is
                                                // also treated as no photo; the same test applies to
                                                // the video URL below.
                                                if (photoUrl != null && !"null".equals(photoUrl) && photoUrl.length() > 0) {
                                                    sendImageUrl(note.getPhotoUrl() + "-250h");
                                                }
                                                String videoUrl = note.getVideoUrl();
                                                if (videoUrl != null && !"null".equals(videoUrl) && videoUrl.length() > 0) {
                                                    // For videos the URL of a 150 by 150 first-frame
                                                    // snapshot is queued, not the video itself.
                                                    sendImageUrl(videoUrl + "?vframe/jpg/offset/0/w/150/h/150/rotate/auto");
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Advanced only after all of this POI's images are queued, then the
                            // next detail is requested from inside this callback.
                            mExcuteIndex++;
                            getOneOfDestinationAllPOIsDetail(mExcuteIndex);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        super.onFailure(statusCode, error);
                        notifyTransError(getPartID());
                    }

                });
            }
        }
    }

    /**
     * Same paging scheme as the POI listing. The page number goes to the client call rather than
     * into the URL key, and an empty page starts the plan detail pass.
     */
    private void getDestinationPlans(long id, int page) {
        if (isDownLoading()) {
            String url = UrlKey.getDestinationPlanListUrlKey(id);
            ApiDownloadClient.getDestinationPlanList(getPartID(), new ResponseCallback<DestinationPlan>() {

                @Override
                public void onSuccess(JSONArray json, List<DestinationPlan> response) {
                    super.onSuccess(json, response);
                    if (response == null || response.size() == 0) {
                        mExcuteIndex = 0;
                        mPageIndex = 1;
                        getOneOfDetinationPlans(mExcuteIndex);
                    } else {
                        plansList.addAll(response);
                        for (DestinationPlan plan : response) {
                            // Each listed plan's cover is queued at the -630x330 size before its
                            // detail is fetched.
                            sendImageUrl(plan.getImage_url() + "-630x330");
                        }
                        mPageIndex++;
                        getDestinationPlans(id, mPageIndex);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    super.onFailure(statusCode, error);
                    notifyTransError(getPartID());
                }
            }, url, page);

        }
    }

    /**
     * Walks plansList by index, queueing each plan's image, its trip cover and the images of its
     * non-candidate day notes. After the last plan it resets the counters and starts the POI
     * listing.
     */
    protected void getOneOfDetinationPlans(int index) {
        if (isDownLoading()) {
            int count = plansList.size();
            if (index >= count) {
                mExcuteIndex = 0;
                mPageIndex = 1;
                getDestinationAllPOIs(getPartID(), mPageIndex);
            } else {
                calculateProgress();
                DestinationPlan destinationPlan = plansList.get(index);
                String url = UrlKey.getDestinationPlanDetailUrlKey(destinationPlan.getId());
                ApiDownloadClient.getDestinationPlanDetail(getPartID(), new ResponseCallback<DestinationPlan>() {

                    @Override
                    public void onSuccess(JSONObject json, DestinationPlan response) {
                        super.onSuccess(json, response);
                        // A null detail skips the plan without counting it as a failure.
                        if (response == null) {
                            mExcuteIndex++;
                            getOneOfDetinationPlans(mExcuteIndex);
                        } else {
                            DestinationTripTagTrip content = response.getTrip();
                            sendImageUrl(response.getImage_url());
                            if (content != null) {
                                sendImageUrl(content.getCoverImageUrl());
                            }
                            List<DestinationPlanDays> days = response.getPlanDays();
                            if (days != null && days.size() != 0) {
                                for (int i = 0, size = days.size(); i < size; i++) {
                                    DestinationPlanDays dayModel = days.get(i);
                                    List<DestinationPlanNote> notes = dayModel.getPlanNodes();
                                    for (int j = 0, size2 = notes.size(); j < size2; j++) {
                                        DestinationPlanNote note = notes.get(j);
                                        // Candidate notes are skipped, so only notes that are part
                                        // of the plan get their images stored.
                                        if (!note.isCandidate()) {
                                            sendImageUrl(note.getImageUrl());
                                        }
                                    }
                                }
                            }

                            mExcuteIndex++;
                            getOneOfDetinationPlans(mExcuteIndex);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        super.onFailure(statusCode, error);
                        notifyTransError(getPartID());
                    }

                }, url);
            }
        }
    }

    /**
     * Second destination step: pages through articles the same way as plans and POIs, with uuid
     * being the destination id passed from the wiki step. An empty page starts the article detail
     * pass.
     */
    private void getDestinationAllArticles(final long uuid, int page) {
        if (isDownLoading()) {

            ApiDownloadClient.getDestinationArticles(getPartID(), uuid, page, new ResponseCallback<DestinationArticle>() {

                @Override
                public void onSuccess(JSONArray json, List<DestinationArticle> response) {
                    super.onSuccess(json, response);
                    if (response == null || response.size() == 0) {
                        mExcuteIndex = 0;
                        mPageIndex = 1;
                        getOneOfDetinationArticles(mExcuteIndex);
                    } else {
                        articlesList.addAll(response);
                        for (DestinationArticle article : response) {
                            sendImageUrl(article.getImageUrl() + "?imageMogr2/thumbnail/!800x480r/gravity/center/crop/800x480");
                        }
                        mPageIndex++;
                        getDestinationAllArticles(uuid, mPageIndex);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    super.onFailure(statusCode, error);
                    notifyTransError(getPartID());
                }
            });
        }
    }

    /*****
     * destination articles detail
     *****/

    protected void getOneOfDetinationArticles(int index) {
        // Walks articlesList by index. Each detail queues a blurred 800x480 cover and every
        // section's image and attraction image. Once index passes the end, the counters reset and
        // the plan listing starts.
        if (isDownLoading()) {
            int count = articlesList.size();
            // With no articles, the plan phase starts at once without any progress being counted.
            if (index >= count) {
                mExcuteIndex = 0;
                mPageIndex = 1;
                getDestinationPlans(getPartID(), mPageIndex);
            } else {
                calculateProgress();
                DestinationArticle destinationArticle = articlesList.get(index);
                ApiDownloadClient.getArticle(getPartID(), destinationArticle.getId(), new ResponseCallback<DestinationArticle>() {

                    @Override
                    public void onSuccess(JSONObject json, DestinationArticle response) {
                        super.onSuccess(json, response);
                        if (response == null) {
                            mExcuteIndex++;
                            getOneOfDetinationArticles(mExcuteIndex);
                        } else {
                            // The blurred variant is queued here, while the listing step queued
                            // the unblurred crop of the same cover, so both are stored.
                            sendImageUrl(response.getImageUrl() + "?imageMogr2" + "/thumbnail/!800x480r/gravity/center/crop/800x480/blur/4x5");
                            ArrayList<DestinationFeatureItem> data = response.getArticleSections();
                            if (data != null && data.size() != 0) {
                                for (DestinationFeatureItem item : data) {
                                    DestinationFeatureAttraction attraction = item.getAttraction();
                                    if (attraction != null) {
                                        sendImageUrl(attraction.getImageUrl());
                                    }
                                    sendImageUrl(item.getImageUrl() + "?imageView2/2/w/800");
                                }
                            }

                            mExcuteIndex++;
                            getOneOfDetinationArticles(mExcuteIndex);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        super.onFailure(statusCode, error);
                        notifyTransError(getPartID());
                    }
                });

            }
        }
    }

    /**
     * Fetches the trip once, queues the cover and one image per note, then starts the image queue,
     * or reports done when nothing was queued. Unlike the destination chain, it counts no progress
     * steps.
     */
    private void getTrip(final long id) {
        if (isDownLoading()) {
            ApiDownloadClient.getTrip(getPartID(), String.valueOf(id), new ResponseCallback<Trip>() {

                @Override
                public void onSuccess(JSONObject json, Trip response) {
                    super.onSuccess(json, response);
                    // Any exception thrown while walking the trip's days, nodes and notes is
                    // caught below and reported as a transfer error.
                    try {

                        // The -600x400 suffix is added only to http URLs that lack it, so an
                        // already sized URL is not suffixed twice.
                        String url = response.getFrontCoverPhotoUrl();
                        if (ImageLoaderUtils.isHttpPath(url) && !url.endsWith("-600x400")) {
                            url = url + "-600x400";
                        }
                        sendImageUrl(url);
                        boolean isLocalUrl;
                        if (response != null) {
                            int tripDayConut = response.getCurrentTripDayList().size();
                            for (int i = 0; i < tripDayConut; i++) {
                                TripDay tripDay = response.getCurrentTripDayList().get(i);
                                int nodeCount = tripDay.getCurrentNodeList().size();
                                for (int j = 0; j < nodeCount; j++) {
                                    Node node = tripDay.getCurrentNodeList().get(j);
                                    int noteCount = node.getCurrentNoteList().size();
                                    for (int k = 0; k < noteCount; k++) {
                                        Note note = node.getCurrentNoteList().get(k);
                                        if (note != null) {

                                            com.bradalor.android.model.Photo photo = note.getCurrentPhoto();
                                            if (photo != null) {
                                                // A photo with a local path is queued by that path;
                                                // sendImageUrl skips it unless it starts with http
                                                // or https. Otherwise the remote URL with -display
                                                // is queued.
                                                isLocalUrl = (photo.getLocalUrl() != null) ? true : false;
                                                String urlPhoto = isLocalUrl ? photo.getLocalUrl() : (photo.getUrl() + "-display");
                                                sendImageUrl(urlPhoto);
                                            } else if (note.getCurrentVideo() != null) {
                                                String urlPhoto = note.getCurrentVideo().getUrl() + "?vframe/jpg/offset/0/w/800/rotate/auto";
                                                sendImageUrl(urlPhoto);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // When no image was accepted, for example because every URL was local or
                        // empty, the trip finishes right away.
                        if (imageGetQueue.getDownloadingSize() == 0) {
                            notifyTransferred(id);
                        } else
                            imageGetQueue.startAll();
                    } catch (Exception e) {
                        // Errors are reported under the part id, while success above uses the id
                        // passed to getTrip; startTask passes the same part id for both.
                        notifyTransError(getPartID());
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    super.onFailure(statusCode, error);
                    notifyTransError(getPartID());
                }
            });
        }
    }

    /**
     * Counts finished progress units in the current run; init resets it to 0.
     */
    private int progressIndex;

    /**
     * Turns the unit count into a percentage of the task's download count, held below 100 so that
     * only notifyTransferred sends 100.
     */
    private void calculateProgress() {
        progressIndex++;
        // The float numerator makes this a float division. For example, 10 of 40 gives 0.25 and
        // progress 25, while a count of 0 gives infinity.
        float p = (float) progressIndex / getDownloadTask().getDownloadCount();
        // Reaching or passing the expected count, as in 40 of 40 or the infinity above, is held at
        // 0.98, which reports 98.
        if (p >= 1.0f) {
            p = 0.98f;
        }
        int progress = (int) (p * 100);
        notifyProgressing(getPartID(), progress);
    }

    /**
     * Adds one image to the queue, stored under the picture root with a file name generated from
     * the URL. Calls are ignored once the task leaves the downloading state.
     */
    private void sendImageUrl(String url) {

        if (isDownLoading()) {
            boolean isUrlEmpty = StringUtils.isEmpty(url);
            // Only absolute http and https URLs are accepted, so local paths and suffixed null
            // values are dropped silently.
            if (isUrlEmpty || !(url.startsWith("http://") || url.startsWith("https://"))) {
                return;
            }

            // The same URL always maps to the same generated file name, so repeated URLs point at
            // one file path.
            String fileName = CacheManager.getDefaultFileNameGenerator().generate(url);
            String filePath = CYJDownloadAgent.getInstance().getPictureRootPath() + File.separator + fileName;
            if (getDownloadTask().isTripObject()) {
                imageGetQueue.addImageTask(getPartID(), filePath, fileName, url, true);
            } else
                imageGetQueue.addImageTask(getPartID(), filePath, fileName, url);
        }
    }

    /**
     * Sends progress only while downloading and only if a listener is set.
     */
    private void notifyProgressing(long uuid, int progress) {
        if (isDownLoading()) {
            // A computed 0 is sent as 1, so the listener never receives 0 for a running task.
            if (progress == 0) {
                progress = 1;
            }
            if (hasListener()) {
                listener.onTransProgress(uuid, progress, getDownloadTask());
            }
        }
    }

    /**
     * Only the end of the POI detail phase and the trip step call this. Progress 100 is sent
     * before the finished event, and both are skipped if the task is no longer downloading.
     */
    private void notifyTransferred(long uuid) {
        if (isDownLoading()) {
            notifyProgressing(getPartID(), 100);
            if (hasListener()) {
                listener.onTransferred(uuid, getDownloadTask());
            }
        }
    }

    /**
     * Each API failure ends its chain here, since no later request is made after reporting. The
     * event is dropped if the task has already left state 1.
     */
    private void notifyTransError(long uuid) {
        if (isDownLoading()) {
            if (hasListener()) {
                listener.onTransError(uuid, getDownloadTask());
            }
        }
    }
}
