package com.bravador.tengine.test;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.lantatra.lilflippers.android.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view the engine draws in. Its renderer runs the engine, and touches are handed to the
 * engine on the GL thread.
 */
public class TatEngineView extends GLSurfaceView {
    final TatEngineRenderer mRenderer;

    public TatEngineView(Context context) {
        super(context);
        mRenderer = new TatEngineRenderer(context);
        setRenderer(mRenderer);
    }

    @Override public boolean onTouchEvent(final MotionEvent event) {
        final int action = event.getAction();
        final int count = event.getPointerCount();
        // x and y of each pointer, one after the other.
        final float data[] = new float[count * 2];
        for (int i = 0; i < count; i++) {
            data[i * 2] = event.getX(i);
            data[i * 2 + 1] = event.getY(i);
        }
        queueEvent(new Runnable() {
            public void run() {
                TatEngineLib.OnTouch(action, data, count);
            }});
        return true;
    }

    static class TatEngineRenderer implements GLSurfaceView.Renderer {
        private final Context mContext;
        private boolean mStarted = false;

        TatEngineRenderer(Context context) {
            mContext = context;
        }

        /**
         * The first surface starts the engine. A later one means the GL context was lost, so the
         * engine has to load its textures again.
         */
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            if (!mStarted) {
                TatEngineLib.SetSdPath(TatEngineActivity.getSdPath());
                TatEngineLib.SetAppName(mContext.getString(R.string.app_name));
                TatEngineLib.StartEngine();
                mStarted = true;
            } else {
                TatEngineLib.OnInvalidateTextures();
            }
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
            TatEngineLib.OnChangeScreenSize(width, height);
        }

        public void onDrawFrame(GL10 gl) {
            TatEngineLib.TickEngine();
        }
    }
}
