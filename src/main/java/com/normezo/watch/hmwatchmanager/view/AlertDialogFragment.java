/*
 * The setters only store text, listeners and an optional content fragment in fields. onCreateView
 * reads those fields once, when the view is built, so they must be set before the dialog is shown.
 * Each text view and button is hidden when its text is null or empty. A content fragment, when
 * present, is added as a child fragment and hides the message view. When the dialog is dismissed,
 * the optional callback is told.
 */
package com.normezo.watch.hmwatchmanager.view;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.normezo.watch.hmwatchmanager.R;

/**
 * A plain dialog: a title, a message or a content fragment, and up to three buttons (neutral,
 * cancel, confirm). Only the parts that were set are shown; a button calls its listener and
 * leaves dismissing to it.
 */
public class AlertDialogFragment extends DialogFragment {
    private String mTitle;
    private String mMessage;
    private String mNeutralText;
    private String mCancelText;
    private String mConfirmText;
    private View.OnClickListener mNeutralListener;
    private View.OnClickListener mCancelListener;
    private View.OnClickListener mConfirmListener;
    /**
     * When set, this fragment is shown inside the dialog and the message view stays hidden.
     */
    private DialogMultiBtnFragment mContent;
    private AlertDialogFragmentDismissCallback mCallback;

    public interface AlertDialogFragmentDismissCallback {
        void onDismiss(AlertDialogFragment fragment);
    }

    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    public static AlertDialogFragment newInstance(int style) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setStyle(style);
        return fragment;
    }

    /**
     * The layout follows the parts that were set, so every style looks the same here.
     */
    public void setStyle(int style) {
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setNeutral(String text, View.OnClickListener listener) {
        mNeutralText = text;
        mNeutralListener = listener;
    }

    public void setCancel(String text, View.OnClickListener listener) {
        mCancelText = text;
        mCancelListener = listener;
    }

    public void setConfirm(String text, View.OnClickListener listener) {
        mConfirmText = text;
        mConfirmListener = listener;
    }

    /**
     * Shown in place of the message.
     */
    public void setContent(DialogMultiBtnFragment content) {
        mContent = content;
    }

    public void setCallback(AlertDialogFragmentDismissCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is DialogFragment's two-argument setStyle, not the one above. STYLE_NO_TITLE drops
        // the window's own title bar, since the layout has a title view, and theme 0 keeps the
        // default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_dialog_fragment, container, false);
        show((TextView) view.findViewById(R.id.dialog_title), mTitle);
        // When content is set, null is passed here, and show() turns that into a hidden view even
        // if setMessage was called.
        show((TextView) view.findViewById(R.id.dialog_message), mContent == null ? mMessage : null);
        showButton((Button) view.findViewById(R.id.dialog_neutral), mNeutralText, mNeutralListener);
        showButton((Button) view.findViewById(R.id.dialog_cancel), mCancelText, mCancelListener);
        showButton((Button) view.findViewById(R.id.dialog_confirm), mConfirmText, mConfirmListener);
        if (mContent != null) {
            // Added through the child fragment manager, so the content fragment is attached inside
            // this dialog's view, in the container with id dialog_content.
            getChildFragmentManager().beginTransaction().add(R.id.dialog_content, mContent).commit();
        }
        return view;
    }

    /**
     * Null or empty text sets GONE, so the view takes no space. For example, setNeutral(null, l)
     * leaves only the cancel and confirm buttons visible.
     */
    private static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static void showButton(Button button, String text, View.OnClickListener listener) {
        show(button, text);
        // The listener is attached even to a hidden button; a null listener leaves the button with
        // no click action.
        button.setOnClickListener(listener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The callback runs only after the base class has handled the dismissal.
        super.onDismiss(dialog);
        if (mCallback != null) {
            mCallback.onDismiss(this);
        }
    }
}
