/*
 * Builds video thumbnails with a play icon centred on top.
 */
package self.tutorial.english.app.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;

import self.tutorial.english.R;

public class ImageUtilService{

    /**
     * createVideoThumbnail returns null for a video it cannot read, and mergeImages turns that
     * into its blank fallback.
     */
    public static Bitmap resolveVideoPreview(File src){
        Bitmap videoPreviewImage = ThumbnailUtils.createVideoThumbnail(src.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
        Bitmap iconPlayButton = BitmapFactory.decodeResource(ContextService.get().getActivity().getResources(), R.drawable.ic_play_video);

        return mergeImages(videoPreviewImage, iconPlayButton);
    }

    /**
     * Without a base image the result is a blank transparent 600x250 bitmap. The overlay is
     * centred by integer division, so a 100x100 icon on 600x250 lands at (250, 75). overlay must
     * not be null.
     */
    public static Bitmap mergeImages(Bitmap image, Bitmap overlay){
        int w = image == null ? 600 : image.getWidth(),
            h = image == null ? 250 : image.getHeight();

        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (image != null)
            canvas.drawBitmap(image, 0, 0, paint);

        canvas.drawBitmap(overlay, (w - overlay.getWidth()) / 2, (h - overlay.getHeight()) / 2, paint);

        return b;
    }
}
