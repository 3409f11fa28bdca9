// Stand-in for the Easemob chat SDK (com.easemob): a text message.
package com.easemob.chat;

public class EMMessage {
	private final String from;
	private final String to;
	private final String text;
	private final long msgTime;

	EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.msgTime = System.currentTimeMillis();
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
