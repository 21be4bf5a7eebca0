/*
 * Facade over the audio and video players. A mode, AUDIO at start, picks whether each call goes to
 * AudioService or VideoService. Changing the mode through setMode or changeMode calls init, which
 * stops the other player and prepares the one now selected.
 */
package self.tutorial.english.app.service;

import self.tutorial.english.app.enums.EMediaMode;

public class MediaService {

    private static MediaService instance;

    private EMediaMode mode = EMediaMode.AUDIO;

    public static MediaService get(){
        if (instance == null)
            instance = new MediaService();
        return instance;
    }

    private MediaService(){

    }

    /**
     * Audio is stopped here with the arguments (true, false, true), while stop(true) passes (true,
     * true, true).
     */
    public void init(){
        System.out.println("MediaPlayer init()");
        switch (mode){
            case AUDIO:
                VideoService.get().stop();
                AudioService.get().prepare();
                break;
            case VIDEO:
                AudioService.get().stop(true, false, true);
                VideoService.get().prepare();
                break;
        }
    }

    public void stop(){
        stop(false);
    }

    /**
     * pauseTranslation matters only in audio mode; in video mode VideoService.stop runs either
     * way.
     */
    public void stop(boolean pauseTranslation){
        System.out.println("MediaPlayer stop()");
        switch (mode){
            case AUDIO:
                if (pauseTranslation)
                    AudioService.get().stop(true, true, true);
                else
                    AudioService.get().stop();
                break;
            case VIDEO:
                VideoService.get().stop();
                break;
        }
    }

    public void stopForce(){
        System.out.println("MediaPlayer stopForce()");
        switch (mode){
            case AUDIO:
                AudioService.get().stopForce();
                break;
            case VIDEO:
                VideoService.get().stopForce();
                break;
        }
    }

    /**
     * Always flips the mode, so it always triggers init.
     */
    public void changeMode(){
        setMode(mode == EMediaMode.AUDIO ? EMediaMode.VIDEO : EMediaMode.AUDIO);
    }

    /**
     * Setting the mode it already has skips init and leaves both players untouched.
     */
    public void setMode(EMediaMode mode){
        EMediaMode cur = this.mode;
        this.mode = mode;
        if (cur != mode)
            init();
    }

    public EMediaMode getMode(){
        return mode;
    }

    /**
     * Like isTranslateVisible, this reports only the player of the current mode.
     */
    public boolean isPlaying(){
        switch (mode){
            case AUDIO:
                return AudioService.get().isPlaying();

            case VIDEO:
                return VideoService.get().isPlaying();
        }
        return false;
    }

    public void show(){
        switch (mode){
            case AUDIO:
                AudioService.get().show();
                break;
            case VIDEO:
                VideoService.get().show();
                break;
        }
    }

    public void hide(){
        switch (mode){
            case AUDIO:
                AudioService.get().hide();
                break;
            case VIDEO:
                VideoService.get().hide();
                break;
        }
    }

    public boolean isTranslateVisible(){
        switch (mode){
            case AUDIO:
                return AudioService.get().isTranslateVisible();
            case VIDEO:
                return VideoService.get().isTranslateVisible();
        }
        return false;
    }
}
