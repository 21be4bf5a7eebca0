package self.tutorial.english.app.util.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page animation of the content pager, chosen by its TransformType.
 */
public class ReaderViewPagerTransformer implements ViewPager.PageTransformer {

    public enum TransformType {
        /**
         * Pages turn about their vertical axis as they are swiped, hinged on the edge that faces
         * the page in the middle.
         */
        FLOW
    }

    /**
     * Largest turn of a page one whole width away from the middle, in degrees.
     */
    private static final float FLOW_MAX_ROTATION = 30f;

    private final TransformType transformType;

    public ReaderViewPagerTransformer(TransformType transformType) {
        this.transformType = transformType;
    }

    /**
     * position is the page's offset from the middle in page widths: 0 in the middle, -1 one page
     * to the left, 1 one page to the right.
     */
    @Override
    public void transformPage(View page, float position) {
        switch (transformType) {
            case FLOW:
                // Pages more than one width away are off screen; they are left flat.
                if (position < -1 || position > 1) {
                    page.setRotationY(0);
                    return;
                }
                page.setPivotY(page.getHeight() * 0.5f);
                // A page on the left turns about its right edge, a page on the right about its
                // left edge.
                page.setPivotX(position < 0 ? page.getWidth() : 0);
                page.setRotationY(FLOW_MAX_ROTATION * position);
                break;
        }
    }
}
