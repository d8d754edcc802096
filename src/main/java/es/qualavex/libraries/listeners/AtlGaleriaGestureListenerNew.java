/*
 * Drives a full-screen photo gallery in a ViewFlipper: the constructor inflates one zoom layout
 * per photo, and onTouch turns one-finger drags into panning, two-finger pinches into scaling, and
 * short still taps into a click callback. All gestures edit one shared matrix; savedMatrix holds
 * the state at gesture start and recentMatrix the last state shown. corregirMatrix clamps each new
 * matrix before it is applied to the current ImageView. On lift, the horizontal offset decides
 * whether to flip to a neighbouring photo, spring the image back with a custom Animation, or keep
 * it. resetValores has to run whenever the displayed photo changes, so the shared matrices and
 * image size match the new picture.
 */
package es.qualavex.libraries.listeners;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import es.qualavex.libraries.R;
import es.qualavex.libraries.constants.AtlGaleriaConstantsNew;
import es.qualavex.libraries.utils.AtlImageItem;

import java.util.Date;
import java.util.List;

/**
 * Must be registered on the ViewFlipper itself, because onTouch casts the touched view to
 * ViewFlipper.
 */
public class AtlGaleriaGestureListenerNew implements View.OnTouchListener {


		/**
		 * DRAG starts at first finger down. ZOOM starts only when a second finger lands farther
		 * than flipperSensibilidadZoom from the first. NONE follows a lift or a photo change.
		 */
		private static final int MODE_NONE = 0;
		private static final int MODE_DRAG = 1;
		private static final int MODE_ZOOM = 2;
		
		private int screenHeight;
		private int screenWidth;

		/**
		 * Live transform of the current image, written by every move and by each frame of the
		 * spring-back animation.
		 */
		private Matrix matrix = new Matrix();
		/**
		 * Snapshot taken at ACTION_DOWN or at zoom start; each move rebuilds matrix from it, so
		 * offsets are measured from the gesture start rather than added up event by event.
		 */
		private Matrix savedMatrix = new Matrix();
		/**
		 * Last corrected matrix applied to the view; corregirMatrix falls back to its entries when
		 * a new value passes a limit, and the lift logic reads its offset.
		 */
		private Matrix recentMatrix = new Matrix();

		private int mode = MODE_NONE;
		
		private PointF start = new PointF();
		private PointF mid = new PointF();
		private float oldDist = 1f;

		/**
		 * Nine-entry copies of matrix, savedMatrix and recentMatrix, refilled on each touch event
		 * and in animateToStart; the running Animacion also writes values.
		 */
		float[] values = new float[9];
		float[] savedValues = new float[9];
		float[] recentValues = new float[9];

		/**
		 * Bitmap size in pixels of the photo on show, set by resetValores and multiplied by the
		 * scale to get the drawn size.
		 */
		private int imageWidth;
		private int imageHeight;
		
		/**
		 * Milliseconds at ACTION_DOWN, compared at lift to tell a tap from a drag.
		 */
		private long inicioTouch;
	
		/**
		 * Index of the displayed photo in fotos, which equals the flipper child index because
		 * children are added in list order.
		 */
		private int currentview = 0;
		private LayoutInflater li;

		
		private Animation animleftin = null;
		private Animation animleftout = null;
		private Animation animrightin = null;
		private Animation animrightout = null;

		/**
		 * Replaced in the constructor by a fraction of the screen width; a drag must pass this
		 * many pixels to flip.
		 */
		public float flipperMarginFlip = 300;
		public float flipperSensibilidadZoom = 10;
		/**
		 * Divisors that damp pinch ratios, replaced in the constructor with density-based values.
		 */
		public float flipperFactorZoomIn = 2;
		public float flipperFactorZoomOut = 1;
		private boolean haciendoFlip;

		private List<AtlImageItem> fotos;
		private ViewFlipper viewFlipper;
		private Activity activity;
		private AtlGaleriaGestureListenerOnClick atlGaleriaGestureListenerOnClick;
	
