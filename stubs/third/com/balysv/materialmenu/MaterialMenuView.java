/*
 * Stand-in for material-menu's MaterialMenuView (com.balysv.materialmenu), which no registry
 * serves: a button drawing a menu icon in one of its states; a(g) switches the state (no morphing).
 */
package third.com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MaterialMenuView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private g state = g.BURGER;

    public MaterialMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Color is fixed white and attrs are ignored, unlike the library, which reads its color
        // from XML attributes.
        paint.setColor(0xffffffff);
        paint.setStrokeWidth(4f);
        setClickable(true);
    }

    public void a(g state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float l = w * 0.25f, r = w * 0.75f;
        if (state == g.ARROW) {
            canvas.drawLine(l, h / 2, r, h / 2, paint);
            canvas.drawLine(l, h / 2, w / 2, h * 0.3f, paint);
            canvas.drawLine(l, h / 2, w / 2, h * 0.7f, paint);
        } else {
            for (float y : new float[]{h * 0.35f, h * 0.5f, h * 0.65f}) {
                canvas.drawLine(l, y, r, y, paint);
            }
        }
    }
}
