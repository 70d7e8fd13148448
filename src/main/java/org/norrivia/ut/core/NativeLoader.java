/*
 * Extracts a bundled native library into the app's files directory and loads it with System.load,
 * accepting a file only when its Adler-32 checksum matches a stored value. create wraps a Context
 * and caches its files directory. load calls prepareLibrary, which reuses an existing
 * libndkutils.so if it verifies. Otherwise prepareLibrary fetches bytes for the device's CPU ABI
 * from SoDataProvider, checks them, writes them and re-verifies the written copy before returning
 * it. LoadStatus reports the outcome.
 */
package org.norrivia.ut.core;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.zip.Adler32;

public class NativeLoader {
	/**
	 * Data is accepted only when its Adler-32 value equals one of these entries; every other value
	 * is rejected.
	 */
	private static final long[] checksums = { 514037611L, 2066522967L };
	private Context context = null;
	private File filesDir = null;

	private NativeLoader(Context context) {
		this.context = context;
		try {
			// If this throws, filesDir stays null, and prepareLibrary then returns null, so load
			// reports not loaded.
			this.filesDir = this.context.getFilesDir();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static NativeLoader create(Context context) {
		// A null context yields null rather than an instance, so callers must check before calling
		// load.
		return context != null ? new NativeLoader(context) : null;
	}

	// Accepts only data whose Adler-32 checksum is one of the known values
	private boolean verifyAdler32(byte[] data) {
		boolean ok = false;
		if (data != null) {
			Adler32 check = new Adler32();
			check.reset();
			check.update(data);
			long checksum = check.getValue();

			for (int i = 0; i < checksums.length; i++) {
				if (checksums[i] == checksum) {
					ok = true;
					break;
				}
			}
		}
		return ok;
	}

	/**
	 * Reads as many bytes as available() reports in a single read and checks them. An empty file
	 * counts as unverified. The stream is always closed in finally, so each call needs a fresh
	 * stream.
	 */
	private boolean verifyStream(FileInputStream stream) {
		boolean ok = false;
		try {
			if ((stream != null) && (stream.available() > 0)) {
				byte[] data = new byte[stream.available()];
				stream.read(data);
				ok = verifyAdler32(data);
			}
		} catch (IOException e) {
		} finally {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
				}
		}
		return ok;
	}

	/**
	 * The status stays not loaded when no verified file exists or System.load fails.
	 */
	public LoadStatus load() {
		LoadStatus status = new LoadStatus();
		File lib = prepareLibrary();
		if ((lib != null) && (lib.exists())) {
			try {
				System.load(lib.getAbsolutePath());
			} catch (Exception e) {
				return status;
			} catch (UnsatisfiedLinkError e) {
				return status;
			}
			Logger.log(2, "SOManager", "Call System.load() by SOManager");
			// Both flags are set only after System.load returns; on any exception or link error
			// the status keeps both false.
			status.setAttempted(true);
			status.setLoaded(true);
		}
		return status;
	}

	/**
	 * Looks up a public Build field by name through reflection; any failure, including a null
	 * value, yields "Unknown".
	 */
	private static String getBuildProperty(Build build, String key) {
		String str = "Unknown";
		try {
			Field field = Build.class.getField(key);
			str = field.get(build).toString();
		} catch (Exception ignored) {
		}
		return str;
	}

	private File prepareLibrary() {
		if (this.filesDir == null) {
			return null;
		}

		if (!this.filesDir.exists()) {
			this.filesDir.mkdir();
		}

		// mkdir is tried once; if the directory still does not exist, there is nowhere to place
		// the library.
		if (!this.filesDir.exists()) {
			return null;
		}

		File file = new File(this.filesDir, "libndkutils.so");
		try {
			// A missing file or a failed checksum falls through to re-extraction below.
			if ((file.exists()) && (verifyStream(new FileInputStream(file)))) {
				Logger.log(2, "SOManager(LoadFile)",
						"ValidateAdler32 libFile success.");
				return file;
			}

			Logger.log(2, "SOManager(LoadFile)",
					"ValidateAdler32 exist libFile fail.We will re copy one.");
		} catch (FileNotFoundException e1) {
		}

		Build build = new Build();
		String cpu = getBuildProperty(build, "CPU_ABI");

		// The payload is chosen by the ABI string, which is "Unknown" if the field lookup failed.
		byte[] data = SoDataProvider.getSoData(cpu);
		if (data != null) {
			// The bytes are checked before writing, so a mismatching payload never reaches disk.
			if (!verifyAdler32(data)) {
				Logger.log(2, "SOManager(LoadFile)",
						"ValidateAdler32 sodata bytes fail");
				return null;
			}
			file = new File(this.filesDir, "libndkutils.so");
			if ((file == null) || (!file.getParentFile().canWrite())) {
				return null;
			}

			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				out.write(data, 0, data.length);

				// Re-reads the file just written and checks it again; on a mismatch the file is
				// deleted so the next call re-extracts it.
				if (verifyStream(new FileInputStream(file))) {
					Logger.log(2, "SOManager(LoadFile)",
							"ValidateAdler32 libFile success.");
				} else {
					if (file.exists()) {
						file.delete();
						Logger.log(2, "SOManager(LoadFile)",
								"Delete libFile because ValidateAdler32 libFile fail.");
					}
					return null;
				}
				return file;
			} catch (FileNotFoundException e) {
				return null;
			} catch (IOException e) {
				return null;
			} finally {
				if (out != null)
					try {
						out.close();
					} catch (IOException e) {
					}
			}
		}
		Logger.log(2, "SOManager-LoadFile", "Sodata is null.");
		return null;
	}

	public static class LoadStatus {
		private boolean loaded = false;
		private boolean attempted = false;

		public boolean isLoaded() {
			return this.loaded;
		}

		public void setLoaded(boolean loaded) {
			this.loaded = loaded;
		}

		public void setAttempted(boolean attempted) {
			this.attempted = attempted;
		}
	}
}
