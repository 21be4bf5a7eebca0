/*
 * Shows a message with a status icon and up to three text buttons, taking both the button labels
 * and their click handlers from one INotification2DialogCallback. The constructor only stores the
 * type and callback and selects the dialog_notification2 layout. prepareView tints or hides the
 * icon according to the type, and prepareButtons wires, labels and shows or hides each button.
 * Every button click goes through dismiss, which also reports cancel to the callback, and show
 * halts MediaService playback before the window appears.
 */
package self.tutorial.english.app.dialog;

import android.content.Context;
import android.view.View;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.INotification2DialogCallback;
import self.tutorial.english.app.materialdesign.views.ButtonFlat;
import self.tutorial.english.app.materialdesign.widgets.Dialog;
import self.tutorial.english.app.service.MediaService;
import self.tutorial.english.app.viewmodel.custom.TintImageView;

/**
 * Класс - диалог для вывода признака сообщения,
 * сообщения и первого, второго и третьего контролов действий
 */
public class NotificationDialog2 extends Dialog {

    /**
     * May be null, and every use below is guarded; with null the three buttons keep the labels and
     * visibility the layout gives them.
     */
    private INotification2DialogCallback callback;
    /**
     * Only INFO, ERROR, WARNING and NONE change the icon in prepareView.
     */
    private ENDialogType type;

    /**
     * Конструктор, создающий диалог
     * @param context    контекст окружения
     * @param type       тип сообщения (дизайн)
     * @param message    текст сообщения
     * @param callback   метод, который выполняется при закрытии диалога
     */
    public NotificationDialog2(Context context, ENDialogType type, String message, INotification2DialogCallback callback) {

        super(context, "", message);
        // Set in the constructor, ahead of prepareView, which looks up the image and the three
        // action buttons in this layout.
        layoutResourceId = R.layout.dialog_notification2;
        this.callback = callback;
        this.type = type;
    }
    @Override
    protected void prepareView() {

        super.prepareView();
        setDismissOnBackViewClick(true);
        setCanceledOnTouchOutside(true);

        // A missing image view is tolerated, but the buttons are used without a null check, so the
        // layout must contain all three.
        final TintImageView dialogImage = (TintImageView) findViewById(R.id.image);
        if (dialogImage != null) {
            switch (type) {
                case INFO:
                    dialogImage.changeColorFilter(context.getResources()
                            .getColor(R.color.text_color_accent_success));
                    break;
                case ERROR:
                    dialogImage.changeColorFilter(context.getResources()
                            .getColor(R.color.text_color_accent_error));
                    break;
                case WARNING:
                    dialogImage.changeColorFilter(context.getResources()
                            .getColor(R.color.text_color_accent_warning));
                    break;
                // NONE removes the icon with GONE instead of tinting it, so it takes no space in
                // the layout.
                case NONE:
                    dialogImage.setVisibility(View.GONE);
                    break;
            }
        }

    }
    @Override
    protected void prepareButtons() {

        final ButtonFlat buttonAction1 = (ButtonFlat) findViewById(R.id.button_action1);
        final ButtonFlat buttonAction2 = (ButtonFlat) findViewById(R.id.button_action2);
        final ButtonFlat buttonAction3 = (ButtonFlat) findViewById(R.id.button_action3);

        // These are default handlers for buttons 2 and 3 and stay in place when the callback is
        // null; when the callback supplies a label for a button, the handler below replaces the
        // default.
        buttonAction2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationDialog2.this.dismiss();
                if (callback != null) callback.action2();
            }
        });

        buttonAction3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationDialog2.this.dismiss();
                if (callback != null) callback.action3();
            }
        });

        // A label that is null or empty hides its button with GONE; for example, a callback that
        // gives text only for action 2 shows a single button.
        if (callback != null) {

            //First button
            if (callback.getAction1Text()!=null && !callback.getAction1Text().isEmpty()) {
                buttonAction1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // dismiss runs first and calls callback.cancel, so cancel is reported
                        // before action1; every button handler uses the same order.
                        NotificationDialog2.this.dismiss();
                        if (callback != null) callback.action1();
                    }
                });
                buttonAction1.setVisibility(View.VISIBLE);
                buttonAction1.setText(callback.getAction1Text());
            } else {
                buttonAction1.setVisibility(View.GONE);
            }

            //Second button
            if (callback.getAction2Text()!=null && !callback.getAction2Text().isEmpty()) {
                buttonAction2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotificationDialog2.this.dismiss();
                        if (callback != null) callback.action2();
                    }
                });
                buttonAction2.setVisibility(View.VISIBLE);
                buttonAction2.setText(callback.getAction2Text());
            } else {
                buttonAction2.setVisibility(View.GONE);
            }

            //Third button
            if (callback.getAction3Text()!=null && !callback.getAction3Text().isEmpty()) {
                buttonAction3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NotificationDialog2.this.dismiss();
                        if (callback != null) callback.action3();
                    }
                });
                buttonAction3.setVisibility(View.VISIBLE);
                buttonAction3.setText(callback.getAction3Text());
            } else {
                buttonAction3.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void show() {

        // Stops MediaService playback before the dialog appears, so no audio keeps running under
        // the message.
        MediaService.get().stop(true);
        super.show();
    }

    @Override
    public void dismiss() {

        // Each button handler reaches this method, so cancel is called even after the user chose
        // an action.
        super.dismiss();
        if (callback!=null) callback.cancel();

    }


}