		/**
		 * fotos should hold at least one item, since uploadView reads fotos.get(currentview) with
		 * currentview at 0.
		 */
		public AtlGaleriaGestureListenerNew(List<AtlImageItem> mFotos, ViewFlipper mViewFlipper, Activity mActivity) {
			super();
			fotos = mFotos;
			viewFlipper = mViewFlipper;
			activity = mActivity;
			
			Display display = activity.getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			
			// Both thresholds are fractions of screen width, so a wider screen needs a longer drag
			// to flip and a wider finger gap to zoom.
			flipperMarginFlip = screenWidth * AtlGaleriaConstantsNew.FLIPPER_MARGIN_FLIP;
			flipperSensibilidadZoom = screenWidth * AtlGaleriaConstantsNew.FLIPPER_SENSIBILIDAD_ZOOM;
			// At 480 dpi the zoom-in divisor is 840 / 480 = 1.75 and at 160 dpi it is 5.25, so
			// pinches zoom in faster on denser screens.
			flipperFactorZoomIn = 840.0f / metrics.densityDpi;
			// DENSITY_HIGH is 240, so at 480 dpi the zoom-out divisor is 0.5 and zoom-out moves
			// twice as fast as the raw pinch.
			flipperFactorZoomOut = (float) DisplayMetrics.DENSITY_HIGH / metrics.densityDpi;
			 
			AnimationSet s;
			TranslateAnimation left;
			TranslateAnimation right;
			AlphaAnimation alpha;
			
			s = new AnimationSet(true);
			// Slides in from one own width to the right while fading in; used when moving to the
			// next photo.
			left = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			s.addAnimation(left);
			alpha = new AlphaAnimation(0.0f, 1.0f);
			s.addAnimation(alpha);
			animleftin = s;

			//Animacion de entrada cuando hacemos righting
			s = new AnimationSet(true);
			// Starts one own width to the left, for moving to the previous photo.
			right = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			s.addAnimation(right);
			alpha = new AlphaAnimation(0.0f, 1.0f);
			s.addAnimation(alpha);
			animrightin = s;

			//Animacion animacion de salida cuando hacemos letfing
			s = new AnimationSet(true);
			// Slides one own width to the left while fading out, as the next photo comes in.
			left = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			s.addAnimation(left);
			alpha = new AlphaAnimation(1.0f, 0.0f);
			s.addAnimation(alpha);
			animleftout = s;
			
			//Animacion animacion de salida cuando hacemos righting
			s = new AnimationSet(true);
			right = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			s.addAnimation(right);
			alpha = new AlphaAnimation(1.0f, 0.0f);
			s.addAnimation(alpha);
			animrightout = s;

			// Outgoing slides run 2000 ms against 1500 ms for incoming ones; the overshoot
			// interpolator makes each slide pass its end and settle back.
			animleftin.setDuration(1500);
			animleftin.setInterpolator(new OvershootInterpolator());
			animleftout.setDuration(2000);
			animleftout.setInterpolator(new OvershootInterpolator());
			animrightin.setDuration(1500);
			animrightin.setInterpolator(new OvershootInterpolator());
			animrightout.setDuration(2000);
			animrightout.setInterpolator(new OvershootInterpolator());
			
			li = activity.getLayoutInflater();

			// One child per photo in list order, so child i shows fotos.get(i); only child 0,
			// shown first, gets a centred matrix and its size stored.
			for (int i = 0; i < fotos.size(); i++) {
				RelativeLayout layout = (RelativeLayout) li.inflate(R.layout.atllibrary_galeria_zoom, null);
				ImageView imageViewZoom = (ImageView) layout.findViewById(R.id.imageViewZoom);
				imageViewZoom.setImageBitmap(fotos.get(i).getBitmap());
				if (i == 0) {
					Matrix matrixCentrada = calcularMatrixCentradaParaZoomFlipper(fotos.get(i).getBitmap(), screenHeight, screenWidth);
					imageViewZoom.setImageMatrix(matrixCentrada);
					resetValores(imageViewZoom.getImageMatrix(), fotos.get(0).getWidth(), fotos.get(0).getHeight());
				}
				viewFlipper.addView(layout);
			}
			
			uploadView();
		}
		
