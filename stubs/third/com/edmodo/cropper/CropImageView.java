/*
 * Stand-in for the Edmodo cropper's CropImageView (com.edmodo.cropper, copied into the app as
 * third.com.edmodo.cropper), which no registry serves under this name: a plain ImageView showing
 * the bitmap whole, with a fixed crop window centred on it (the largest one of the aspect ratio,
 * 1:1, when the ratio is fixed, else the whole bitmap; it can't be dragged). getCroppedImage
 * really cuts that window out of the bitmap; rotateImage really turns the bitmap.
 */
package third.com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap mBitmap;
    private boolean mFixAspectRatio;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private int mGuidelines = 1;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** true: the crop window keeps the aspect ratio (1:1). */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
    }

    /** 0 off, 1 while touched, 2 always; the fixed window of this stand-in draws no guidelines. */
    public void setGuidelines(int guidelines) {
        mGuidelines = guidelines;
    }

    /** Turns the bitmap by the given degrees (clockwise for positive values). */
    public void rotateImage(int degrees) {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
    }

    /** The part of the bitmap inside the crop window, or null without a bitmap. */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        // Unfixed, the window is the whole bitmap here; the Edmodo cropper starts it a tenth in
        // from each edge.
        int cropW = w;
        int cropH = h;
        if (mFixAspectRatio) {
            if ((long) w * mAspectRatioY > (long) h * mAspectRatioX) {
                cropW = h * mAspectRatioX / mAspectRatioY;
            } else {
                cropH = w * mAspectRatioY / mAspectRatioX;
            }
        }
        return Bitmap.createBitmap(mBitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }
}
