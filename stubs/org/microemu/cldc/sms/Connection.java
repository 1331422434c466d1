/*
 * Stand-in for the phone's text-message sending (a billing service): MicroEmulator opens it for
 * "sms://<number>". It answers unpaid, so every send fails, unless a test's own call sets paid.
 * Messages that did go out are kept in sent, as "<number>:<text>".
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	public static boolean paid = false;

	public static Vector sent = new Vector();

	private String number;

	public javax.microedition.io.Connection open(String name) throws IOException {
		number = name.substring(name.indexOf("://") + 3);
		return this;
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			private String text;

			public void setPayloadText(String text) {
				this.text = text;
			}

			public String getPayloadText() {
				return text;
			}
		};
	}

	public void send(Message message) throws IOException {
		if (!paid)
			throw new IOException("not paid");
		sent.addElement(number + ":" + ((TextMessage) message).getPayloadText());
	}

	public void close() {
	}
}
