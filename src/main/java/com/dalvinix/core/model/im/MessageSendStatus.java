/*
 * Send progress of an outgoing message; with no getValue(), it is written by constant name.
 */
package com.dalvinix.core.model.im;

public enum MessageSendStatus {
    SEND_SUCCESSFUL, SEND_FAILED, SENDING
}
