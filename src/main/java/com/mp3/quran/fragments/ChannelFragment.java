/*
 * Shows a list of channels parsed from a bundled raw XML resource and hands the tapped channel to
 * the hosting activity. onAttach parses the resource and keeps the activity both as context and as
 * TrackComunicator, so the host must implement that interface, and onCreateView relies on onAttach
 * having filled the list first. Each tap checks connectivity, then either passes the whole list
 * with the tapped position to the host or shows a toast. In both cases it then requests an
 * interstitial ad.
 */
package com.mp3.quran.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mp3.quran.R;
import com.mp3.quran.adapter.ChannelAdapter;
import com.mp3.quran.business.Ultils;
import com.mp3.quran.business.XMLChannelParser;
import com.mp3.quran.interfaces.TrackComunicator;
import com.mp3.quran.models.Channel;

import java.io.InputStream;
import java.util.ArrayList;

public class ChannelFragment extends Fragment {
    private ArrayList<Channel> channels;
    private TrackComunicator listener;
    private Context context;
    private InterstitialAd interstitialAd;

    public static final ChannelFragment newInstance() {
        return new ChannelFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The raw resource is parsed again on every attach, so the list is rebuilt each time the
        // fragment joins an activity.
        InputStream is = activity.getResources().openRawResource(R.raw.channel);
        channels = XMLChannelParser.parse(is);
        // The cast throws ClassCastException if the host activity does not implement
        // TrackComunicator.
        listener = (TrackComunicator) activity;
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listview_container_layout, container, false);
        ListView list = (ListView) view.findViewById(R.id.list);
        ChannelAdapter adapter = new ChannelAdapter(getActivity(), R.layout.channel_item_layout,
                channels);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Ultils.isConnectingToInternet(context)) {
                    // The host gets the full list plus the index, not the single channel, so it
                    // can look up neighbours itself.
                    listener.LoadRssItem(channels, position);
                } else {
                    Toast ts = Toast.makeText(context,
                            getResources().getString(R.string.open_network),
                            Integer.parseInt(getResources()
                                    .getString(R.string.toast_time_out)));
                    ts.show();
                }
                // Runs after either branch, so an ad request is made on every tap, online or not.
                interstitialads();
            }
        });
        return view;
    }

    /**
     * Each call builds a new InterstitialAd and stores it in the field. The listener shows the ad
     * as soon as it loads, reading whichever ad the field holds at that moment.
     */
    public void interstitialads() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("LOG_TAG", "onAdLoaded");
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d("LOG_TAG", "onAdFailedToLoad");
            }
        });
        // The request is built with one device registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEst-69B59BD98396D600B797EC8A78B58A6A").build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);
    }

}
