/*
 * Describes one emoticon by a resource id, an md5 name and its marker text.
 */
package elink.mobile.im.entity;

/**
 * 表情
 */
public class EmojiItem {

	// 图片资源ID（-1 表示没有）
	private int resId;
	// md5
	private String name;
	// "img:{md5}" 标记
	private String text;

	/**
	 * Values are set only here, since the class has no setters.
	 */
	public EmojiItem(int resId, String name, String text) {
		this.resId = resId;
		this.name = name;
		this.text = text;
	}

	public int getResId() {
		return resId;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

}
