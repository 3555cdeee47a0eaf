/*
 * Displays HTML content as plain text in a single TextView. Content comes either from the
 * fragment's arguments under constants.CONTENT_KEY when the view is created, or later through
 * setContent, which only touches the view once it exists.
 */
package com.mp3.quran.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mp3.quran.R;
import com.mp3.quran.confs.constants;

public class ContentFragment extends Fragment {
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    private String content;
    int trackIndex = 0;

    public static final ContentFragment newInstance() {
        return new ContentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_fragment_layout, container, false);
        if (getArguments() != null) {
            content = getArguments().getString(constants.CONTENT_KEY);
            TextView contentView = (TextView) view.findViewById(R.id.content);
            // Converting the Spanned result with toString drops all styling, so only the bare text
            // is shown.
            contentView.setText(Html.fromHtml(content).toString());
        }
        return view;
    }

    public void setContent(String content){
        this.content = content;
        // Before the view exists the value is only kept in the field. onCreateView reads the
        // arguments, not this field.
        if(getView() != null){
            TextView contentView = (TextView) getView().findViewById(R.id.content);
            // Null or empty content leaves whatever text is already shown.
            if(content != null && !content.equals("")){
                contentView.setText(Html.fromHtml(content).toString());
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
