/*
 * Builds a payment channel configuration from a JSON object. Each entry of the "paychannels" array
 * becomes a ChannelConfig built from that entry's JSON text, and two integer limits are read from
 * top-level keys. Any parse failure is rethrown as IllegalArgumentException, so callers never
 * receive a partly filled object.
 */
package com.bridetra.platform.single.net.response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bridetra.platform.single.model.ChannelConfig;

public class PayChannelConfig extends BaseResponse {

    public PayChannelConfig(JSONObject json) {
        try {
            JSONArray arr = json.getJSONArray("paychannels");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                ChannelConfig config = new ChannelConfig(obj.toString());
                payChannels.add(config);
            }
            cuHjLimit = json.getInt("cu_hj_limits");
            cuSfdxLimit = json.getInt("cu_sfdx_limits");
        } catch (Exception e) {
            // A half-read config would hand zero limits on: the request fails instead.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Field initialisers run before the constructor body, so this list already exists when the
     * constructor loop adds to it.
     */
    private ArrayList<ChannelConfig> payChannels = new ArrayList<ChannelConfig>();
    private int cuHjLimit;
    private int cuSfdxLimit;

    public void setPayChannels(ArrayList<ChannelConfig> payChannels) {
        this.payChannels = payChannels;
    }

    public ArrayList<ChannelConfig> getPayChannels() {
        return payChannels;
    }

    public int getCuHjLimit() {
        return cuHjLimit;
    }

    public int getCuSfdxLimit() {
        return cuSfdxLimit;
    }

}
