package es.qualavex.libraries.listeners;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import es.qualavex.libraries.R;
import es.qualavex.libraries.constants.AtlGaleriaConstants;
import es.qualavex.libraries.utils.AtlImageItem;

import java.util.Date;
import java.util.List;

public class AtlGaleriaGestureListener implements View.OnTouchListener {
	
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Matrix recentMatrix = new Matrix();

	// We can be in one of these 3 states
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	private int mode = MODE_NONE;

	// Remember some things for zooming
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	
	private int imageWidth;
	private int imageHeight;
	
	private int screenWidth;
	private int screenHeight;
		
	float[] values =  new float[9];
	float[] savedValues =  new float[9];
	float[] recentValues =  new float[9];
	
	private long inicioTouch;
	
	private int currentview = 0;
	
	private List<AtlImageItem> fotos;
	private ViewFlipper viewFlipper;
	private Activity activity;
	
	private Animation animleftin = null, animleftout = null, animrightin = null, animrightout = null; 
	
	private LayoutInflater li;
	
	private boolean haciendoFlip;
	
	public AtlGaleriaGestureListener(List<AtlImageItem> fotos, ViewFlipper viewFlipper,Activity act) {
		super();
		
		this.fotos = fotos;
		this.viewFlipper = viewFlipper;
		this.activity = act;
		
		Display display =	activity.getWindowManager().getDefaultDisplay();
		screenWidth =		display.getWidth();
		screenHeight =		display.getHeight();
		
		//Definimos Animaciones
        animleftin =	new TranslateAnimation(	Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);        
        animleftout =	new TranslateAnimation(	Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);        
        animrightin =	new TranslateAnimation(	Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);        
        animrightout =	new TranslateAnimation(	Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animleftin.setDuration(1000);
        animleftin.setInterpolator(new OvershootInterpolator());
        animleftout.setDuration(1000);
        animleftout.setInterpolator(new OvershootInterpolator());
        animrightin.setDuration(1000);
        animrightin.setInterpolator(new OvershootInterpolator());
        animrightout.setDuration(1000);
        animrightout.setInterpolator(new OvershootInterpolator());
		
		//Cargamos fotos en el ViewFlipper
        li = activity.getLayoutInflater();
        
        // Child i of the flipper holds fotos.get(i), and the swipe code relies on this when it
        // uses currentview as a child index. Only the first photo is centred here. The others are
        // centred when they are shown.
        for ( int i = 0 ; i < this.fotos.size() ; i++ ) {
		
        	RelativeLayout layout = (RelativeLayout) li.inflate( R.layout.atllibrary_galeria_zoom, null ); 
        	ImageView imageView=(ImageView)layout.findViewById(R.id.imageViewZoom);
        	imageView.setImageBitmap( fotos.get(i).getBitmap() );
	    	if ( i == 0 ) {
	    		Matrix primeraMatrix =  calcularMatrixCentradaParaZoomFlipper(fotos.get(i).getBitmap(), screenHeight , screenWidth );
	    		imageView.setImageMatrix( primeraMatrix );
	    		resetValores( primeraMatrix,fotos.get(0).getWidth(),fotos.get(0).getHeight() );
			}	    	
	    	this.viewFlipper.addView( layout );
		}
        
	}
	
	@Override
	public boolean onTouch( View v, MotionEvent event ) {
		
		// The listener must be attached to the ViewFlipper itself, or this cast fails.
		ViewFlipper miViewFlipper = (ViewFlipper) v;

		// Handle touch events here...
		switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set( matrix );
				start.set( event.getX(), event.getY() );
				inicioTouch = new Date().getTime();
				mode = MODE_DRAG;
				break;
			
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
					
				// Un toque corto arrastrando es un clic o un deslizamiento entre fotos
				long finTouch = new Date().getTime();
										
				// Only a drag that lasted under 500 ms counts as a gesture. It is a tap if it
				// stayed within 10 px on both axes. A horizontal move of more than 400 px goes to
				// the next photo when moving left, and to the previous photo when moving right.
				if ( mode == MODE_DRAG && ( finTouch - inicioTouch ) < AtlGaleriaConstants.FLIPPER_MILISEGS_FLIP_TAP ) {
										
					if ( Math.abs( start.x - event.getX() ) < AtlGaleriaConstants.FLIPPER_MARGIN_TAP && Math.abs( start.y - event.getY() ) < AtlGaleriaConstants.FLIPPER_MARGIN_TAP ) {
						
						Toast.makeText(activity.getApplication(), "clic!", Toast.LENGTH_SHORT).show();
						
					} else if ( start.x - event.getX() > AtlGaleriaConstants.FLIPPER_MARGIN_FLIP ) {
						
				        swipeLeft( miViewFlipper );
				        
					} else if ( event.getX() - start.x > AtlGaleriaConstants.FLIPPER_MARGIN_FLIP ) { 

				        swipeRight( miViewFlipper );

					}
				}
											
				// After any finger lifts the mode is NONE, so a finger still down does not drag
				// until a new ACTION_DOWN.
				mode = MODE_NONE;
				break;
							
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing( event );
				// Pinches that start with fingers 10 px or less apart are ignored, because the
				// later scale divides by this spacing.
				if ( oldDist > AtlGaleriaConstants.FLIPPER_SENSIBILIDAD_ZOOM ) {
					savedMatrix.set( matrix );
					midPoint( mid, event );
					mode = MODE_ZOOM;
				}
				break;
					
			case MotionEvent.ACTION_MOVE:
				if ( mode == MODE_DRAG) {
					// The total offset since ACTION_DOWN is applied to the saved matrix, so
					// per-event moves do not accumulate.
					matrix.set( savedMatrix );
					matrix.postTranslate( event.getX() - start.x, event.getY() - start.y ); // create the transformation in the matrix of points						
				} else if ( mode == MODE_ZOOM ) {
					// pinch zooming
					float newDist = spacing( event );
					if ( newDist > AtlGaleriaConstants.FLIPPER_SENSIBILIDAD_ZOOM ) {
						matrix.set( savedMatrix );
						// The ratio is measured against the finger spacing when the pinch began,
						// and savedMatrix is restored first, so scaling does not compound across
						// MOVE events. Because oldDist is above 10 here, the ratio cannot blow up
						// from a tiny divisor.
						float scale = newDist / oldDist;
						
						// Al ampliar se reduce a la mitad la velocidad del zoom; al alejar se aplica tal cual
						if ( newDist < oldDist ) {
							float diferencia = scale - 1;
						    float ajustada = diferencia / 1;
							scale = ajustada + 1;
						} else {
							// Zoom-in is damped by halving the excess over 1. For example, a ratio
							// of 1.6 becomes 1.3. Zoom-out keeps its ratio, so 0.5 stays 0.5.
							float diferencia = scale - 1;
						    float ajustada = diferencia / 2;
							scale = ajustada + 1;
						}
						
						matrix.postScale( scale, scale, mid.x, mid.y ); // Create the transformation in the matrix of points
					}
				}
				break;
		}
				
		// --- Correcciones ---
		// La escala es mejor no dejarla mayor de 4, no queremos hacer un zoom tan exagerado
		matrix.getValues( values );
		savedMatrix.getValues( savedValues );
		recentMatrix.getValues( recentValues );

		// This runs after every event, even ACTION_DOWN. recentValues hold the last corrected
		// matrix, and they are the fallback whenever the new matrix breaks a bound.
		values = corregirMatrix( values, recentValues, imageWidth, imageHeight, screenWidth, screenHeight );			
			
		matrix.setValues( values );
		recentMatrix.set( matrix );
			// --- Fin Correcciones ---
		
        // Aplicamos la matrix a la foto
		ImageView imageView = (ImageView) miViewFlipper.getCurrentView().findViewById(R.id.imageViewZoom);
        imageView.setImageMatrix( matrix );
		
		return true; // indicate event was handled
	
	}
	
