/*
 * Turns each trace event into one text line and hands its UTF-8 bytes to the core's UploadBuffer.
 * trace delegates to writeTrace. writeTrace calls formatRecord to join the fields and args and
 * append depth and a running index, then formatWithTime to prefix clock values. A record identical
 * to the previous one and arriving within 100 ms is logged as skipped instead of buffered. The
 * index is persisted under R_IDX.
 */
package org.norrivia.ut.core;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.norrivia.ut.android.utils.StringUtils2;
import org.norrivia.ut.android.utils.TimeCorrector;
import org.norrivia.ut.base.Component;
import org.norrivia.ut.core.prefs.PrefsStore;

public class TraceLogger extends Component {
	private String lastRecord = "";
	private long lastTime = 0L;
	private long startTime = System.currentTimeMillis();
	private long recordIndex = -1L;

	public TraceLogger(Core core) {
		super(core);
	}

	/**
	 * Example: productId "p", version 3, deviceId "d", appName "a", sdkVer "s", args "x","y",
	 * depth 2, index 5 gives "p||3||d||a||s||x,y,dep=2,idx=5"; with no args it gives
	 * "...||s||dep=2,idx=5".
	 */
	private String formatRecord(long depth, String productId, int version,
			String deviceId, String appName, String sdkVer, String... args) {
		StringBuffer buffer = new StringBuffer(200);
		buffer.append(productId).append("||").append(version).append("||")
				.append(deviceId).append("||").append(appName).append("||")
				.append(sdkVer).append("||");

		if ((args != null) && (args.length > 0)) {
			for (int i = 0; i < args.length; i++) {
				if (i != 0) {
					buffer.append(",");
				}
				buffer.append(args[i]);
			}
			buffer.append(",").append("dep=").append(depth);
		} else {
			buffer.append("dep=").append(depth);
		}

		if (this.recordIndex == -1L) {
			// The index is read from prefs lazily on first use; if prefs are unavailable it stays
			// -1, so the first record carries idx=-1.
			PrefsStore prefs = TaskRunner.Holder.get(this.core.getContext());
			if (prefs != null) {
				this.recordIndex = prefs.getLong("R_IDX");
			}
		}
		buffer.append(",").append("idx=").append(this.recordIndex);
		this.recordIndex += 1L;
		// When the counter reaches Long.MAX_VALUE, the stored R_IDX is reset to 0.
		if (this.recordIndex == 9223372036854775807L) {
			PrefsStore prefs = TaskRunner.Holder.get(this.core.getContext());
			if (prefs != null) {
				prefs.putLong("R_IDX", 0L);
				prefs.commit();
			}
		}

		if (System.currentTimeMillis() - this.startTime > 10000L) {
			this.startTime = System.currentTimeMillis();
		}

		return buffer.toString();
	}

	/**
	 * Produces "formattedTime||correctedMillis||record"; with no clock it returns "", which
	 * writeTrace then treats as nothing to buffer.
	 */
	private String formatWithTime(Date timestamp, String record) {
		String result = "";
		TimeCorrector clock = this.core.getClock();
		if (clock != null) {
			String formatted = clock.formatTime(timestamp);
			long correctedTime = clock.correctedTime(timestamp);
			StringBuffer buffer = new StringBuffer(200);
			buffer.append(formatted).append("||").append(correctedTime)
					.append("||").append(record);
			result = buffer.toString();
		}
		return result;
	}

	private void writeTrace(Date timestamp, long depth, String productId,
			int version, String deviceId, String appName, String sdkVer,
			String... args) {
		String content = formatRecord(depth, productId, version, deviceId,
				appName, sdkVer, args);
		String timed = formatWithTime(timestamp, content);

		if (this.lastTime == 0L) {
			// Seeds lastTime on the first call. The first record still passes because lastRecord
			// starts empty while content is not.
			this.lastTime = timestamp.getTime();
		}

		// Identical records within 100 ms are skipped
		if ((this.lastTime <= 0L)
				|| (timestamp.getTime() - this.lastTime >= 100L)
				|| (!this.lastRecord.equals(content))) {
			// Example: the same content at 1000 ms and again at 1050 ms: the gap is 50 < 100 and
			// the contents are equal, so the second is skipped. lastTime moves to 1050 either way,
			// so a run of close duplicates keeps being skipped.
			if ((!StringUtils2.isEmpty(timed)) && (!timed.startsWith("||"))) {
				// A line starting with "||" means the formatted time was empty; it is not
				// buffered, though lastRecord is still updated.
				byte[] encoded = encodeRecord(version, timed);
				if (encoded != null) {
					Logger.trace(1, "TraceContent(√)", timed);

					this.core.getBuffer().appendRecord(encoded);
				}
			}
			this.lastRecord = content;
			this.lastTime = timestamp.getTime();
		} else {
			Logger.trace(1, "TraceContent(X)", timed);

			this.lastTime = timestamp.getTime();
		}
	}

	public void trace(Date timestamp, long depth, String productId,
			int version, String deviceId, String appName, String sdkVer,
			String... args) {
		writeTrace(timestamp, depth, productId, version, deviceId, appName,
				sdkVer, args);
	}

	private byte[] encodeRecord(int version, String timed) {
		// Returns the UTF-8 bytes of timed whether or not the config store is ready; empty input
		// yields null.
		return !StringUtils2.isEmpty(timed) ? this.core.getConfigStore().isReady() ? toUtf8(timed)
				: toUtf8(timed)
				: null;
	}

	private byte[] toUtf8(String timed) {
		byte[] result = null;
		if (!StringUtils2.isEmpty(timed)) {
			try {
				result = timed.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
