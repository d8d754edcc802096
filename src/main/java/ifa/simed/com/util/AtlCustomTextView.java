/*
 * Draws a text view's text itself, filling it with a vertical two-colour gradient and an optional
 * drop shadow beneath it. The typeface can be loaded from an assets path. Both constructors set
 * default colours and shadow settings and size the view to one and a half times the text size. The
 * attribute constructor then lets `init` replace those defaults with styled XML attributes.
 * `onDraw` reads the fields on every pass, drawing the shadow first and the gradient text over it
 * at baseline `HEIGHT`.
 */
package ifa.simed.com.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ifa.simed.com.R;

public class AtlCustomTextView extends TextView {

	Typeface typeface;
	Context context;

	boolean shadow;
	int shadow_color;
	int textColorFrom;
	int textColorTo;
	int shadow_length;
	int shadow_radius;
	float textSize;
	/**
	 * `HEIGHT` is the baseline y used by both `drawText` calls, and `TOTAL_HEIGHT` adds half a
	 * text size below it. For example, 40 px text gives a baseline at 40 and a view height of 60.
	 */
	float HEIGHT;
	float TOTAL_HEIGHT;

	public AtlCustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		shadow = true;
		shadow_color = Color.parseColor("#ddcccccc");
		textColorFrom = Color.parseColor("#ffcccccc");
		textColorTo = Color.parseColor("#ffff0000");
		shadow_length = 1;
		shadow_radius = 1;
		textSize = getTextSize();
		HEIGHT = textSize;
		TOTAL_HEIGHT = textSize + (textSize /2);
		setHeight((int) TOTAL_HEIGHT);
		// `init` runs after the defaults are set, so attribute values override them.
		init(attrs);
	}
	
	public AtlCustomTextView(Context context) {
		super(context);
		this.context = context;
		shadow = true;
		shadow_color = Color.parseColor("#ddcccccc");
		textColorFrom = Color.parseColor("#ffcccccc");
		textColorTo = Color.parseColor("#ffff0000");
		shadow_length = 1;
		shadow_radius = 1;
		textSize = getTextSize();
		HEIGHT = textSize;
		TOTAL_HEIGHT = textSize + (textSize /2);
		setHeight((int) TOTAL_HEIGHT);
	}
	
	private void init(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ifa_simed_com_util_AtlCustomTextView);

		String c_from = typedArray.getString(R.styleable.ifa_simed_com_util_AtlCustomTextView_textColorFrom);
		String c_to = typedArray.getString(R.styleable.ifa_simed_com_util_AtlCustomTextView_textColorTo);
		boolean shadowEnabled = typedArray.getBoolean(R.styleable.ifa_simed_com_util_AtlCustomTextView_shadow, false);
		String c_shadow = typedArray.getString(R.styleable.ifa_simed_com_util_AtlCustomTextView_shadowColor);
		int l_shadow = typedArray.getInt(R.styleable.ifa_simed_com_util_AtlCustomTextView_shadowLength, 0);
		int r_shadow = typedArray.getInt(R.styleable.ifa_simed_com_util_AtlCustomTextView_shadowRadius, 0);
		String font = typedArray.getString(R.styleable.ifa_simed_com_util_AtlCustomTextView_assetsFont);

		// Colours arrive as strings and are converted with `Color.parseColor`.
		textColorFrom = Color.parseColor(c_from);
		textColorTo = Color.parseColor(c_to);
		shadow = shadowEnabled;
		shadow_color = Color.parseColor(c_shadow);
		shadow_length = l_shadow;
		shadow_radius = r_shadow;
		// The height is recomputed with the same rule the constructors use.
		textSize = getTextSize();
		HEIGHT = textSize;
		TOTAL_HEIGHT = textSize + (textSize /2);
		setHeight((int) TOTAL_HEIGHT);
		// A missing or blank font path leaves `typeface` null, so the paints fall back to their
		// default typeface.
		if (font!= null && !font.trim().equals("")) {
			typeface = Typeface.createFromAsset(context.getAssets(), font);
		}
		
		// Every attribute is read before this point; the typed array must not be used after it is
		// recycled.
		typedArray.recycle();
	}
	
	public int getTextColorFrom() {
		return textColorFrom;
	}

	/**
	 * The setters only store values; `onDraw` picks them up the next time it runs.
	 */
	public void setTextColorFrom(int textColorFrom) {
		this.textColorFrom = textColorFrom;
	}

	public int getTextColorTo() {
		return textColorTo;
	}

	public void setTextColorTo(int textColorTo) {
		this.textColorTo = textColorTo;
	}

	public boolean isShadow() {
		return shadow;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}
	
	@Override
	public int getShadowColor() {
		return shadow_color;
	}
	
	public void setShadowColor(int shadowColor) {
		this.shadow_color = shadowColor;
	}

	public int getShadowLength() {
		return shadow_length;
	}

	public void setShadowLength(int shadowLength) {
		this.shadow_length = shadowLength;
	}

	@Override
	public float getShadowRadius() {
		return shadow_radius;
	}

	public void setShadowRadius(int shadowRadius) {
		this.shadow_radius = shadowRadius;
	}

	@Override
	public Typeface getTypeface() {
		return typeface;
	}

	/**
	 * The typeface is stored here and not passed to `super`, so only this class's `onDraw` paints
	 * use it.
	 */
	@Override
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// The shadow pass comes first so the gradient text covers it. `setShadowLayer` offsets the
		// blurred copy right and down by `shadow_length`.
		if (shadow){
			Paint paint_shadow = new Paint(Paint.FILTER_BITMAP_FLAG);
			paint_shadow.setAntiAlias(true);
			paint_shadow.setTextSize(textSize);
			paint_shadow.setColor(shadow_color);
			paint_shadow.setShadowLayer(shadow_radius, shadow_length, shadow_length, shadow_color);
			paint_shadow.setTypeface(typeface);
			canvas.drawText(getText().toString(), 0, HEIGHT, paint_shadow);
		}
		
		Paint paint_text = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint_text.setAntiAlias(true);
		paint_text.setTextSize(textSize);
		// The gradient runs vertically from y = `textSize` / 4 to the baseline. With 40 px text it
		// spans 10 to 40, and `MIRROR` reflects the colours beyond that range.
		paint_text.setShader(new LinearGradient(0, textSize / 4, 0, HEIGHT, textColorFrom, textColorTo, Shader.TileMode.MIRROR));
		paint_text.setTypeface(typeface);
		
		// Text starts at x = 0.
		canvas.drawText(getText().toString(), 0, HEIGHT, paint_text);
	}

}