	/** Determine the space between the first two fingers */
	private float spacing( MotionEvent event ) {
		float x = event.getX( 0 ) - event.getX( 1 );
		float y = event.getY( 0 ) - event.getY( 1 );
		return FloatMath.sqrt( x * x + y * y );
	}
	
	/** Calculate the mid point of the first two fingers */
	private void midPoint( PointF point, MotionEvent event ) {
		float x = event.getX( 0 ) + event.getX( 1 );
		float y = event.getY( 0 ) + event.getY( 1 );
		point.set( x / 2, y / 2 );
	}
	
	private void swipeRight( ViewFlipper miViewFlipper ) {
		
		if (! haciendoFlip ) {
			haciendoFlip = true;
			// Stepping back from the first photo wraps to the last.
			currentview--;
			if ( currentview<0 ) {
				currentview = fotos.size() - 1;
			}
			
			miViewFlipper.setInAnimation( animrightin );
			miViewFlipper.setOutAnimation( animrightout );
			
			miViewFlipper.setDisplayedChild( currentview );

			// Pillar la matrix de la foto mostrada y resetear valores con ella
			ImageView imageViewTemp = (ImageView) miViewFlipper.getChildAt( currentview ).findViewById( R.id.imageViewZoom );
						
			// The tracked matrices and image size are switched to the new photo before the centred
			// matrix replaces them.
			resetValores( imageViewTemp.getImageMatrix() ,fotos.get(currentview).getWidth(), fotos.get(currentview).getHeight() );
			
			// Calcular la posicion real en la matriz							
				
			Matrix primeraMatrix =  calcularMatrixCentradaParaZoomFlipper( fotos.get( currentview ).getBitmap(), screenHeight , screenWidth );
			
			// Coger el ImageView y pasar la matrix. => ya debe estar centrado.
			ImageView imageView = (ImageView) miViewFlipper.getCurrentView().findViewById(R.id.imageViewZoom);
			imageView.setImageMatrix( primeraMatrix );

			// Resetar valores de las 3 matrix para futuras operaciones
			resetValores( primeraMatrix ,fotos.get(currentview).getWidth(), fotos.get(currentview).getHeight() );
		}
		
		haciendoFlip = false;
		
	}
	
