package self.tutorial.english.app.materialdesign.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import self.tutorial.english.R;
import self.tutorial.english.app.materialdesign.views.ButtonFlat;

/**
 * Base of the app's dialogs: a full-screen dim root (dialog_rootView) holding a card
 * (contentDialog) with a title, a message, a slot for extra controls and the accept/cancel buttons.
 * Nothing is inflated before the first show(): onCreate runs prepareView, prepareContent and
 * prepareButtons in that order, so subclasses may set layoutResourceId or their own layout first.
 */
public class Dialog extends android.app.Dialog {

    protected Context context;
    /**
     * The card (contentDialog).
     */
    protected ViewGroup view;
    /**
     * The full-screen dim root (dialog_rootView); a tap on it outside the card closes the dialog.
     */
    protected View backView;
    protected ButtonFlat buttonAccept;
    protected ButtonFlat buttonCancel;
    /**
     * Layout of the whole dialog; 0 means the default layout dialog_default.
     */
    protected int layoutResourceId;
    /**
     * Slot of the default layout for extra controls (params_holder).
     */
    protected ViewGroup paramsHolderView;
    /**
     * When false, the accept button leaves the dialog open and the accept listener closes it
     * itself.
     */
    protected boolean dismissOnAccept = true;

    private String title;
    private String message;
    private String acceptText;
    private String cancelText;
    private View.OnClickListener onAcceptButtonClickListener;
    private View.OnClickListener onCancelButtonClickListener;
    private boolean dismissOnBackViewClick = true;

    public Dialog(Context context, String title) {
        this(context, title, null);
    }

    public Dialog(Context context, String title, String message) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar and a transparent full-screen window: the layout draws its own dim root.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        prepareView();
        prepareContent();
        prepareButtons();
    }

    /**
     * Sets the layout (layoutResourceId or dialog_default) and finds the card, the dim root and
     * the params slot. A tap on the dim root closes the dialog while dismissOnBackViewClick is set.
     */
    protected void prepareView() {
        setContentView(layoutResourceId != 0 ? layoutResourceId : R.layout.dialog_default);
        view = (ViewGroup) findViewById(R.id.contentDialog);
        backView = findViewById(R.id.dialog_rootView);
        paramsHolderView = (ViewGroup) findViewById(R.id.params_holder);

        // Taps on the card stay on the card and do not reach the dim root.
        view.setClickable(true);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnBackViewClick) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Puts the title and message into the title/message views when the layout has them. An empty
     * title or message hides its view.
     */
    protected void prepareContent() {
        showText(R.id.title, title);
        showText(R.id.message, message);
    }

    /**
     * Puts the text into the layout's view with this id, if it has one; an empty text hides it.
     */
    private void showText(int viewId, String text) {
        TextView textView = (TextView) findViewById(viewId);
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Finds the accept/cancel buttons (a layout may have none) and applies the added texts and
     * the listeners. Cancel is shown only once a cancel text was added. After its listener a
     * button closes the dialog, except accept while dismissOnAccept is off.
     */
    protected void prepareButtons() {
        buttonAccept = (ButtonFlat) findViewById(R.id.button_accept);
        buttonCancel = (ButtonFlat) findViewById(R.id.button_cancel);

        if (buttonAccept != null) {
            if (acceptText != null) {
                buttonAccept.setText(acceptText);
            }
            buttonAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAcceptButtonClickListener != null) {
                        onAcceptButtonClickListener.onClick(v);
                    }
                    // The listener may already have closed the dialog.
                    if (dismissOnAccept && isShowing()) {
                        dismiss();
                    }
                }
            });
        }

        if (buttonCancel != null) {
            if (cancelText != null) {
                buttonCancel.setText(cancelText);
                buttonCancel.setVisibility(View.VISIBLE);
            }
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCancelButtonClickListener != null) {
                        onCancelButtonClickListener.onClick(v);
                    }
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Sets the accept button's text (the default is "OK").
     */
    public void addAcceptButton(String text) {
        acceptText = text;
        if (buttonAccept != null) {
            buttonAccept.setText(text);
        }
    }

    /**
     * Sets the cancel button's text and makes the button visible.
     */
    public void addCancelButton(String text) {
        cancelText = text;
        if (buttonCancel != null) {
            buttonCancel.setText(text);
            buttonCancel.setVisibility(View.VISIBLE);
        }
    }

    public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
        onAcceptButtonClickListener = listener;
    }

    public void setOnCancelButtonClickListener(View.OnClickListener listener) {
        onCancelButtonClickListener = listener;
    }

    /**
     * Whether a tap on the dim root outside the card closes the dialog (on by default).
     */
    public void setDismissOnBackViewClick(boolean dismissOnBackViewClick) {
        this.dismissOnBackViewClick = dismissOnBackViewClick;
    }

    /**
     * Stores the title and shows it in the title view once the layout is set.
     */
    public void setTitle(String title) {
        this.title = title;
        if (view != null) {
            showText(R.id.title, title);
        }
    }

    /**
     * Closes the window at once through android.app.Dialog, without running a subclass's
     * dismiss(). The dialog has no closing animation, so a plain dismiss() also closes at once.
     */
    public void dismissWithoutAnimation() {
        super.dismiss();
    }
}
