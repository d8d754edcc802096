/*
 * Drives a MediaPlayer from play, pause and stop views and a SeekBar, all found by id in an
 * Activity, and can show video on a SurfaceView. A constructor wires the controls, and
 * setMediaPath loads and prepares a source and sets the bar's maximum to its duration. onClick
 * turns clicks into start, pause, or stop followed by a reload. While playing, a HiloBarra thread
 * reads the position every second and posts it to the bar on the UI thread, and user drags seek
 * the player. The controls are disabled while loading, and each enable or disable is reported to
 * an optional OnAtlMediaReadyListener.
 */
package es.qualavex.libraries.media;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import java.io.File;

public class AtlMedia implements SurfaceHolder.Callback, View.OnClickListener,
        OnPreparedListener, OnVideoSizeChangedListener {
    /* Atributos */
    private int id_videoview, id_play, id_pause, id_stop, id_barra;
    /**
     * Kept so that Stop can reload the same source after stop() and reset().
     */
    private String pathToMedia;
    private OnAtlMediaReadyListener onReadyListener;

    private View botonPlay, botonPause, botonStop;
    private SeekBar barraReproduccion;
    private SurfaceView video;
    private MediaPlayer mediaPlayer;
    private Activity actividad;

    private HiloBarra hiloBarra;
    /**
     * isReady is set only by onPrepared, isSized only by onVideoSizeChanged with non-zero sizes,
     * and hasMedia by setMediaPath. startVideo needs all three for video and none for audio.
     */
    private boolean isReady, isSized, hasMedia;
    private int mVideoWidth, mVideoHeight;


    /**
     * Blocks construction without an Activity and view ids.
     */
    private AtlMedia() {
    }

    /**
     * Audio-only form. An id_videoview of 0 is what cargaControles and startVideo test to mean
     * audio.
     */
    public AtlMedia(Activity actividad, int id_play, int id_pause, int id_stop, int id_barra) {

        this.actividad = actividad;
        this.id_videoview = 0;
        this.id_play = id_play;
        this.id_pause = id_pause;
        this.id_stop = id_stop;
        this.id_barra = id_barra;
        this.pathToMedia = "";
        this.onReadyListener = null;

        cargaControles();
    }

    public AtlMedia(Activity actividad, int id_videoview, int id_play, int id_pause, int id_stop, int id_barra) {

        this.actividad = actividad;
        this.id_videoview = id_videoview;
        this.id_play = id_play;
        this.id_pause = id_pause;
        this.id_stop = id_stop;
        this.id_barra = id_barra;
        this.pathToMedia = "";
        this.onReadyListener = null;

        cargaControles();
    }

    /**
     * Shared setup for both constructors. findViewById needs the activity's layout already set,
     * and the casts require id_barra to name a SeekBar and id_videoview a SurfaceView.
     */
    private void cargaControles() {

        // Inicializamos los flags
        isReady = false;
        isSized = false;
        hasMedia = false;

        mediaPlayer = new MediaPlayer();
        // No listener can be registered yet, so this call and the one inside
        // habilitaControles(false) below reach nobody.
        onAtlMediaReadyChanged(this, false);

        botonPlay = actividad.findViewById(id_play);
        botonPause = actividad.findViewById(id_pause);
        botonStop = actividad.findViewById(id_stop);
        barraReproduccion = (SeekBar) actividad.findViewById(id_barra);

        // Set listeners to the buttons
        botonPlay.setOnClickListener(this);
        botonPause.setOnClickListener(this);
        botonStop.setOnClickListener(this);
        habilitaControles(false);

        barraReproduccion.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags seek. Progress set by the bar thread arrives with fromUser
                // false, so it does not feed back into seekTo. Progress is in milliseconds because
                // setMediaPath sets the maximum to getDuration().
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                    Log.d("Media", "Barra movida a " + progress);
                }
            }
        });

        // Si el mediaplayer es de video..
        if (id_videoview != 0) {
            // Get the surface from the SurfaceView
            video = (SurfaceView) actividad.findViewById(id_videoview);
            SurfaceHolder holder = video.getHolder();

            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // Add a holder callback to this class
            holder.addCallback(this);

            // Sets the focus
            video.requestFocus();

        }

        //***********************//
        // Set these items last //
        //***********************//
        // Add a prepared listener to the MediaPlayer
        this.mediaPlayer.setOnPreparedListener(this);

        //The gets called only, when the size of the video exists, or changes
        mediaPlayer.setOnVideoSizeChangedListener(this);

    }

    /**
     * While the player is playing this does nothing and returns the previous hasMedia. Otherwise
     * the controls are disabled during loading and re-enabled whether or not loading succeeds, so
     * the return value is the only sign of failure.
     */
    public boolean setMediaPath(String path) {

        Log.d("Media", "Set Media Path. path=" + path);
        Log.d("Media", "Existe el fichero?" + (new File(path)).exists());

        if (!mediaPlayer.isPlaying()) {
            try {
                habilitaControles(false);

                // - set the video path
                pathToMedia = path;

                // set the media, from the idle state
                mediaPlayer.reset();
                mediaPlayer.setDataSource(pathToMedia);
                mediaPlayer.prepare();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(pathToMedia);
                mediaPlayer.prepare();

                // Seteo la barrita
                barraReproduccion.setMax(mediaPlayer.getDuration());

                // Si llego aquí todo ok
                hasMedia = true;

                // Una vez hecho, rehabilitar los botones!!!
                habilitaControles(true);
            } catch (Exception e) {
                hasMedia = false;
                e.printStackTrace();

                // Una vez hecho, rehabilitar los botones!!!
                habilitaControles(true);
            }
        }

        return hasMedia;
    }

    @Override
    public void onClick(View v) {
        Log.d("Media", "onClick");
        int view_id = v.getId();
        try {
            // Play does nothing when already playing. For video it also does nothing until the
            // player is ready, sized and loaded.
            if (view_id == id_play) { /* click en PLAY */
                Log.d("Media", "PLAY");

                if (!mediaPlayer.isPlaying())
                    startVideo();

            } else if (view_id == id_stop) { /* click en STOP */
                Log.d("Media", "STOP");

                // Stop rewinds by stopping, resetting and preparing the same path again, which
                // leaves the player prepared so that Play starts from the beginning. resetBar also
                // ends the bar thread.
                habilitaControles(false);
                if (hiloBarra != null)
                    hiloBarra.resetBar();

                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(pathToMedia);
                mediaPlayer.prepare();

                habilitaControles(true);

            } else if (view_id == id_pause) { /* click en PAUSE */
                Log.d("Media", "PAUSE");
                // Ending the bar thread on pause means the next Play sees shouldContinue false and
                // starts a fresh thread.
                mediaPlayer.pause();
                if (hiloBarra != null)
                    hiloBarra.shouldContinue = false;

            }
        } catch (Exception e) {
            // Any failure, such as prepare throwing, is logged and the controls are re-enabled so
            // the user can try again.
            Log.e("Media", "Error en onClick", e);
            habilitaControles(true);
        }

    }

    //**************************//
    // Habilitar / Deshabilitar //
    //**************************//
    private void habilitaControles(boolean habilitar) {
        // The listener's ready flag mirrors whether the buttons and the bar currently accept
        // input.
        onAtlMediaReadyChanged(this, habilitar);
        Log.d("Media", "Controles " + (habilitar ? "ON" : "OFF"));

        // habilitando/deshabilitando los botones
        botonPlay.setClickable(habilitar);
        botonPause.setClickable(habilitar);
        botonStop.setClickable(habilitar);
        barraReproduccion.setClickable(habilitar);
        barraReproduccion.setEnabled(habilitar);
    }

    //***********//
    // Reproducir//
    //***********//
    private void startVideo() {
        Log.v("Media", "startVideoPlayback");
        if (id_videoview == 0) { //only audio
            mediaPlayer.start();
            // A new thread starts only when none exists or the last one was told to stop, so
            // repeated Play clicks do not stack pollers.
            if ((hiloBarra == null) || (!hiloBarra.shouldContinue)) {
                hiloBarra = new HiloBarra();
                hiloBarra.start();
            }

        } else { //video
            if ((isReady) && (isSized) && (hasMedia)) {
                // Size the surface and start playing the video
                video.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                mediaPlayer.start();
                if ((hiloBarra == null) || (!hiloBarra.shouldContinue)) {
                    hiloBarra = new HiloBarra();
                    hiloBarra.start();
                }
            }
        }
    }

    //*************//
    // HILO BARRA //
    // ************//

    private class HiloBarra extends Thread {

        /**
         * Volatile because the UI thread writes it while run() reads it. The loop sees a change at
         * its next check, up to about a second later.
         */
        protected volatile boolean shouldContinue = true;

        public HiloBarra() {
            super();
        }


        @Override
        public void run() {
            Log.d("Media", "HiloBarra - run()");

            // The bar updates only while the player is playing; otherwise the loop just sleeps. An
            // interrupt is logged and the loop carries on.
            while (shouldContinue) {
                if (mediaPlayer.isPlaying()) setBar();
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    Log.e("Media", "Error en HiloBarra.run()", e);
                }
            }
            Log.d("Media", "HiloBarra - FIN de run()");
        }

        public void setBar() {
            // SeekBar is a view, so it is updated through runOnUiThread rather than from this
            // thread.
            actividad.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.d("Media", "HiloBarra - setBar(" + mediaPlayer.getCurrentPosition() + ")");
                    barraReproduccion.setProgress(mediaPlayer.getCurrentPosition());
                }
            });
        }

        public void resetBar() {
            actividad.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Log.d("Media", "HiloBarra - RessetBar(0)");
                    barraReproduccion.setProgress(0);
                    // The loop ends only once this posted block runs on the UI thread, so the
                    // thread can make one more check before it stops.
                    shouldContinue = false;
                }
            });
        }
    }

    //*****************//
    // EVENTOS GENERADOS //
    //*****************//
    // Called when the size of the video is known (altered)
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width,
                                   int height) {
        Log.v("Media", "onVideoSizeChanged called");
        // A zero dimension is ignored and leaves isSized and the stored size as they were.
        if (width == 0 || height == 0) {
            Log.e("Media", "invalid video width(" + width + ") or height("
                    + height + ")");
            return;
        }
        isSized = true;
        mVideoWidth = width;
        mVideoHeight = height;
    }

    // Called when the media file is ready for playback
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d("Media", "onPrepared called");
        // Nothing sets isReady back to false after this.
        isReady = true;
    }

    public void finish() {
        // The bar thread ends before the player it reads is released.
        if (hiloBarra != null)
            hiloBarra.shouldContinue = false;
        mediaPlayer.release();
    }

    //***************//
    // CALLBACKS 	//
    //***************//

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the player to the surface once the surface exists, which video output needs
        // before playback.
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(holder);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Released here and in finish, after the bar thread is told to end; the instance cannot
        // play again afterwards.
        if (hiloBarra != null)
            hiloBarra.shouldContinue = false;
        mediaPlayer.release();
    }

    /*****************
     * ONATLMEDIAREADY
     ****************/
    public void setOnAtlMediaReadyListener(
            OnAtlMediaReadyListener listener) {
        onReadyListener = listener;
    }

    /**
     * Does nothing until setOnAtlMediaReadyListener has been called with a non-null listener.
     */
    private void onAtlMediaReadyChanged(AtlMedia atlmedia, boolean available) {
        if (onReadyListener != null) {
            onReadyListener.onReadyChanged(atlmedia, available);
        }
    }
}
