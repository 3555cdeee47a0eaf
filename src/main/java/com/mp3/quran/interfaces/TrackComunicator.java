/*
 * Callback a host activity implements to receive the channel list and the index of the chosen
 * channel.
 */
package com.mp3.quran.interfaces;

import com.mp3.quran.models.Channel;

import java.util.ArrayList;

public interface TrackComunicator {
    void LoadRssItem(ArrayList<Channel> channels, int index);

}
