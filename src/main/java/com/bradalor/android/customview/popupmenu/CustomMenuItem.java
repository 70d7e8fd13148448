package com.bradalor.android.customview.popupmenu;

/**
 * One language of the translation menus: its code and its Chinese name. A menu lists the
 * languages in the order of LANGUAGES, "auto" first.
 */
public class CustomMenuItem {
	/**
	 * Each entry is {code, Chinese name}. The row index is the language's position in the menu.
	 */
	static final String[][] LANGUAGES = { { "auto", "自动检测" }, { "zh", "中文" }, { "yue", "粤语" }, { "en", "英语" },
			{ "jp", "日语" }, { "kor", "韩语" }, { "spa", "西班牙语" }, { "fra", "法语" }, { "th", "泰语" },
			{ "ara", "阿拉伯语" }, { "ru", "俄罗斯语" }, { "pt", "葡萄牙语" }, { "de", "德语" }, { "it", "意大利语" } };

	public String code;
	String mZhCNName;

	/**
	 * The argument order is name then code, the reverse of the table's columns.
	 */
	public CustomMenuItem(String zhCNName, String code) {
		this.mZhCNName = zhCNName;
		this.code = code;
	}

	/**
	 * The name is looked up by code; a code not in LANGUAGES has no name.
	 */
	public CustomMenuItem(String code) {
		this.code = code;
		int index = getCodeIndex();
		if (index >= 0) {
			mZhCNName = LANGUAGES[index][1];
		}
	}

	public String getZH_CNName() {
		return mZhCNName;
	}

	/**
	 * The position of this language in the menu that starts with "auto", or -1.
	 */
	public int getCodeIndex() {
		for (int i = 0; i < LANGUAGES.length; i++) {
			// Case is ignored, so "EN" matches "en". A null code matches nothing and yields -1.
			if (LANGUAGES[i][0].equalsIgnoreCase(code)) {
				return i;
			}
		}
		return -1;
	}
}
