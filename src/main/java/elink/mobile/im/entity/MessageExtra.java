/*
 * Holds one menu tool item: an int used as the icon resource id, and its text.
 */
package elink.mobile.im.entity;

/**
 * 菜单工具项
 */
public class MessageExtra {

	// 图标资源ID
	private int type;
	private String text;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
