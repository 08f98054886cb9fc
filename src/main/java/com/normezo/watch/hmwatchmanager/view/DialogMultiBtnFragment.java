/*
 * Inflates a message view and a button container, then adds one Button per stored label, in the
 * order the labels were added. Each button reports its own view and label to the callback. Labels,
 * message and callback are read only when the view is created, so addButton and setMessage must
 * come first.
 */
package com.normezo.watch.hmwatchmanager.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of an AlertDialogFragment that needs more than its own buttons: a message and one
 * button per label, stacked, each sending its label to the callback.
 */
public class DialogMultiBtnFragment extends Fragment {
    private final List<String> mLabels = new ArrayList<>();
    private OnClickCallback mCallback;
    private String mMessage;

    public interface OnClickCallback {
        void onClickClause(View clickView, String text);
    }

    /**
     * Appends, so repeated calls keep earlier labels, but the callback is replaced by the latest
     * one given.
     */
    public void addButton(List<String> labels, OnClickCallback callback) {
        mLabels.addAll(labels);
        mCallback = callback;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_multi_btn_fragment, container, false);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(mMessage);
        LinearLayout buttons = view.findViewById(R.id.dialog_buttons);
        // Each anonymous listener captures its own final label, so every button reports its own
        // text rather than the last one.
        for (final String label : mLabels) {
            Button button = new Button(getActivity());
            button.setText(label);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.onClickClause(v, label);
                }
            });
            buttons.addView(button);
        }
        return view;
    }
}
