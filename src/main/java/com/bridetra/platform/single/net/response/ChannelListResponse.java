/*
 * Carries a list of payment channel items and a message string. The list starts empty, grows
 * through addChannel or is replaced whole by setChannels, and the getter returns the live list.
 */
package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.model.PayItem;

import java.util.ArrayList;

public class ChannelListResponse extends BaseResponse {
    public String message = "";
    ArrayList<PayItem> channels;

    public ChannelListResponse() {
        channels = new ArrayList<PayItem>();
    }

    public void addChannel(PayItem channel) {
        channels.add(channel);
    }

    public void setChannels(ArrayList<PayItem> channels) {
        this.channels = channels;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<PayItem> getChannels() {
        return channels;
    }

}