		/**
		 * Re-reads the display size, so a rotated or resized screen is picked up, then re-centres
		 * the current photo and resets all gesture state to it.
		 */
		public void uploadView() {
			Display display = activity.getWindowManager().getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
			
			Bitmap bitmap = fotos.get(currentview).getBitmap();
			
			Matrix matrixCentrada = calcularMatrixCentradaParaZoomFlipper(bitmap, screenHeight, screenWidth);
			ImageView imageViewZoom = (ImageView) viewFlipper.getCurrentView().findViewById(R.id.imageViewZoom);
			
			imageViewZoom.setImageMatrix(matrixCentrada);

			resetValores(matrixCentrada, bitmap.getWidth(), bitmap.getHeight());
		}
	
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			ViewFlipper miViewFlipper = (ViewFlipper) v;

			// ACTION_MASK strips the pointer index bits, so second-finger down and up events match
			// the POINTER cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A touch ends any spring-back, whose frames would keep writing the shared matrix.
				miViewFlipper.getCurrentView().findViewById(R.id.imageViewZoom).clearAnimation();
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				inicioTouch = new Date().getTime();
				mode = MODE_DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger closer than the threshold is ignored and the gesture stays a
				// drag; this also keeps oldDist, later the ratio divisor, away from zero.
				oldDist = spacing(event);
				if (oldDist > flipperSensibilidadZoom) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = MODE_ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:
			// Any lift ends the gesture. After a pinch, mode is ZOOM, so no tap or flip is tested,
			// and once mode is NONE the remaining finger's moves do nothing until a new
			// ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				long finTouch = new Date().getTime();
				if (mode == MODE_DRAG) {
					// A tap needs a short press and little movement on both axes; it calls the
					// listener only when one is set and never flips.
					if ((finTouch - inicioTouch < AtlGaleriaConstantsNew.FLIPPER_MILISEGS_FLIP_TAP) && (Math.abs(start.x - event.getX()) < AtlGaleriaConstantsNew.FLIPPER_MARGIN_TAP) && (Math.abs(start.y - event.getY()) < AtlGaleriaConstantsNew.FLIPPER_MARGIN_TAP)) {
						if (atlGaleriaGestureListenerOnClick != null) atlGaleriaGestureListenerOnClick.atlGaleriaGestureListenerOnClick(this);
					} else if (((imageWidth * recentValues[Matrix.MSCALE_X]) > screenWidth)) {
						// If both edges are still outside the screen, no branch runs and the
						// panned position is kept.
						if (recentValues[Matrix.MTRANS_X] > flipperMarginFlip) {
							swipeRight(miViewFlipper);
						} else if (recentValues[Matrix.MTRANS_X] > 0) {
							// Returning here skips the correction and apply at the end of onTouch,
							// so the started animation alone moves the offset; mode stays DRAG
							// until the next ACTION_DOWN.
							animateToStart(miViewFlipper);
							return true;
						} else if (recentValues[Matrix.MTRANS_X] + (imageWidth * recentValues[Matrix.MSCALE_X]) < (screenWidth - flipperMarginFlip)) {
							swipeLeft(miViewFlipper);
						} else if (recentValues[Matrix.MTRANS_X] + (imageWidth * recentValues[Matrix.MSCALE_X]) < screenWidth) {
							animateToStart(miViewFlipper);
							return true;
						}
					} else {
						// When the image fits the width, the offset is compared with its value at
						// gesture start: with margin 300, a 400 px drag left flips to the next
						// photo and a 200 px drag springs back.
						if (Math.abs(recentValues[Matrix.MTRANS_X] - savedValues[Matrix.MTRANS_X]) > flipperMarginFlip) {
							if (recentValues[Matrix.MTRANS_X] < savedValues[Matrix.MTRANS_X]) {
								swipeLeft(miViewFlipper);
							} else if (recentValues[Matrix.MTRANS_X] > savedValues[Matrix.MTRANS_X]) {
								swipeRight(miViewFlipper);
							}
						} else {
							animateToStart(miViewFlipper);
							return true;
						}
					}
				}
				mode = MODE_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == MODE_DRAG) {
					// Translation is taken from the gesture start point and applied to the
					// snapshot, so repeated moves do not add up.
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				} else if (mode == MODE_ZOOM) {
					float newDist = spacing(event);
					// Moves where the fingers come too close are skipped, leaving the last matrix
					// in place.
					if (newDist > flipperSensibilidadZoom) {
						matrix.set(savedMatrix);
						float scale = newDist / oldDist;
						if (newDist < oldDist) {
							// The pinch ratio is damped by a density factor: scale = 1 + (scale - 1) /
							// factor. At 240 dpi the zoom-in factor is 840 / 240 = 3.5, so a 1.5
							// pinch gives about 1.143. The zoom-out factor is 240 / 240 = 1, so
							// zoom-out is unchanged.
							scale = ((scale - 1)/ flipperFactorZoomOut) + 1;
						} else {
							scale = ((scale - 1)/ flipperFactorZoomIn) + 1;
						}
						// Scales around the finger midpoint captured at zoom start, which stays
						// fixed for the whole pinch even if the fingers drift.
						matrix.postScale(scale, scale, mid.x, mid.y);
					}
				}
				break;
			}

			// Runs for every event that reaches here, DOWN and UP included: the new matrix is
			// corrected against the last one shown, stored as the last shown, and applied to the
			// image on show.
			matrix.getValues(values);
			savedMatrix.getValues(savedValues);
			recentMatrix.getValues(recentValues);
			
			values = corregirMatrix(values, recentValues, imageWidth, imageHeight, screenWidth, screenHeight);
			
			matrix.setValues(values);
			recentMatrix.set(matrix);

			ImageView imageViewZoom = (ImageView) miViewFlipper.getCurrentView().findViewById(R.id.imageViewZoom);
			imageViewZoom.setImageMatrix(matrix);

			return true;
		}

		//Determine the space between the first two fingers
		private float spacing(MotionEvent event) {
		   // Only pointers 0 and 1 are measured; any further finger is ignored.
		   float x = event.getX(0) - event.getX(1);
		   float y = event.getY(0) - event.getY(1);
		   return FloatMath.sqrt(x * x + y * y);
		}

		//Calculate the mid point of the first two fingers
		private void midPoint(PointF point, MotionEvent event) {
		   float x = event.getX(0) + event.getX(1);
		   float y = event.getY(0) + event.getY(1);
		   point.set(x / 2, y / 2);
		}
		
		/**
		 * Moves to the previous photo, wrapping from the first to the last, with the from-left
		 * animations, then centres it and resets gesture state to its matrix and size.
		 */
		private void swipeRight(ViewFlipper miViewFlipper) {
			if (!haciendoFlip) {
				haciendoFlip = true;
				currentview = currentview - 1;
				if (currentview < 0) currentview = fotos.size() - 1;
				miViewFlipper.setInAnimation(animrightin);
				miViewFlipper.setOutAnimation(animrightout);
				miViewFlipper.setDisplayedChild(currentview);
				resetValores(((ImageView) miViewFlipper.getChildAt(currentview).findViewById(R.id.imageViewZoom)).getImageMatrix(), fotos.get(currentview).getWidth(), fotos.get(currentview).getHeight());
				Matrix matrixCentrada = calcularMatrixCentradaParaZoomFlipper(fotos.get(currentview).getBitmap(), screenHeight, screenWidth);
				ImageView imageViewZoom = (ImageView) miViewFlipper.getCurrentView().findViewById(R.id.imageViewZoom);
				imageViewZoom.setImageMatrix(matrixCentrada);
				resetValores(matrixCentrada, fotos.get(currentview).getWidth(), fotos.get(currentview).getHeight());
			}
			haciendoFlip = false;
		}

		/**
		 * Jumps to a given index, always with the previous-photo animations; item must be below
		 * fotos.size(), and only a negative item is wrapped, to the last photo.
		 */
		public void setDisplayedChild(ViewFlipper miViewFlipper, int item) {
			currentview = item;
			if (currentview < 0) currentview = fotos.size() - 1;
			miViewFlipper.setInAnimation(animrightin);
			miViewFlipper.setOutAnimation(animrightout);
			miViewFlipper.setDisplayedChild(currentview);
			resetValores(((ImageView) miViewFlipper.getChildAt(currentview).findViewById(R.id.imageViewZoom)).getImageMatrix(), fotos.get(currentview).getWidth(), fotos.get(currentview).getHeight());
			Matrix matrixCentrada = calcularMatrixCentradaParaZoomFlipper(fotos.get(currentview).getBitmap(), screenHeight, screenWidth);
			ImageView imageViewZoom = (ImageView) miViewFlipper.getCurrentView().findViewById(R.id.imageViewZoom);
			imageViewZoom.setImageMatrix(matrixCentrada);
			resetValores(matrixCentrada, fotos.get(currentview).getWidth(), fotos.get(currentview).getHeight());
		}
		
		/**
		 * Moves to the next photo, wrapping from the last to the first, with the from-right
		 * animations.
		 */
		private void swipeLeft(ViewFlipper miViewFlipper) {
			if (!haciendoFlip) {
				haciendoFlip = true;
				currentview = currentview + 1;
				if (currentview >= fotos.size()) currentview = 0;
				miViewFlipper.setInAnimation(animleftin);
				miViewFlipper.setOutAnimation(animleftout);
				miViewFlipper.setDisplayedChild(currentview);
				resetValores(((ImageView) miViewFlipper.getChildAt(currentview).findViewById(R.id.imageViewZoom)).getImageMatrix(), fotos.get(currentview).getWidth(), fotos.get(currentview).getHeight());
				Matrix matrixCentrada = calcularMatrixCentradaParaZoomFlipper(fotos.get(currentview).getBitmap(), screenHeight, screenWidth);
				ImageView imageViewZoom = (ImageView)miViewFlipper.getCurrentView().findViewById(R.id.imageViewZoom);
				imageViewZoom.setImageMatrix(matrixCentrada);
				resetValores(matrixCentrada , fotos.get(currentview).getWidth(), fotos.get(currentview).getHeight());
			}
			haciendoFlip = false;
		}
		
		/**
		 * Copies the given matrix into all three shared matrices and clears mode and points, so
		 * the next gesture and correction start from it; picWidth and picHeight must be the bitmap
		 * size the matrix draws.
		 */
		public void resetValores(Matrix matrix, int picWidth, int picHeight) {
			this.matrix.set(matrix);
			savedMatrix.set(matrix);
			recentMatrix.set(matrix);
			mode = MODE_NONE;
			start = new PointF();
			mid = new PointF();
			oldDist = 1F;
			imageWidth = picWidth;
			imageHeight = picHeight;
		}
		
		/**
		 * Fit-centre: a 2000x1000 photo on a 1080x1920 screen has ratios 2 against 0.5625, so
		 * scale is 1080 / 2000 = 0.54, drawn height 540, and transy = round((1920 - 540) / 2) =
		 * 690.
		 */
		private Matrix calcularMatrixCentradaParaZoomFlipper(Bitmap bitmap, int scrHeight, int scrWidth) {
			int imageHeight = bitmap.getHeight();
			int imageWidth = bitmap.getWidth();
			int transx = 0;
			int transy = 0;
			float values[] = new float[9];
			Matrix matrix = new Matrix();
			// Read from a fresh identity matrix, so every entry not set below keeps its identity
			// value.
			matrix.getValues(values);
			double ratioFoto = imageWidth/(double)imageHeight;
			double ratioDisplay = scrWidth/(double)scrHeight;
			float scale = 1F;
			if (ratioFoto > ratioDisplay) {
				scale = scrWidth / (float) imageWidth;
				transy = Math.round((scrHeight - imageHeight * scale) / 2);
		    } else {
		    	scale = scrHeight / (float) imageHeight;
		    	transx = Math.round((scrWidth - imageWidth * scale) / 2);
		    }
			values[Matrix.MSCALE_X] = scale;
			values[Matrix.MSCALE_Y] = scale;
			values[Matrix.MTRANS_X] = transx;
			values[Matrix.MTRANS_Y] = transy;
			matrix.setValues(values);
			return matrix;
		}

		/**
		 * Clamps the candidate in place and returns the same array, using recentValues, the last
		 * matrix shown, as fallback when a value passes a limit. Past the first two cases the X
		 * offset is left alone; horizontal gaps are handled on lift by animateToStart.
		 */
		private float[] corregirMatrix(float[] values, float[] recentValues, int imageWidth, int imageHeight, int screenWidth, int screenHeight) {
			
			//Ponemos el zoom maximo al valor de 4
			if (values[Matrix.MSCALE_X] > AtlGaleriaConstantsNew.ZOOM_MAX_ZOOM) {
				// The whole move's offset is dropped by restoring the last shown one, so the image
				// does not shift while the pinch keeps widening.
				values[Matrix.MSCALE_X] = AtlGaleriaConstantsNew.ZOOM_MAX_ZOOM;
				values[Matrix.MSCALE_Y] = AtlGaleriaConstantsNew.ZOOM_MAX_ZOOM;
				values[Matrix.MTRANS_X] = recentValues[Matrix.MTRANS_X];
				values[Matrix.MTRANS_Y] = recentValues[Matrix.MTRANS_Y];
			}

			//Si la imagen es mas pequa que la pantalla te amaina el zoom
			if (((imageHeight * values[Matrix.MSCALE_X]) < screenHeight) && ((imageWidth * values[Matrix.MSCALE_X]) < screenWidth)) {
				// A zoom-out that would leave the image smaller than the screen on both axes is
				// undone back to the last scale, and the image is centred on both axes.
				values[Matrix.MSCALE_X] = recentValues[Matrix.MSCALE_X];
				values[Matrix.MSCALE_Y] = recentValues[Matrix.MSCALE_Y];
				values[Matrix.MTRANS_X] = (screenWidth - imageWidth * values[Matrix.MSCALE_X]) / 2;
				values[Matrix.MTRANS_Y] = (screenHeight - imageHeight * values[Matrix.MSCALE_X]) / 2;
			}
			
			//Corregimos los valores de Y
			if (this.screenWidth  > this.screenHeight) { //horizontal
				// In landscape, an image shorter than the screen is centred vertically; a taller
				// one is snapped so no gap shows above or below it.
				if ((imageHeight * values[Matrix.MSCALE_X]) < screenHeight) {
					values[Matrix.MTRANS_Y] = (screenHeight - imageHeight * values[Matrix.MSCALE_X]) / 2;
				} else {
					if ((values[Matrix.MTRANS_Y] > 0) && ((values[Matrix.MTRANS_Y] + (imageHeight * values[Matrix.MSCALE_Y])) > screenHeight)) values[Matrix.MTRANS_Y] = 0;
					if ((values[Matrix.MTRANS_Y] < 0) && ((values[Matrix.MTRANS_Y] + (imageHeight * values[Matrix.MSCALE_Y])) < screenHeight)) values[Matrix.MTRANS_Y] = screenHeight - (imageHeight * values[Matrix.MSCALE_Y]);
				}
			} else { //vertical
				if ((imageHeight * values[Matrix.MSCALE_X]) < screenHeight) {
					values[Matrix.MTRANS_Y] = (screenHeight - imageHeight * values[Matrix.MSCALE_X]) / 2;
				} else {
					//Paramos la imagen para que no se salga por abajo ...
					if ((values[Matrix.MTRANS_Y] + imageHeight * values[Matrix.MSCALE_X]) < screenHeight) {
						// In portrait, an overshoot first reverts to the last shown offset, and
						// only if that still leaves a gap is it snapped: with image height 2400 on
						// a 1920 screen, an offset of -600 gaps at the bottom, so a recent -400 is
						// used; had that also gapped, it would become -480.
						values[Matrix.MTRANS_Y] = recentValues[Matrix.MTRANS_Y];
						if ((values[Matrix.MTRANS_Y] + imageHeight * values[Matrix.MSCALE_X]) < screenHeight) values[Matrix.MTRANS_Y] = screenHeight - (imageHeight * values[Matrix.MSCALE_X]);
					}
					//Paramos la imagen para que no se salga por arriba
					if (values[Matrix.MTRANS_Y] > 0) {
						values[Matrix.MTRANS_Y] = recentValues[Matrix.MTRANS_Y];
						if (values[Matrix.MTRANS_Y] > 0) values[Matrix.MTRANS_Y] = 0;
					}
				}
			}
			return values;
		}
		
		/**
		 * Chooses the X offset to rest at and animates only that entry: centred when narrower than
		 * the screen, snapped to an edge when a gap shows, else the current offset. With screen
		 * 1080 and drawn width 1500, offset 100 gives 0, and offset -600 gives 1080 - 1500 = -420.
		 */
		private void animateToStart(ViewFlipper miViewFlipper) {

			// values must be fresh before Animacion is built, because its from field reads values
			// at construction.
			matrix.getValues(values);
			savedMatrix.getValues(savedValues);
			recentMatrix.getValues(recentValues);
			
			float to = values[Matrix.MTRANS_X];

			if ((imageWidth * values[Matrix.MSCALE_X]) < screenWidth) {
				to = (screenWidth - (imageWidth * values[Matrix.MSCALE_X])) / 2;
			} else {
				if ((values[Matrix.MTRANS_X] > 0) && (values[Matrix.MTRANS_X] + (imageWidth * values[Matrix.MSCALE_X])) > screenWidth) to = 0;
				if ((values[Matrix.MTRANS_X] < 0) && (values[Matrix.MTRANS_X] + (imageWidth * values[Matrix.MSCALE_X])) < screenWidth) to = screenWidth - (imageWidth * values[Matrix.MSCALE_X]);
			}
			
			ImageView iView = (ImageView) miViewFlipper.getCurrentView().findViewById(R.id.imageViewZoom);
			Animacion animation = new Animacion(to, iView);
			animation.setDuration(1000);
			// The anticipate-overshoot interpolator first pulls back and then passes the target
			// before settling, so the offset briefly leaves the start-to-target range.
			animation.setInterpolator(activity.getApplicationContext(), android.R.anim.anticipate_overshoot_interpolator);
			iView.startAnimation(animation);
		}

		/**
		 * Moves only the X offset of the shared matrix from its value at construction toward the
		 * target; the other entries are taken from values as they stand on each frame.
		 */
		private class Animacion extends Animation {
			float from =  values[Matrix.MTRANS_X];
			int incremento;
			ImageView iView;

			public Animacion(float to, ImageView iView) {
				super();
				this.iView = iView;
				// The distance is truncated to whole pixels, so a target 0.7 px away gives no
				// movement.
				incremento = (int) (to - from);
			}
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// The shared values and matrix are written, so the next touch, which ends the
				// animation, starts from the animated position.
				values[Matrix.MTRANS_X] = (int) (from + (incremento*interpolatedTime));
				matrix.setValues(values);
				iView.setImageMatrix(matrix);
			}
		}

		/**
		 * Called only for taps in a one-finger gesture; passing null turns tap callbacks off.
		 */
		public void setAtlGaleriaGestureListenerOnClick(AtlGaleriaGestureListenerOnClick atlGaleriaGestureListenerOnClick) {
			this.atlGaleriaGestureListenerOnClick = atlGaleriaGestureListenerOnClick;
		}

	}
