package it.brasabex.mobipos.models.estore.deliverect;

import java.io.Serializable;

/**
 * The delivery channel of a Deliverect order: channel code and name.
 */
public class ChannelDeliverect implements Serializable {
    private final int channel;
    private final String channelName;

    public ChannelDeliverect(int channel, String channelName) {
        this.channel = channel;
        this.channelName = channelName;
    }

    public int getChannel() {
        return channel;
    }

    public String getChannelName() {
        return channelName;
    }

    @Override
    public String toString() {
        return channelName;
    }
}
