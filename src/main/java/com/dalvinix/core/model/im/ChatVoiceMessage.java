/*
 * A voice file message with its length and a played flag. played is in XMessage's local-field
 * list, so it is dropped from stanza bodies but kept in the stored extra JSON.
 */
package com.dalvinix.core.model.im;

/** A voice clip (AMR); played is kept on this device only. */
public class ChatVoiceMessage extends ChatFileMessage {
    private long duration;
    private boolean played;

    public ChatVoiceMessage() {
        super(MessageContentType.VOICE);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }
}
