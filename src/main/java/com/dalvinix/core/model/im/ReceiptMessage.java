/*
 * Base for receipt messages: it fixes MessageType.RECEIPT and lets each subclass supply its
 * content type.
 */
package com.dalvinix.core.model.im;

/** A receipt: sent, never stored by the sender. */
public abstract class ReceiptMessage extends XMessage {
    protected ReceiptMessage(MessageContentType contentType) {
        super(MessageType.RECEIPT, contentType);
    }
}
