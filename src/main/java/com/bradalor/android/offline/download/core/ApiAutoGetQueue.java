package com.bradalor.android.offline.download.core;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.Trip;
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.android.offline.model.DownloadPart;
import com.bradalor.android.offline.model.DownloadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download queue: it keeps the tasks in the download table and runs the waiting ones through
 * DownloadPart, one at a time, oldest first. Task states: -1 none, 0 waiting, 1 downloading,
 * 2 paused, 3 failed, 4 finished.
 */
public class ApiAutoGetQueue implements ITaskDownloadListener {

	private RequestUrlCacheDB db;
	/** Oldest first. */
	private List<DownloadTask> tasks = new ArrayList<DownloadTask>();
	private Map<Long, DownloadPart> parts = new HashMap<Long, DownloadPart>();
	private DownloadPart running;
	/**
	 * onTransProgress walks this list without the queue's lock. Copy-on-write lets it iterate
	 * while listeners are added or removed.
	 */
	private List<IFileDownloadListener> listeners = new CopyOnWriteArrayList<IFileDownloadListener>();

	public ApiAutoGetQueue(RequestUrlCacheDB db) {
		this.db = db;
		List<DownloadTask> stored = db.queryAllDownloadObject();
		// The tasks must be oldest first for startNext, so the table's order is reversed here.
		Collections.reverse(stored);
		for (DownloadTask task : stored) {
			// nothing runs them any more after a restart: they show as paused
			if (task.getState() == 0 || task.getState() == 1) {
				task.setState(2);
				db.updateDownloadObject(task);
			}
			tasks.add(task);
		}
	}

	public void addListener(IFileDownloadListener listener) {
		// Adding the same listener twice keeps one entry, so it is not told twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(IFileDownloadListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns null when no task has this id.
	 */
	public synchronized DownloadTask findTaksByUUID(long id) {
		for (DownloadTask task : tasks) {
			if (task.getDownloadID() == id) {
				return task;
			}
		}
		return null;
	}

	public synchronized int queryDownloadTaskState(long id) {
		DownloadTask task = findTaksByUUID(id);
		return task == null ? -1 : task.getState();
	}

	/**
	 * The waiting tasks up to and including this one; 0 when it is not waiting.
	 */
	public synchronized int getPendingTaskCount(long id) {
		// Example: states 0, 2, 0, 0 and the id is the third task; it gives 2, its place among the
		// waiting.
		int count = 0;
		for (DownloadTask task : tasks) {
			if (task.getState() == 0) {
				count++;
			}
			if (task.getDownloadID() == id) {
				return task.getState() == 0 ? count : 0;
			}
		}
		return 0;
	}

	public synchronized List<DownloadTask> getDestinationDownloadTaskList() {
		List<DownloadTask> list = new ArrayList<DownloadTask>();
		for (DownloadTask task : tasks) {
			if (!task.isTripObject()) {
				list.add(task);
			}
		}
		return list;
	}

	/** Newest first. */
	public synchronized List<Destination> getDestinationDownloadList() {
		List<Destination> list = new ArrayList<Destination>();
		for (DownloadTask task : getDestinationDownloadTaskList()) {
			// Inserting at the front turns the oldest-first list into newest first.
			list.add(0, task.getDestinationObject());
		}
		return list;
	}

	/** Newest first. */
	public synchronized List<Trip> geTripDownloadList() {
		List<Trip> list = new ArrayList<Trip>();
		for (DownloadTask task : tasks) {
			if (task.isTripObject()) {
				// Each call parses the trip afresh from the stored JSON.
				list.add(0, GsonHelper.jsonToType(task.getDownload_info(), Trip.class));
			}
		}
		return list;
	}

	public synchronized void addDownloadTask(DownloadTask task) {
		// Set to waiting before the insert so the stored row and the list agree. pending may start
		// it at once.
		task.setState(0);
		tasks.add(task);
		db.insertDownloadObject(task);
		pending(task);
	}

	/** State 0 queues the task again. */
	public synchronized void updateDownLoadTaskByState(DownloadTask task, int state) {
		task.setState(state);
		db.updateDownloadObject(task);
		// Any other state is only stored: no listener is told and no next task starts.
		if (state == 0) {
			pending(task);
		}
	}

	public synchronized void updateDownloadTask(DownloadTask task) {
		db.updateDownloadObject(task);
	}

	public synchronized void pauseDownloadTask(DownloadTask task) {
		task.setState(2);
		db.updateDownloadObject(task);
		for (IFileDownloadListener listener : listeners) {
			listener.onDownloadPaused(task.getDownloadID());
		}
		// startNext returns at once while the running part still reports it is downloading.
		startNext();
	}

	public synchronized void pauseDownloadTask(long id) {
		DownloadTask task = findTaksByUUID(id);
		if (task != null) {
			pauseDownloadTask(task);
		}
	}

	public synchronized void deleteDownloadTask(long id) {
		DownloadTask task = findTaksByUUID(id);
		if (task != null) {
			// a running part stops at its next step
			task.setState(-1);
			// Dropping the part means a later task with this id gets a fresh one.
			tasks.remove(task);
			parts.remove(id);
		}
		// The row is removed even when the id is not in the list.
		db.deleteDownloadObject(id);
		startNext();
	}

	private void pending(DownloadTask task) {
		for (IFileDownloadListener listener : listeners) {
			listener.onDownloadPending(task.getDownloadID());
		}
		startNext();
	}

	/**
	 * Starts the oldest waiting task when none is downloading.
	 */
	private void startNext() {
		// Only one part runs at a time. Callers hold the queue's lock; every caller shown is
		// synchronized.
		if (running != null && running.isDownLoading()) {
			return;
		}
		// Cleared so a finished or stopped part is not kept as the running one.
		running = null;
		for (DownloadTask task : tasks) {
			if (task.getState() == 0) {
				DownloadPart part = parts.get(task.getDownloadID());
				// A part is reused only when it wraps this same task object. A new task object
				// under the same id gets a new part.
				if (part == null || part.getDownloadTask() != task) {
					part = new DownloadPart(task);
					part.setConnectListener(this);
					parts.put(task.getDownloadID(), part);
				}
				// Stored as downloading before the start, so after a restart the constructor turns
				// it to paused.
				task.setState(1);
				db.updateDownloadObject(task);
				running = part;
				for (IFileDownloadListener listener : listeners) {
					listener.onDownloadStart(task.getDownloadID());
				}
				// Listeners hear of the start before the part begins.
				part.startTask();
				return;
			}
		}
	}

	@Override
	public void onTransProgress(long uuid, int progress, DownloadTask task) {
		for (IFileDownloadListener listener : listeners) {
			listener.onDownloadProcessing(uuid, progress);
		}
	}

	@Override
	public synchronized void onTransferred(long uuid, DownloadTask task) {
		task.setState(4);
		// The update time becomes the completion time.
		task.setUpdate_time(System.currentTimeMillis());
		db.updateDownloadObject(task);
		for (IFileDownloadListener listener : listeners) {
			listener.onDownloadTransferred(uuid);
		}
		startNext();
	}

	@Override
	public synchronized void onTransError(long uuid, DownloadTask task) {
		// A failed task is not retried here. Setting state 0 through updateDownLoadTaskByState
		// queues it again.
		task.setState(3);
		db.updateDownloadObject(task);
		for (IFileDownloadListener listener : listeners) {
			listener.onDownloadFailed(uuid);
		}
		startNext();
	}
}