	/**
	 * Shows photo item and centres it, resetting the zoom state. Only a negative item wraps, to
	 * the last photo. Any other item must be below fotos.size().
	 */
	public void setDisplayedChild( ViewFlipper miViewFlipper, int item ) {
		
		currentview = item;
		
		if ( currentview<0 ) {
			currentview = fotos.size() - 1;
		}
		
		miViewFlipper.setInAnimation( animrightin );
		miViewFlipper.setOutAnimation( animrightout );
		
		miViewFlipper.setDisplayedChild( currentview );

		// Pillar la matrix de la foto mostrada y resetear valores con ella
		ImageView imageViewTemp = (ImageView) miViewFlipper.getChildAt( currentview ).findViewById( R.id.imageViewZoom );
					
		resetValores( imageViewTemp.getImageMatrix() ,fotos.get(currentview).getWidth(), fotos.get(currentview).getHeight() );
		
		// Calcular la posicion real en la matriz							
			
		Matrix primeraMatrix =  calcularMatrixCentradaParaZoomFlipper( fotos.get( currentview ).getBitmap(), screenHeight , screenWidth );
		
		// Coger el ImageView y pasar la matrix. => ya debe estar centrado.
		ImageView imageView = (ImageView) miViewFlipper.getCurrentView().findViewById(R.id.imageViewZoom);
		imageView.setImageMatrix( primeraMatrix );

		// Resetar valores de las 3 matrix para futuras operaciones
		resetValores( primeraMatrix ,fotos.get(currentview).getWidth(), fotos.get(currentview).getHeight() );
		
	}
	
