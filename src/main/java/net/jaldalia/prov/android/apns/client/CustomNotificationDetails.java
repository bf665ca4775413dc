/*
 * Holds resource ids for an app-supplied notification details layout: the layout itself, its title
 * and message text views, and its OK and cancel buttons. Every id is 0 until its setter runs, and
 * the class only stores the values.
 */
package net.jaldalia.prov.android.apns.client;

/**
 * The app's own layout for the notification details and the ids of its views.
 */
public class CustomNotificationDetails {

	private int layoutId;
	private int titleId;
	private int messageId;
	private int okButton;
	private int cancelButtonId;

	public int getLayoutId() {
		return layoutId;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public int getTitleId() {
		return titleId;
	}

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getOkButton() {
		return okButton;
	}

	public void setOkButton(int okButton) {
		this.okButton = okButton;
	}

	public int getCancelButtonId() {
		return cancelButtonId;
	}

	public void setCancelButtonId(int cancelButtonId) {
		this.cancelButtonId = cancelButtonId;
	}
}
