/*
 * Collects length-prefixed trace records and one session report in memory and frames them into
 * compressed, headered packets that are saved to core storage as encoded text. appendRecord adds
 * records and, when a record would push the buffer past 5120 bytes, sends the current packet
 * first. Every 10 seconds appendRecord also saves a snapshot under the TSBuffer preference, which
 * recoverBuffer later moves into storage. appendSession replaces the session block, sending
 * pending records with the old session first. buildPacket is the only place that frames packets
 * and advances the sequence number loaded from RPSeq.
 */
package org.norrivia.ut.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.norrivia.ut.android.utils.ByteConverter;
import org.norrivia.ut.android.utils.NDKUtils;
import org.norrivia.ut.android.utils.ShortConverter;
import org.norrivia.ut.android.utils.StringUtils2;
import org.norrivia.ut.android.utils.TextCodec;
import org.norrivia.ut.base.Component;
import org.norrivia.ut.core.prefs.PrefsStore;

public class UploadBuffer extends Component {
	/**
	 * Twelve zero bytes placed in every packet header after the record count.
	 */
	private static final byte[] PADDING = new byte[12];
	private ByteArrayOutputStream recordBuffer = new ByteArrayOutputStream(5120);
	private ByteArrayOutputStream sessionBuffer = new ByteArrayOutputStream(2048);
	/**
	 * Passed unchanged as the last argument to NDKUtils.Compress.
	 */
	private int compressKey = 7194;
	private long lastFlushTime = System.currentTimeMillis();
	/**
	 * Makes recoverBuffer run at most once per instance, on the first record appended after the
	 * core has started.
	 */
	private boolean recovered = false;
	private int sequence = 0;
	private int recordCount = 0;

	public UploadBuffer(Core core) {
		super(core);
		PrefsStore prefs = TaskRunner.Holder.get(core.getContext());
		if (prefs != null) {
			this.sequence = prefs.getInt("RPSeq");
		}
	}

