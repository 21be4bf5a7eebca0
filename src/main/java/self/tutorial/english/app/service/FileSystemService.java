/*
 * Resolves the app's media layout on disk. The root is the saved storage preference, or else the
 * EnglishHelper folder under the external (or internal) files directory, and it holds Video,
 * Sound, Advert, Image and Temp subfolders. The folder getters call getStorage each time, so a
 * changed preference applies at once. The is...Exists methods return the File only if it exists
 * and null otherwise, and the delete methods print and swallow IOException.
 */
package self.tutorial.english.app.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import self.tutorial.english.R;

public class FileSystemService extends ServiceOwner {

    private static FileSystemService instance;

    private String storageVideo = "Video";
    private String storageSound = "Sound";
    private String storageAdvert = "Advert";
    private String storageImage = "Image";
    private String storageTemp = "Temp";

    private Bitmap advert;

    private FileSystemService(){

    }

    public static FileSystemService get(){
        if (instance == null)
            instance = new FileSystemService();
        return instance;
    }

    /**
     * mkdirs does nothing for folders that already exist, so calling init again only adds missing
     * ones.
     */
    @Override
    public void init(){
        super.init();

        (new File(getVideoStorage())).mkdirs();
        (new File(getSoundStorage())).mkdirs();
        (new File(getAdvertStorage())).mkdirs();
        (new File(getImageStorage())).mkdirs();
        (new File(getTempStorage())).mkdirs();
    }

    /**
     * getDatabasePath(" ") gives the database folder plus a one-space file name, e.g.
     * "/data/data/<app>/databases/ ". trim strips the space, leaving the folder path with its
     * trailing slash.
     */
    public String getDatabaseStorage(){
        return ContextService.get().getActivity().getDatabasePath(" ").getPath().trim();
    }

    /**
     * Returns the parent of the EnglishHelper folder, not the folder itself. The internal files
     * directory is used only when the external branch throws, e.g. a NullPointerException when
     * getExternalFilesDir returns null. If the external folder just cannot be created, the result
     * is null.
     */
    public String getPrimaryPath(){
        try {
            String path = ContextService.get().getActivity().getExternalFilesDir(null).getPath();
            (new File(path + "/EnglishHelper")).mkdirs();
            if ((new File(path + "/EnglishHelper")).exists()){
                return path;
            }
        }catch (Exception e){
            // external storage unavailable, fall back to internal files dir
            String path = ContextService.get().getActivity().getFilesDir().getPath();
            (new File(path + "/EnglishHelper")).mkdirs();
            if ((new File(path + "/EnglishHelper")).exists()){
                return path;
            }
        }

        return null;
    }

    /**
     * A saved OPTION_STORAGE value wins and is returned exactly as stored. Otherwise the result
     * looks like "<files>/EnglishHelper/", with a trailing slash.
     */
    public String getStorage(){
        if (PreferenceService.get().contains(R.string.OPTION_STORAGE))
            return PreferenceService.get().getString(ContextService.get().getActivity().getString(R.string.OPTION_STORAGE));
        else
            return getPrimaryPath() + "/EnglishHelper/";
    }

    public String getVideoStorage(){
        return getStorage() + "/" + storageVideo + "/";
    }

    public String getSoundStorage(){
        return getStorage() + storageSound + "/";
    }

    public String getAdvertStorage(){
        return getStorage() + "/" + storageAdvert + "/";
    }

    public String getImageStorage(){
        return getStorage() + "/" + storageImage + "/";
    }

    public String getTempStorage(){
        return getStorage() + "/" + storageTemp + "/";
    }

    /**
     * Looks only in the storage root and keeps just the name part of fileName, so "a/b/word.png"
     * resolves to "<storage>/word.png".
     */
    public File isFileExists(String fileName){
        File f = null;
        if (fileName != null && !fileName.isEmpty()){
            f = new File(getStorage() + "/" + FilenameUtils.getName(fileName));
            if (!f.exists())
                f = null;
        }
        return f;
    }

    /**
     * Decodes advert.png into the cached bitmap the first time it is found and keeps it until
     * clearAdvert. Because of this, getAdvert returns null until this method has run with the file
     * present.
     */
    public File isAdvertFileExists(){
        File f = new File(getAdvertStorage() + "/advert.png");
        if (f.exists() && advert == null)
            advert = BitmapFactory.decodeFile(f.getPath());
        if (!f.exists()){
            f = null;
        }
        return f;
    }

    public Bitmap getAdvert(){
        return advert;
    }

    public void clearAdvert(){
        this.advert = null;
    }

    public File isVideoFileExists(String videoFile){
        File f = null;
        if (videoFile != null && !videoFile.isEmpty()){
            if (isRemoteFile(videoFile)) {
                f = new File(getVideoStorage() + "/" + FilenameUtils.getName(videoFile));
                if (!f.exists())
                    f = null;
            }else{
                f = new File(videoFile);
                if (!f.exists())
                    f = null;
            }
        }
        return f;
    }

    /**
     * A missing file and an empty one both report 0.
     */
    public long getVideoSize(String videoFile){
        File f = isVideoFileExists(videoFile);
        if (f != null)
            return f.length();
        else
            return 0;
    }

    public long getSoundSize(String soundFile){
        File f = isSoundFileExists(soundFile);
        if (f != null)
            return f.length();
        else
            return 0;
    }

    /**
     * True when the string starts with "http", which covers https URLs too.
     */
    private boolean isRemoteFile(String videoFile){
        return (videoFile != null && !videoFile.isEmpty() && videoFile.indexOf("http") == 0);
    }

    /**
     * Sound entries are looked up by base name without extension, e.g. "lesson1.mp3" resolves to
     * the lesson1 entry in the Sound folder, the same name deleteSoundDir removes.
     */
    public File isSoundFileExists(String audioFile){
        File f = null;
        if (audioFile != null && !audioFile.isEmpty()){
            f = new File(getSoundStorage() + "/" + FilenameUtils.getBaseName(audioFile));
            if (!f.exists())
                f = null;
        }
        return f;
    }

    public File isFileExists(File parent, String name){
        File f = null;
        if (name != null && !name.isEmpty()){
            f = new File(parent.getPath() + "/" + name);
            if (!f.exists())
                f = null;
        }
        return f;
    }

    /**
     * forceDelete also removes directories with their contents.
     */
    public void deleteFile(File f){
        if (f != null && f.exists()){
            try {
                FileUtils.forceDelete(f);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the target the same way isVideoFileExists does, so a URL deletes its downloaded copy.
     * A missing file makes forceDelete throw, which is printed and ignored.
     */
    public void deleteVideoFile(String videoFile){
        if (videoFile != null && !videoFile.isEmpty()){
            try {
                if (isRemoteFile(videoFile))
                    FileUtils.forceDelete(new File(getVideoStorage() + "/" + FilenameUtils.getName(videoFile)));
                else
                    FileUtils.forceDelete(new File(videoFile));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteSoundFile(String soundFile){
        if (soundFile != null && !soundFile.isEmpty()){
            try {
                FileUtils.forceDelete(new File(getSoundStorage() + "/" + FilenameUtils.getName(soundFile)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the whole folder named by soundDir's base name, e.g. "lesson1.zip" removes the
     * lesson1 folder in Sound.
     */
    public void deleteSoundDir(String soundDir){
        try {
            FileUtils.deleteDirectory(new File(getSoundStorage() + "/" + FilenameUtils.getBaseName(soundDir)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearCurrentState() {

    }

    @Override
    public void restoreLastState() {

    }

    @Override
    public void saveCurrentState() {

    }
}