	private void swipeLeft( ViewFlipper miViewFlipper ) {
		
		if (! haciendoFlip ) {
		
			haciendoFlip = true;		
			currentview++;

			// Stepping past the last photo wraps to the first.
			if ( currentview >= fotos.size() ) {
				currentview = 0;
			}
			
			miViewFlipper.setInAnimation( animleftin );
			miViewFlipper.setOutAnimation( animleftout );
			
			miViewFlipper.setDisplayedChild( currentview );
			
			// Pillar la matrix de la foto mostrada y resetear valores con ella
			ImageView imageViewTemp = (ImageView) miViewFlipper.getChildAt( currentview ).findViewById( R.id.imageViewZoom );

			resetValores( imageViewTemp.getImageMatrix() ,fotos.get(currentview).getWidth(), fotos.get(currentview).getHeight() );
			
			// Calcular la posicion real en la matriz							
				
			Matrix primeraMatrix =  calcularMatrixCentradaParaZoomFlipper( fotos.get( currentview ).getBitmap(), screenHeight , screenWidth );
			
			// Coger el ImageView y pasar la matrix. => ya debe estar centrado.
			ImageView imageViewProxima = (ImageView) miViewFlipper.getCurrentView().findViewById(R.id.imageViewZoom);
			imageViewProxima.setImageMatrix( primeraMatrix );			

			// Resetar valores de las 3 matrix para futuras operaciones
			resetValores( primeraMatrix ,fotos.get(currentview).getWidth(), fotos.get(currentview).getHeight() );
			
		}
		
		haciendoFlip = false;
		
	}

	/**
	 * Makes the current, saved and recent matrices all equal to newMatrix and clears gesture
	 * state. The width and height set here are the bounds corregirMatrix uses.
	 */
	public void resetValores( Matrix newMatrix , int newImageWidth, int newImageHeight ) {
		this.matrix.set( newMatrix );
		this.savedMatrix.set( newMatrix );
		this.recentMatrix.set( newMatrix );
		this.mode = MODE_NONE;
		this.start = new PointF();	
		this.mid = new PointF();
		this.oldDist = 1f;
		
		this.imageWidth = newImageWidth;
		this.imageHeight = newImageHeight;
	}
	
	/**
	 * Fits the bitmap inside the screen while keeping its aspect ratio, and centres it on the
	 * other axis. A 2000x1000 image on a 480x800 screen gets factor 480/2000 = 0.24 and vPixels
	 * round((800 - 240) / 2) = 280. A 600x1200 image gets factor 800/1200 ≈ 0.667 and chPixels
	 * round((480 - 400) / 2) = 40. Note that the height comes before the width in the parameters.
	 */
	private Matrix calcularMatrixCentradaParaZoomFlipper(Bitmap bitmap, int scrHeight, int scrWidth) {
		
		double imageHeight = bitmap.getHeight();
	    double imageWidth = bitmap.getWidth();
	   
	    // Creamos como parte inicial del algoritmo una matriz identidad (Identity)
	    float[] values =  new float[9];
	    Matrix imageMatrix = new Matrix(); 
	    // A new Matrix is the identity, so skew and perspective entries stay at identity values
	    // and only scale and translation are overwritten.
	    imageMatrix.getValues(values);
	    float chPixels;
	    float vPixels;
	    float factor;
	    
	    // Calculamos los ratios de la foto y la del dispositivo
	    double ratioFoto = imageWidth/imageHeight;
	    double ratioDisplay = scrWidth/(double) scrHeight;
	    
	    if  ( ratioFoto > ratioDisplay ) {
	    	// En caso de que la foto sea mas ancha que la pantalla
	          
	    	factor = scrWidth / (float) imageWidth;
	    	chPixels = 0;
	    	vPixels = Math.round(((float) scrHeight-((float) imageHeight * factor))/2);
	          
	    } else {
	         	factor = scrHeight / (float) imageHeight;
	        	chPixels = Math.round(((float) scrWidth-((float) imageWidth) * factor)/2);
	        	vPixels = 0;
	    }
	    
	    values[Matrix.MSCALE_X] = factor;
	    values[Matrix.MSCALE_Y] = factor;
	    values[Matrix.MTRANS_X] = chPixels;
	    values[Matrix.MTRANS_Y] = vPixels;
	            
	    imageMatrix.setValues( values );
	    
	    return imageMatrix;
	    
	}
	
