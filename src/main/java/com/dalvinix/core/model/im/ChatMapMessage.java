/*
 * A CHAT message of MAP content that holds a coordinate and an address. Latitude and longitude are
 * doubles that default to 0.0, so an unset location reads as 0,0 rather than as missing.
 */
package com.dalvinix.core.model.im;

/** A shared location. */
public class ChatMapMessage extends ChatMessage {
    private double latitude;
    private double longitude;
    /**
     * A free-text address; nothing here keeps it consistent with the coordinates.
     */
    private String address;

    public ChatMapMessage() {
        super(MessageType.CHAT, MessageContentType.MAP);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
