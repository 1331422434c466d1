/*
 * Stand-in for the platform's JSR-120 messaging API (no registry serves it): only the members the
 * game calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * This stub has only newMessage(String) and send, while JSR-120 also declares receive, a
 * two-argument newMessage and setMessageListener.
 */
public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message message) throws IOException;
}