	/**
	 * Keeps the scale at or below 4 and keeps the image covering the screen on each axis. An axis
	 * narrower than the screen is centred. On a wider axis the translation stays between screen -
	 * scaled size and 0. For example, width 1000 at scale 1 on a 480 screen gives a range of -520
	 * to 0. MSCALE_X is used for both axes, so the scale must be uniform.
	 */
	private float[] corregirMatrix( float [] values, float [] recentValues, int imageWidth, int imageHeight, int screenWidth, int screenHeight ) {

		// La escala es mejor no dejarla mayor de 4, no queremos hacer un zoom tan exagerado
		if ( values[Matrix.MSCALE_X] > AtlGaleriaConstants.ZOOM_MAX_ZOOM ) {
		
			values[Matrix.MSCALE_X] = AtlGaleriaConstants.ZOOM_MAX_ZOOM;
			values[Matrix.MSCALE_Y] = AtlGaleriaConstants.ZOOM_MAX_ZOOM;
			values[Matrix.MTRANS_X] = recentValues[Matrix.MTRANS_X];
			values[Matrix.MTRANS_Y] = recentValues[Matrix.MTRANS_Y];
		
		}
		
		// La escala tendria que ser mejor no dejarla menor del tamaño de las pantallas
		if ( imageHeight * values[Matrix.MSCALE_X] < screenHeight && imageWidth * values[Matrix.MSCALE_X] < screenWidth  ) {
		
			values[Matrix.MSCALE_X] = recentValues[Matrix.MSCALE_X];
			values[Matrix.MSCALE_Y] = recentValues[Matrix.MSCALE_Y];
			values[Matrix.MTRANS_X] = ( screenWidth - ( imageWidth * values[Matrix.MSCALE_X] ) ) / 2;
			values[Matrix.MTRANS_Y] = ( screenHeight - ( imageHeight * values[Matrix.MSCALE_X] ) ) / 2;
		
		}

		
		// For images wider than tall, the X clamp first tries the last accepted translation and
		// only then snaps to the edge. The Y axis is clamped directly. The else branch does the
		// reverse.
		if ( imageWidth > imageHeight ) {

			//// Translation X ////
			if ( imageWidth * values[Matrix.MSCALE_X] < screenWidth ) {

				// No dejar que se desplaze
				values[Matrix.MTRANS_X] = ( screenWidth - ( imageWidth * values[Matrix.MSCALE_X] ) ) / 2;

			} else { // Si es mas ancha que la pantalla
				
				// Si en el origen derecho es menor que el ancho de la pantalla
				if ( values[Matrix.MTRANS_X] + (imageWidth * values[Matrix.MSCALE_X]) < screenWidth ) {
										
					// Dejamos el ultimo valor
					values[Matrix.MTRANS_X] = recentValues[Matrix.MTRANS_X];
					
					// Y si aun no le es suficiente mas a la derecha
					if ( values[Matrix.MTRANS_X] + (imageWidth * values[Matrix.MSCALE_X]) < screenWidth ) {
						values[Matrix.MTRANS_X] = screenWidth - ( imageWidth * values[Matrix.MSCALE_X] );
					}
				}
							
				if ( values[Matrix.MTRANS_X] > 0) {	
					// Si el origen es mayor que 0 volver al ultimo valor o dejar en 0
					values[Matrix.MTRANS_X] = recentValues[Matrix.MTRANS_X];
					//Se intento ir hacia la derecha
					if(values[Matrix.MTRANS_X] > 0){
						values[Matrix.MTRANS_X] = 0;
					}
				}

			}
			
			//// Translation Y ///
			if ( imageHeight * values[Matrix.MSCALE_X] < screenHeight ) {

				// No dejar que se desplaze
				values[Matrix.MTRANS_Y] = ( screenHeight - ( imageHeight * values[Matrix.MSCALE_X] ) ) / 2;

			} else { // Si es mas alta que la pantalla
	
				if (values[Matrix.MTRANS_Y] > 0) {
					// Si el origen es mayor que 0
					if(values[Matrix.MTRANS_Y] + (imageHeight * values[Matrix.MSCALE_Y]) > screenHeight ){
						values[Matrix.MTRANS_Y] = 0;
					}
				}

				if (values[Matrix.MTRANS_Y] < 0) {
					if(values[Matrix.MTRANS_Y] + (imageHeight * values[Matrix.MSCALE_Y]) < screenHeight ){
						values[Matrix.MTRANS_Y] = screenHeight - ( imageHeight * values[Matrix.MSCALE_Y] );
					}
				}
			}

		} else {

			//// Translation Y ////
			if ( (imageHeight * values[Matrix.MSCALE_X]) < screenHeight ) {

				// No dejar que se desplaze
				values[Matrix.MTRANS_Y] = ( screenHeight - ( imageHeight * values[Matrix.MSCALE_X] ) ) / 2;

			} else { // Si es mas alta que la pantalla

				// Si en el eje Y desplazado y escalado la imagen no llega a la pantalla
				if ( values[Matrix.MTRANS_Y] + ( imageHeight * values[Matrix.MSCALE_X] ) < screenHeight ) {

					// Dejamos el ultimo valor
					values[Matrix.MTRANS_Y] = recentValues[Matrix.MTRANS_Y];
					
					// Y si aun no le es suficiente mas arriba
					if ( values[Matrix.MTRANS_Y] + ( imageHeight * values[Matrix.MSCALE_X] ) < screenHeight ) {
						values[Matrix.MTRANS_Y] = screenHeight - ( imageHeight * values[Matrix.MSCALE_X] );
					}
				}
					
				if (values[Matrix.MTRANS_Y] > 0) {
					// Si el eje Y es mayor que 0
					values[Matrix.MTRANS_Y] = recentValues[Matrix.MTRANS_Y];
					// Se intento ir hacia abajo
					if(values[Matrix.MTRANS_Y] > 0){
						values[Matrix.MTRANS_Y] = 0;
					}
				}

			}
			
			//// Translation X ////
			if ( (imageWidth * values[Matrix.MSCALE_X]) < screenWidth ) {

				// No dejar que se desplaze
				values[Matrix.MTRANS_X] = ( screenWidth - ( imageWidth * values[Matrix.MSCALE_X] ) ) / 2;

			} else {
				
				if (values[Matrix.MTRANS_X] > 0) {
					// Si en el origen es mayor que 0
					if(values[Matrix.MTRANS_X] + (imageWidth * values[Matrix.MSCALE_X]) > screenWidth){
						values[Matrix.MTRANS_X] = 0;
					}
				}
								
				// Si en el origen derecho es menor que el ancho de la pantalla
				if (values[Matrix.MTRANS_X] < 0) {
					if(values[Matrix.MTRANS_X] + (imageWidth * values[Matrix.MSCALE_X]) < screenWidth){
						values[Matrix.MTRANS_X] = screenWidth - ( imageWidth * values[Matrix.MSCALE_X] );
					}
				}
			}
			
		}
		
		return values;
		
	}	
	
