/*
 * Text view that draws its text one character at a time with its own paint. It starts a new line
 * when the next character would pass a fixed width, or on a newline character. The constructor
 * sets the paint size and colour and the usable width from attributes and dimension resources, and
 * onDraw uses them on every draw.
 */
package com.dranotor.faceplay.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dranotor.faceplay.R;

public class TTextView extends TextView{

	private Paint paint1;
	private String text;
	private float textSize;
	private int textColor;
	private float paddingLeft;
	private float paddingRight;
	private float marginLeft;
	private float marginRight;
	private final String namespace = "http://www.faceplay.example/";
	private float textShowWidth;
	
	public TTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint1 = new Paint();
		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
				"text");
		textSize = attrs.getAttributeIntValue(namespace,
				"textSize", 15);
		textColor = attrs.getAttributeIntValue(namespace,
				"textColor", 0xFFFFFFFF);
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft",
				0);
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight",
				0);
		marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft",
				0);
		marginRight = attrs.getAttributeIntValue(namespace, "marginRight",
				0);
		
		//update text size
		float dptextsize = context.getResources().getDimension(R.dimen.activity_finish_zhipin_text_size);
		// The dimension resource replaces any textSize attribute, and the int cast drops the
		// fraction, so 22.7 px becomes 22.
		textSize = (int) dptextsize;
		
		//update text padding left and right
		paddingLeft = 2;
		paddingRight = 2;
		
		paint1.setTextSize(textSize);
		paint1.setColor(textColor);
		paint1.setAntiAlias(true);
		textShowWidth = context.getResources().getDimension(R.dimen.activity_finish_zhipin_text_ww) 
				- paddingLeft - paddingRight - marginLeft - marginRight;
	}
	
	public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 gives
        // 22.5 + 0.5 = 23 px.
        return (int) (dpValue * scale + 0.5f);
    }
	
	/**
	 * Does not call super, so TextView's own rendering is skipped. Each line's baseline sits at
	 * textSize times its 1-based line number.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		text = getText().toString();
		if (text != null) {
			int count = 0;
			float topPadding = textSize;
			char[] textCharArray = text.toCharArray();
			float drawedWidth = 0;
			for (int i = 0; i<textCharArray.length; i++) {
				float charWidth = paint1.measureText(textCharArray, i, 1);				
			
				
				if (textCharArray[i] != '\n') {
					// Wraps when the remaining width is smaller than this character: with 100 px
					// usable, 95 already drawn and a 10 px character, 5 < 10 starts a new line.
					if((textShowWidth - drawedWidth) < charWidth) {
						count += 1;
						drawedWidth = 0;
					}
					canvas.drawText(textCharArray, i, 1,
							paddingLeft + drawedWidth, topPadding*(count + 1), paint1);
					drawedWidth += charWidth;
				} else {
					count += 1;
					drawedWidth =  0;
				}
			}
		}
	}
}
