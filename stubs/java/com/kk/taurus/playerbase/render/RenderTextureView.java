// Stand-in for PlayerBase's texture render (the library is not served): the view the picture is
// drawn into, sized by the aspect ratio. Its SurfaceTexture is kept while the view moves from one
// container to another, so a playing video carries on drawing.
package com.kk.taurus.playerbase.render;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

public class RenderTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Told when the render's Surface can be drawn into and when it is gone.
     */
    public interface SurfaceListener {
        void onSurfaceReady(Surface surface);

        void onSurfaceGone();
    }

    private AspectRatio aspectRatio = AspectRatio.AspectRatio_FIT_PARENT;
    private int videoWidth;
    private int videoHeight;
    private SurfaceTexture keptTexture;
    private Surface surface;
    private SurfaceListener surfaceListener;
    private boolean released;

    public RenderTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setSurfaceListener(SurfaceListener listener) {
        this.surfaceListener = listener;
        if (listener != null && surface != null) {
            listener.onSurfaceReady(surface);
        }
    }

    public void updateAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void updateVideoSize(int width, int height) {
        if (width > 0 && height > 0 && (width != videoWidth || height != videoHeight)) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    /**
     * Drops the kept texture and its Surface; the render is not used again.
     */
    public void release() {
        released = true;
        if (surfaceListener != null) {
            surfaceListener.onSurfaceGone();
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (keptTexture != null) {
            keptTexture.release();
            keptTexture = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        if (aspectRatio == AspectRatio.AspectRatio_FIT_PARENT && videoWidth > 0 && videoHeight > 0
                && width > 0 && height > 0) {
            // The largest box of the video's proportions that fits the container.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (keptTexture != null && keptTexture != texture) {
            // Attached to a new container: draw on the texture the player already uses.
            setSurfaceTexture(keptTexture);
            return;
        }
        keptTexture = texture;
        surface = new Surface(texture);
        if (surfaceListener != null) {
            surfaceListener.onSurfaceReady(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Kept for the next attach, unless the render is released.
        return released;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
