/*
 * Callback told whenever an AtlMedia's controls become enabled or disabled.
 */
package es.qualavex.libraries.media;

public interface OnAtlMediaReadyListener {
    public void onReadyChanged(AtlMedia atlmedia, boolean ready);
}
