/*
 * Stores the per-core flags and identifiers that other components read. Core uses isActive() and
 * isEnabled() to decide what to log, ReportBuilder puts the device token and build tag into
 * session data, and ReportBuilder's key also embeds the token.
 */
package org.norrivia.ut.core;

import org.norrivia.ut.android.utils.StringUtils2;
import org.norrivia.ut.base.Component;

/**
 * Holds logging and mode flags. Test mode is set only for the exact package "org.norrivia.ut.test",
 * which also turns on verbose logging.
 */
public class Settings2 extends Component {
	private boolean enabled = false;
	private boolean verbose = false;
	private boolean sendEnabled = true;
	private boolean testMode = false;
	private String deviceToken = null;
	private String userId = null;
	private String buildTag = null;

	public Settings2(Core core) {
		super(core);
		// Logger's flags are set through static calls, so each new Settings2 resets debug and
		// verbose logging for the whole process.
		Logger.setDebug(false);
		Logger.setVerbose(false);
		String packageName = core.getContext().getPackageName();
		if ((!StringUtils2.isEmpty(packageName))
				&& (packageName.equals("org.norrivia.ut.test"))) {
			Logger.setVerbose(true);
			this.testMode = true;
		}
	}

	/**
	 * True in test mode even when enabled is false, so the test package still logs build info.
	 */
	public boolean isActive() {
		return (this.enabled) || (this.testMode);
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		Logger.setDebug(true);
	}

	public String getBuildTag() {
		return this.buildTag;
	}

	public void setBuildTag(String buildTag) {
		this.buildTag = buildTag;
	}

	public String getDeviceToken() {
		return this.deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isTestMode() {
		return this.testMode;
	}
}
