/*
 * Stand-in for the platform's JSR-120 messaging API (no registry serves it): only the members the
 * game calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setPayloadText(String text);

	String getPayloadText();
}
