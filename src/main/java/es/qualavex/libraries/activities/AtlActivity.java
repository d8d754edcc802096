package es.qualavex.libraries.activities;

import android.app.Activity;

/**
 * Activity base de las pantallas que usan la libreria.
 */
public class AtlActivity extends Activity {
}
