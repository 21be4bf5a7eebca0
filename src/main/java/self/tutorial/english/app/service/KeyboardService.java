/*
 * Singleton that shows the app's custom keyboard in one of two forms. The popup snack is reused
 * while it exists; the view is built anew on every init. init passes the keyboard to the callback
 * through keyboardCompleted and stores that callback. callOnClick then turns key presses into
 * callChar or callBackSpace calls on it, while hide and show toggle whichever forms exist and
 * swallow any exception.
 */
package self.tutorial.english.app.service;

import android.view.View;

import self.tutorial.english.app.enums.EKeyboardType;
import self.tutorial.english.app.interfaces.IKeyboardCallback;
import self.tutorial.english.app.viewmodel.custom.KeyboardSnack;
import self.tutorial.english.app.viewmodel.custom.KeyboardView;

public class KeyboardService {

    private static KeyboardService instance;

    private KeyboardService(){}

    private IKeyboardCallback callback;

    private KeyboardSnack keyboardSnack;
    private KeyboardView keyboardView;

    private EKeyboardType type;

    public static KeyboardService get(){
        if (instance == null)
            instance = new KeyboardService();
        return instance;
    }

    /**
     * keyboardCallback must not be null, since it is called before it is stored.
     */
    public void init(EKeyboardType type, IKeyboardCallback keyboardCallback){
        this.type = type;
        switch (type){
            case SNACK:
                if (keyboardSnack == null)
                    keyboardSnack = new KeyboardSnack(ContextService.get().getActivity());
                if (!keyboardSnack.isShowing())
                    keyboardSnack.show();
                keyboardCallback.keyboardCompleted(keyboardSnack);
                break;
            case VIEW:
                keyboardView = new KeyboardView(ContextService.get().getActivity());
                keyboardCallback.keyboardCompleted(keyboardView);
                break;
        }
        setCallback(keyboardCallback);
    }

    /**
     * The snack is dismissed and dropped, so the next SNACK init builds a fresh one. The view is
     * only set to GONE and is kept.
     */
    public void hide(){
        try {
            if (keyboardSnack != null && keyboardSnack.isShowing()) {
                keyboardSnack.dismiss();
                keyboardSnack = null;
            }
            if (keyboardView != null){
                keyboardView.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
    }

    /**
     * Needs an earlier init, because it reuses the stored callback and init calls that callback
     * directly.
     */
    public void changeType(EKeyboardType type){
        hide();
        init(type, callback);
    }

    public void show(){
        try {
            if (keyboardSnack != null && !keyboardSnack.isShowing()) {
                keyboardSnack.show();
            }
            if (keyboardView != null){
                keyboardView.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){

        }
    }

    public boolean isShowing(){
        try {
            if (keyboardSnack != null && keyboardSnack.isShowing()){
                return true;
            }

            if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE){
                return true;
            }
        }catch (Exception e){

        }
        return false;
    }

    private void setCallback(IKeyboardCallback callback){
        this.callback = callback;
    }

    /**
     * Keys work while the snack is showing or any view exists, even a hidden one. The button's tag
     * picks the action: "space" sends " ", "backspace" calls callBackSpace, and anything else,
     * e.g. "a", is sent as is. A button without a tag does nothing, because the exception is
     * swallowed.
     */
    public void callOnClick(View b){
        if (callback != null &&
                ((keyboardSnack != null && keyboardSnack.isShowing()) || keyboardView != null)){
            try {
                String c = b.getTag().toString();
                if (c.equals("space")) {
                    callback.callChar(" ");
                    return;
                }
                if (c.equals("backspace")) {
                    callback.callBackSpace();
                    return;
                }
                callback.callChar(c);
            }catch (Exception e){

            }
        }
    }
}