	/**
	 * Moves a leftover TSBuffer snapshot into storage on channel 3. The text is decoded and
	 * re-encoded, so only non-empty decodable data is saved.
	 */
	private synchronized void recoverBuffer() {
		String encodedBuffer = "";
		PrefsStore prefs = TaskRunner.Holder.get(this.core.getContext());
		if (prefs != null) {
			encodedBuffer = prefs.getString("TSBuffer");
		}
		if (!StringUtils2.isEmpty(encodedBuffer)) {
			try {
				byte[] data = TextCodec.decode(encodedBuffer.getBytes());
				if ((data != null) && (data.length > 0)) {
					this.core.getStorage().saveRecord(3,
							TextCodec.encode(data));
					Logger.log(2, "RecoverFromXMLBuffer",
							"Size:" + data.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	synchronized void writeSessionData() {
		if (!this.core.getConfigStore().isSessionValid()) {
			return;
		}
		String sessionContent = this.core.getReporter().buildReport();
		if (!StringUtils2.isEmpty(sessionContent)) {
			Logger.log(1, "SessionData", sessionContent);
			try {
				appendSession(sessionContent.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Three cases: with no session yet, the bytes are written. With a session and pending records,
	 * a packet is sent on channel 5 with the old session, then the session is replaced and the
	 * records cleared. With a session but no records, the session is simply replaced.
	 */
	synchronized boolean appendSession(byte[] session) {
		boolean ok = true;

		if ((session == null) || (session.length <= 0)) {
			return false;
		}

		if (this.sessionBuffer.size() > 0) {
			if (this.recordBuffer.size() > 0) {
				sendBuffer(5);
				this.sessionBuffer.reset();
				try {
					this.sessionBuffer.write(session);
				} catch (IOException e) {
					e.printStackTrace();
					this.core.getEventLog().logException(e);
					ok = false;
				}
				this.recordBuffer.reset();
				return ok;
			}
			this.sessionBuffer.reset();
			try {
				this.sessionBuffer.write(session);
			} catch (IOException e) {
				e.printStackTrace();
				this.core.getEventLog().logException(e);
				ok = false;
			}

			return ok;
		}

		try {
			this.sessionBuffer.write(session);
		} catch (IOException e) {
			e.printStackTrace();
			this.core.getEventLog().logException(e);
			ok = false;
		}

		return ok;
	}

	public synchronized void flush(int channel) {
		// Records are cleared only when a packet was queued, so an unsuccessful flush keeps them
		// for the next attempt.
		if (sendBuffer(channel)) {
			this.recordBuffer.reset();
			Logger.log(2, "Flush", "Success");
		}
	}

	synchronized void appendRecord(byte[] payload) {
		if ((payload == null) || (payload.length <= 0)) {
			return;
		}
		short recordSize = (short) payload.length;
		// Example: a 5000-byte buffer plus a 200-byte payload gives 5200 > 5120, so the current
		// packet is sent first. If nothing is sent, for instance because no session exists yet,
		// the record is still appended.
		if (payload.length + this.recordBuffer.size() > 5120) {
			if (sendBuffer(5)) {
				this.recordBuffer.reset();

				PrefsStore prefs = TaskRunner.Holder.get(this.core
						.getContext());
				if (prefs != null) {
					prefs.remove("TSBuffer");
					prefs.commit();
				}
				this.core.getCrashListener().flush();
			}
		}

		// Each record is prefixed with its 2-byte length
		byte[] sizeBytes = ShortConverter.toBytes(recordSize);
		// An empty buffer restarts the count, so recordCount always counts the records in the
		// current packet.
		if (this.recordBuffer.size() == 0) {
			this.recordCount = 0;
		}
		this.recordBuffer.write(sizeBytes, 0, 2);
		this.recordBuffer.write(payload, 0, payload.length);
		this.recordCount += 1;

		if ((this.core.isStarted()) && (!this.recovered)) {
			recoverBuffer();
			this.recovered = true;
		}

		if (System.currentTimeMillis() - this.lastFlushTime > 10000L) {
			// The snapshot uses peek, so it does not advance the sequence number and carries the
			// same number the real send will use.
			byte[] snapshot = buildPacket(true);
			if ((snapshot != null) && (snapshot.length > 0)) {
				String encoded = TextCodec.encode(snapshot);
				if (!StringUtils2.isEmpty(encoded)) {
					PrefsStore prefs = TaskRunner.Holder.get(this.core
							.getContext());
					if (prefs != null) {
						prefs.putString("TSBuffer", encoded);
						prefs.commit();
					}
				}
			}
			this.lastFlushTime = System.currentTimeMillis();
		}
	}

	/**
	 * Returns false when there is nothing to send (either buffer empty, or compression failed), so
	 * callers keep their records. A successful save removes the TSBuffer snapshot, since its data
	 * is now stored.
	 */
	private boolean sendBuffer(int channel) {
		boolean queued = false;
		byte[] packet = buildPacket(false);
		if ((packet != null) && (packet.length > 0)) {
			String encoded = TextCodec.encode(packet);
			if (!StringUtils2.isEmpty(encoded)) {
				this.core.getStorage().saveRecord(channel, encoded);
				queued = true;
				PrefsStore prefs = TaskRunner.Holder.get(this.core
						.getContext());
				if (prefs != null) {
					prefs.remove("TSBuffer");
					prefs.commit();
				}
			}
		}
		return queued;
	}

	private synchronized byte[] buildPacket(boolean peek) {
		byte[] compressed = null;
		short sessionLen = (short) this.sessionBuffer.size();
		short recordLen = (short) this.recordBuffer.size();
		// A packet needs both a session and at least one record.
		if ((sessionLen <= 0) || (recordLen <= 0)) {
			return null;
		}

		ByteArrayOutputStream frame = null;
		try {
			frame = new ByteArrayOutputStream();

			byte[] sessionLenBytes = ShortConverter.toBytes(sessionLen);

			frame.write(sessionLenBytes);
			frame.write(this.sessionBuffer.toByteArray());
			frame.write(this.recordBuffer.toByteArray());

			// The raw length covers the 2-byte session length, the session and the records.
			// Example: a 40-byte session and 300 bytes of records give 342.
			short originLength = (short) (sessionLen + recordLen + 2);
			try {
				compressed = NDKUtils.Compress(frame.toByteArray(), 0,
						originLength, this.compressKey);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The packet is laid out as the sequence bytes, then the compressed size, raw size and
			// record count as short values, then PADDING, then the compressed data.
			if (compressed != null) {
				// Header: sequence, compressed size, raw size, record count, 12 zero bytes
				frame.reset();
				Logger.log(2, "RPSeq", Integer.valueOf(this.sequence));
				byte[] seqBytes = ByteConverter.toBytes(this.sequence);
				if (!peek) {
					this.sequence += 1;
				}
				frame.write(seqBytes);

				byte[] compressedSize = ShortConverter
						.toBytes((short) compressed.length);
				frame.write(compressedSize);

				byte[] rawSize = ShortConverter.toBytes(originLength);
				frame.write(rawSize);

				byte[] countBytes = ShortConverter
						.toBytes((short) this.recordCount);
				frame.write(countBytes);

				frame.write(PADDING);

				frame.write(compressed);

				byte[] framed = frame.toByteArray();
				return framed;
			}
		} catch (Exception e) {
		} finally {
			if (frame != null)
				try {
					frame.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return null;
	}
}