	/**
	 * Calcular el tamaño de la pantalla y calcular la centrada para el tamaño
	 * de la ventana */
	public void uploadView() {
		// The screen size is read again because it can change after construction, for example on
		// rotation. Zoom state is reset to the centred fit.
		Display display =	activity.getWindowManager().getDefaultDisplay();
		this.screenWidth =	display.getWidth();
		this.screenHeight =	display.getHeight();
		Bitmap bitmap = fotos.get(currentview).getBitmap();
		Matrix primeraMatrix = calcularMatrixCentradaParaZoomFlipper( bitmap, screenHeight , screenWidth );
		ImageView imageView = (ImageView) this.viewFlipper.getCurrentView().findViewById(R.id.imageViewZoom);
		imageView.setImageMatrix( primeraMatrix );
		resetValores( primeraMatrix ,bitmap.getWidth(), bitmap.getHeight() );
	}
	
	/**
	 * Recalcula el tamaño de la pantalla y centra la foto actual para el nuevo tamaño */
	public void changeOrientation(int orientation) {
				
		// The width and height are reread after a rotation so the current photo is refitted to the
		// new screen.
		Display display =	activity.getWindowManager().getDefaultDisplay();
		screenWidth =	display.getWidth();
		screenHeight =	display.getHeight();
		
		Matrix primeraMatrix = calcularMatrixCentradaParaZoomFlipper( fotos.get( currentview ).getBitmap(), screenHeight , screenWidth );
    	
		// Coger el ImageView y pasar la matrix. => ya debe estar centrado.
		ImageView imageView = (ImageView) this.viewFlipper.getCurrentView().findViewById( R.id.imageViewZoom );
		imageView.setImageMatrix( primeraMatrix );
		resetValores( imageView.getImageMatrix(),fotos.get(currentview).getWidth(), fotos.get(currentview).getHeight() );		
		
	}
	
}
