/*
 * Builds the session description string that UploadBuffer writes at the head of each packet. It
 * also keeps a report key made of the device id, device token and current time. refresh() makes a
 * new key and then flushes the config store and the sender's pending data. Device info, settings,
 * config store and sender must therefore all exist, which requires Core.init() and
 * Core.initComponents().
 */
package org.norrivia.ut.core;

import org.norrivia.ut.android.utils.AndroidVersion;
import org.norrivia.ut.android.utils.StringUtils2;
import org.norrivia.ut.base.Component;
import org.norrivia.ut.device.DeviceInfo;

public class ReportBuilder extends Component {
	private String reportKey = "";

	public ReportBuilder(Core core) {
		super(core);
	}

	public String getReportKey() {
		return this.reportKey;
	}

	/**
	 * With device id "abc", no token and time 1000 the key becomes "abc_null_1000", because
	 * String.format writes a null argument as "null".
	 */
	private void generateKey() {
		this.reportKey = String
				.format("%s_%s_%s", this.core.getDeviceInfo().getDeviceId(),
						this.core.getSettings().getDeviceToken(),
						System.currentTimeMillis());
	}

	public synchronized void refresh() {
		generateKey();
		this.core.getConfigStore().flushAll();
		this.core.getSender().sendAll();
	}

	/**
	 * Returns 29 fields, each followed by "||", so the string always ends in "||". Field positions
	 * are fixed: empty values and the literal "-" entries keep every slot filled, and reportKey
	 * reflects the last refresh().
	 */
	public String buildReport() {
		ConfigStore config = this.core.getConfigStore();
		DeviceInfo info = this.core.getDeviceInfo();
		Settings2 settings = this.core.getSettings();
		String appMeta = "";

		String appKey = orDash(config.getAppKey());

		String imei = orDash(info.getImei());
		String androidId = orDash(info.getAndroidId());
		String model = orDash(info.getModel());
		String osVersion = orDash(info.getOsVersion());
		String brand = orDash(info.getBrand());
		String manufacturer = orDash(info.getManufacturer());
		String language = orDash(info.getLanguage());
		String osName = orDash(info.getOsName());
		String locale = orDash(info.getLocale());
		String timezone = orDash(info.getTimezone());
		String buildTag = orDash(settings.getBuildTag());
		String deviceToken = orDash(settings.getDeviceToken());
		String carrier = orDash(info.getCarrier());
		String networkType = orDash(info.getNetworkType());
		String resolution = orDash(info.getResolution());
		String cpuAbi = orDash(info.getCpuAbi());
		String memorySize = orDash(info.getMemorySize());
		String appSecret = orDash(config.getAppSecret());
		String channel = orDash(config.getChannel());
		String reportKey = orDash(getReportKey());
		String deviceId = orDash(info.getDeviceId());
		try {
			// appMeta becomes e.g. "app_name=Foo,package_name=com.example", or only
			// "package_name=com.example" when the name is empty. An exception leaves whatever was
			// built so far, possibly "".
			String appName = AndroidVersion.getAppName(this.core.getContext());
			if (!StringUtils2.isEmpty(appName)) {
				appMeta = appMeta + "app_name=" + orDash(appName);
			}
			if (!StringUtils2.isEmpty(appMeta))
				appMeta = appMeta + ",package_name="
						+ this.core.getContext().getPackageName();
			else
				appMeta = "package_name=" + this.core.getContext().getPackageName();
		} catch (Exception e) {
		}
		String sessionData = String
				.format("%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||%s||",
						new Object[] { appKey, imei, androidId, model,
								osVersion, brand, manufacturer, language,
								osName, locale, timezone, buildTag,
								deviceToken, carrier, "-", "-", "-", networkType,
								resolution, cpuAbi, memorySize, appSecret,
								channel, reportKey, deviceId, "-", "-", "-",
								appMeta });

		return sessionData;
	}

	/**
	 * Keeps the '||' layout parseable by never leaving a slot empty.
	 */
	private String orDash(String value) {
		return StringUtils2.isEmpty(value) ? "-" : value;
	}
}
