// Stand-in for the phone's display compositor, which the host (Robolectric) doesn't have: a
// shadow of SurfaceView that gives each laid-out view a surface of its size, as Android does.
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * When the view is laid out and shown, its holder's callbacks hear surfaceCreated and
 * surfaceChanged; lockCanvas then gives a canvas on the back buffer, unlockCanvasAndPost shows
 * it, and the view draws the shown buffer where the layout puts it (so screenshots hold it).
 * Detaching the view destroys the surface, after which lockCanvas answers null.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();
    private Bitmap back, shown;

    private class Holder extends FakeSurfaceHolder {
        @Override
        public Canvas lockCanvas() {
            synchronized (HostSurfaceView.this) {
                return back == null ? null : new Canvas(back);
            }
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (HostSurfaceView.this) {
                Bitmap posted = back;
                back = shown;
                shown = posted;
            }
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    /** Called on layout and visibility changes: the surface follows the view's size. */
    @Implementation
    protected void updateSurface() {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0 || view.getVisibility() != View.VISIBLE
                || (shown != null && shown.getWidth() == width && shown.getHeight() == height)) {
            return;
        }
        boolean created = shown == null;
        synchronized (this) {
            back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            if (created) {
                callback.surfaceCreated(holder);
            }
            callback.surfaceChanged(holder, holder.getRequestedFormat(), width, height);
        }
    }

    @Implementation
    protected void onDetachedFromWindow() {
        if (shown != null) {
            for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                callback.surfaceDestroyed(holder);
            }
        }
        synchronized (this) {
            back = shown = null;
        }
    }

    @Implementation
    protected synchronized void dispatchDraw(Canvas canvas) {
        if (shown != null) {
            canvas.drawBitmap(shown, 0, 0, null);
        }
    }
}
