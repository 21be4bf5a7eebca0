/*
 * Static helpers that show UI on ContextService's current activity: an HTML dialog in a WebView,
 * plain and notification dialogs, snackbars, and the help screen. Each method looks up the
 * activity when it runs, so an activity must have been set before any call. The snackbar overloads
 * without a ViewGroup use the activity's snack holder and pass through to the two ViewGroup
 * overloads, which do the sizing, colouring and showing. The only shared state is the last dialog
 * from the two-argument showNotificationDialog, which that overload dismisses before showing a new
 * one.
 */
package self.tutorial.english.app.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import self.tutorial.english.ActivityOwner;
import self.tutorial.english.HelpActivity;
import self.tutorial.english.R;
import self.tutorial.english.app.dialog.NotificationDialog;
import self.tutorial.english.app.dialog.NotificationDialog2;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.INotification2DialogCallback;
import self.tutorial.english.app.interfaces.INotificationDialogCallback;
import self.tutorial.english.app.materialdesign.widgets.Dialog;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.util.HtmlProcessor;

public class AlertService {
    /**
     * Written and read only by the two-argument showNotificationDialog; dialogs from the callback
     * overloads are never stored here, so they are not dismissed by it.
     */
    private static NotificationDialog notificationDialog;

    public static void showHtmlTextDialog(String title, String message) {
        Activity activity = ContextService.get().getActivity();
        String encoding = activity.getResources().getString(R.string.html_encoding);
        // The message goes through HtmlProcessor.prepare with an empty second argument before the
        // WebView loads it.
        message = HtmlProcessor.prepare(message, "");

        WebView webView = new WebView(activity);
        webView.getSettings().setDefaultTextEncodingName(encoding);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        // The encoding from R.string.html_encoding is used both as the default text encoding and
        // for this load, and the base URL is null.
        webView.loadDataWithBaseURL(null, message, "text/html", encoding, null);
        webView.setWebChromeClient(new WebChromeClient() {
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title).setView(webView);
        builder.setPositiveButton("Закрыть", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public static void showTextDialog(String title, String message) {
        ActivityOwner activity = ContextService.get().getActivity();
        Dialog dialog = new Dialog(activity, title, message);
        dialog.show();

        // Showing a text dialog also stops whatever MediaService is playing.
        MediaService.get().stop();
    }

    public static NotificationDialog showNotificationDialog(ENDialogType dialogType, String message) {
        ActivityOwner activity = ContextService.get().getActivity();

        // A still-visible earlier dialog is closed without animation, so at most one dialog from
        // this overload is on screen, and the field then points to the new one.
        if (notificationDialog != null && notificationDialog.isShowing()) {
            notificationDialog.dismissWithoutAnimation();
        }

        notificationDialog = new NotificationDialog(activity, dialogType, message, null);
        notificationDialog.show();
        return notificationDialog;
    }

    public static NotificationDialog showNotificationDialog(ENDialogType dialogType, String message,
                                                            INotificationDialogCallback callback) {
        ActivityOwner activity = ContextService.get().getActivity();
        // The dialog is not kept in notificationDialog, so it neither closes nor is closed by the
        // one-at-a-time dialog above.
        NotificationDialog dialog = new NotificationDialog(activity, dialogType, message, callback);
        dialog.show();

        return dialog;
    }

    public static NotificationDialog2 showNotificationDialog(ENDialogType dialogType, String message,
                                                             INotification2DialogCallback callback) {
        ActivityOwner activity = ContextService.get().getActivity();
        NotificationDialog2 dialog = new NotificationDialog2(activity, dialogType, message, callback);
        dialog.show();
        return dialog;
    }

    public static Snackbar showSnack(String message) {
        return showSnack(ContextService.get().getActivity().getSnackHolder(), message);
    }

    /**
     * The Handler posts to the calling thread's Looper, so this must run on a thread that has one.
     * The activity and snack holder are looked up only when the delay ends, and the method always
     * returns null because the snackbar does not exist yet.
     */
    public static Snackbar showSnack(final String text, int delay) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSnack(ContextService.get().getActivity().getSnackHolder(), text);
            }
        }, delay);
        return null;
    }

    public static Snackbar showSnack(String message, String actionText, View.OnClickListener listener) {
        // -1 tells the five-argument overload to derive the duration from the message length.
        return showSnack(ContextService.get().getActivity().getSnackHolder(), message, actionText, listener, -1);
    }

    public static Snackbar showSnack(String message, String actionText, View.OnClickListener listener, int duration) {
        return showSnack(ContextService.get().getActivity().getSnackHolder(), message, actionText, listener, duration);
    }

    public static Snackbar showSnack(ViewGroup viewGroup, String message) {
        // 2000 ms plus 300 ms per space-separated piece: "Word added to favorites" has 4 pieces,
        // so 2000 + 4 * 300 = 3200 ms. An empty message still splits into one piece, giving 2300
        // ms.
        int duration = 2000 + message.split(" ").length * 300;
        // LENGTH_LONG is only the initial value; setDuration on the next line replaces it with the
        // computed milliseconds.
        Snackbar snackbar = Snackbar.make(viewGroup, message, Snackbar.LENGTH_LONG);
        snackbar.setDuration(duration);
        snackbar.getView().setBackgroundColor(viewGroup.getContext().getResources().getColor(R.color.snackBackgroundColor));

        ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
        if (layoutParams != null) {
            // The snackbar is stretched to the holder's full width and grows in height with its
            // text.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        snackbar.getView().setLayoutParams(layoutParams);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setSingleLine(false);

        snackbar.show();

        return snackbar;
    }

    public static Snackbar showSnack(ViewGroup viewGroup, String message, String actionText, View.OnClickListener listener) {
        return showSnack(viewGroup, message, actionText, listener, -1);
    }

    public static Snackbar showSnack(ViewGroup viewGroup, String message, String actionText,
                                      View.OnClickListener listener, int duration) {
        // Only -1 switches to the word-count formula; any other value, 0 included, is passed to
        // setDuration as given.
        if (duration == -1) {
            duration = 2000 + message.split(" ").length * 300;
        }

        Snackbar snackbar = Snackbar.make(viewGroup, message, Snackbar.LENGTH_LONG);
        snackbar.setDuration(duration);
        snackbar.getView().setBackgroundColor(viewGroup.getContext().getResources().getColor(R.color.snackBackgroundColor));

        ViewGroup.LayoutParams layoutParams = snackbar.getView().getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        snackbar.getView().setLayoutParams(layoutParams);
        // The action button calls the given listener; its text colour comes from the next line's
        // resource.
        snackbar.setAction(actionText, listener);
        snackbar.setActionTextColor(viewGroup.getContext().getResources().getColor(R.color.text_color_accent_primary_invert));
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setSingleLine(false);

        snackbar.show();
        return snackbar;
    }

    public static void showHelpDialog(Content model) {
        Intent intent = new Intent(ContextService.get().getActivity(), HelpActivity.class);
        // HelpActivity receives the content's id under the extra key "id".
        intent.putExtra("id", model.getId());
        ContextService.get().getActivity().startActivity(intent);
    }
}
