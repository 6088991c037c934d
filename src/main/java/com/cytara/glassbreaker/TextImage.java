/*
 * Renders a string as white anti-aliased text on an ARGB bitmap and returns its pixels as an
 * ImageInfo. With lineBreak equal to 1, breakText cuts the text at the given width and
 * lineBreakMode shapes one or two lines; otherwise one line is sized from its bounds.
 */
package com.cytara.glassbreaker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

public class TextImage {

	public static ImageInfo createImage( String text, int textSize, String fontName, int lineBreak, int lineBreakMode, int width, int height ) {
		Paint paint = new Paint();
		paint.setTextSize( textSize );
		paint.setColor( Color.WHITE  );
		paint.setAntiAlias( true );
		paint.setTypeface( Typeface.DEFAULT );
		Rect bounds = new Rect();
		ArrayList<String> texts = new ArrayList<String>();
		
		Bitmap textBitmap;
		
		// Line breaking enabled
		if( lineBreak == 1 ) {
			int textLength = text.length();
			
			// Count of leading characters whose measured width fits within width.
			int fitCount = paint.breakText(text, true, width, null );

			if( textLength > fitCount ) {
				switch( lineBreakMode ){
				case 0: // Wrap
				case 1: // Wrap
					texts.add(text.substring(0, fitCount) );
					texts.add(text.substring(fitCount) );
					break;
				case 2: // Clip
					texts.add(text.substring(0, fitCount) );
					break;
				// Head drops the first character and puts "..." in front; Tail and Middle both
				// keep fitCount-1 characters and append "...".
				case 3: // Head
					texts.add("..." + text.substring(1, fitCount) );
					break;
				case 4: // Tail
				case 5: // Middle
					texts.add(text.substring(0, fitCount-1) + "..." );
					break;
				default:
					texts.add( text );
					break;
				}
			}
			else {
				texts.add( text );
			}
			
			int textWidth = 0, textHeight = 0;
			for( String s : texts ) {
				paint.getTextBounds(s, 0, s.length(), bounds );
				textHeight += bounds.height() + 4;
				
				if( bounds.width() > textWidth  ) {
					textWidth = bounds.width(); 
					if( textWidth > width )
						textWidth = width;
				}
			}
		
			// The widest line is capped at width, each line adds a 4-pixel gap, and 4 pixels of
			// horizontal margin are added.
			textBitmap = Bitmap.createBitmap( textWidth+4, textHeight, Bitmap.Config.ARGB_8888 );
		
		}
		else {
			texts.add( text );
			paint.getTextBounds(text, 0, text.length(), bounds );
			textBitmap = Bitmap.createBitmap( bounds.width()+4, textSize+4, Bitmap.Config.ARGB_8888 );
		}
	
		Canvas canvas = new Canvas(textBitmap);

		int y = 0;
		for( String s : texts ) {
			paint.getTextBounds(s, 0, s.length(), bounds );
			// bounds.top is negative, so y - bounds.top puts glyph tops at y; a line with top -20
			// and height 26 gets baseline 20, and the next line starts at 30.
			canvas.drawText( s, 2, y - bounds.top, paint);
			y += bounds.height() + 4;
		}
		
		int imgWidth = textBitmap.getWidth();
		int imgHeight = textBitmap.getHeight();
		int pBuffer[] = new int[ imgWidth * imgHeight ];
		textBitmap.getPixels( pBuffer, 0, imgWidth, 0, 0, imgWidth, imgHeight );
		
		return new ImageInfo( imgWidth, imgHeight, pBuffer );
	}
	
}
