package com.king.cloud.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.View;

import com.king.cloud.FloatWindow;
import com.king.cloud.constants.AppUtils;
import com.king.cloud.constants.StringConstants;
import com.king.cloud.net.AppRecord;

/**
 * View that renders one of two bitmaps curling away from the top right corner.
 * 
 */
public class PageCurlView extends View {	
	int[] backColors;
	/**
	 * Width of screen in pixels
	 */
	private int screenWidth=0;
	/**
	 * Height of screen in pixels
	 */
	private int screenHeight=0;
	/**
	 * Front and back bitmaps of current page
	 */
	Bitmap frontBitmap=null, backBitmap=null;
	/**
	 * Startpoint of fold (left side)
	 */
	PointF startPoint = new PointF();
	/**
	 * Endpoint of fold (right side)
	 */
	PointF dragPoint = new PointF();
	/**
	 * Intersection point on the far side of the fold
	 */
	PointF endPoint = new PointF();
	/**
	 * Coordinates of the corner the page curls from
	 */
	private int cornerX=0, cornerY=0;
	/**
	 * Control points for drawing lines
	 */
	PointF control1 = new PointF();
	PointF control2 = new PointF();
	PointF control3 = new PointF();
	/**
	 * Start and end points for drawing lines. Mid1-2 is center of fold.
	 */
	PointF mid1 = new PointF();
	PointF cornerPoint = new PointF();
	PointF mid2 = new PointF();
	/**
	 * Midpoints between drag point and corner
	 */
	float midX, midY;
	/**
	 * Unused 3x3 matrix values
	 */
	float[] colorMatrixValues = new float[] {
			0,0,0,
			0,0,0,
			0,0,1
		};
	/**
	 * Shadow length, computed from the screen dimensions in the constructor.
	 */
	float diagonal;
	/**
	 * Fold width. Used as parameter for drawing shadows
	 */
	float foldWidth;
	/**
	 * Angle of fold in degrees, for drawing shadows.
	 */
	float angle;
	/**
	 * True if the fold comes from a corner whose shadow is drawn on the right side
	 */
	boolean isLeftCorner;
	/**
	 * Drawables for fold shadows
	 */
	GradientDrawable
	backShadowRight, backShadowLeft,
	frontShadowRight, frontShadowLeft,
	foldShadowRight, foldShadowLeft, foldShadowTop, foldShadowBottom;
	/**
	 * Rectangle the bitmaps are drawn into
	 */
	Rect bounds = null;
	/**
	 * Context used to reach the float window
	 */
	private Context appContext;
	/**
	 * Colors used for drawing shadows
	 */
	int [] foldColors;
	/**
	 * Controls the animation thread
	 */
	private AnimationThread animator = null;
	/**
	 * Simple flags and counters
	 */
	private int bitmapWidth,bitmapHeight,frontSide=0;
	/**
	 * Milliseconds the animation thread sleeps after each step: 20 while curling, 3000 after a
	 * page turn.
	 */
	int frameDelay = 20;
	/**
	 * Paints for various drawing stuff
	 */
	Paint shadowPaint, fillPaint;
	/**
	 * Color filter built from a dimming color matrix
	 */
	ColorMatrixColorFilter colorFilter;
	/**
	 * Unused matrix
	 */
	Matrix matrix;
	private Paint bitmapPaint;
	private Path frontPath, backPath;
	private Bitmap pageBitmap;
	private Canvas pageCanvas;
	
	public PageCurlView(Context context, AppRecord config) {
		super(context);
		appContext = context;

		// The front image goes through the cache while the back is decoded afresh; frontBitmap
		// must decode, as its size is read right away.
		frontBitmap=BitmapCache.getBitmap(context, AppUtils.getFile(context, StringConstants.frontImageKey, config.minVersion).getAbsolutePath());
		backBitmap=BitmapCache.decodeFile(context, AppUtils.getFile(context, StringConstants.backImageKey, config.minVersion).getAbsolutePath());
		bitmapWidth = frontBitmap.getWidth();
		bitmapHeight = frontBitmap.getHeight();
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		diagonal = (float)Math.hypot(screenWidth, screenHeight);
		
		// A bitmap that fits the screen is drawn at its own size; otherwise the drawing area
		// becomes the whole screen in both dimensions. The curl always starts at the top right
		// corner.
		if(bitmapWidth <= screenWidth && bitmapHeight <= screenHeight){
			bounds = new Rect(0, 0, bitmapWidth, bitmapHeight);
			cornerX = bitmapWidth;
			cornerY = 0;
			dragPoint.x=bitmapWidth;
			dragPoint.y=0;
			
		} else if(bitmapWidth > screenWidth || bitmapHeight > screenHeight) {
			bitmapWidth = screenWidth;
			bitmapHeight = screenHeight;
			bounds = new Rect(0, 0, screenWidth, screenHeight);
			cornerX = bitmapWidth;
			cornerY = 0;
			dragPoint.x=bitmapWidth;
			dragPoint.y=0;
		}
		
		animator = new AnimationThread(this);
		frontPath = new Path();
		backPath = new Path();
		initShadows();
		// The page is composed off screen at the drawing size, which onMeasure also reports.
		pageBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		pageCanvas = new Canvas(pageBitmap);

		bitmapPaint = new Paint(Paint.DITHER_FLAG);
		shadowPaint = new Paint();
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		ColorMatrix filter = new ColorMatrix();
		// Each color channel becomes 0.55 times itself plus 80, and alpha is scaled by 0.2: white
		// 255 gives about 220, black gives 80.
		filter.set(new float[] {
				0.55f,0,0,0,80,
				0,0.55f,0,0,80,
				0,0,0.55f,0,80,
				0,0,0,0.2f,0
			});
			colorFilter = new ColorMatrixColorFilter(filter);
			
			matrix = new Matrix();
			
		// The animation thread starts in the constructor and calls advance off the UI thread.
		animator.setRunning(true);
		animator.start();

	}
	
	/**
	 * Determines if side to the left/right of the fold is being displayed
	 * @param x X coordinate of fold
	 * @param y Y coordinate
	 */
	private void updateCornerSide(float x, float y) {
		boolean leftside;
		// isLeftCorner depends on the corner only: true for bottom left (0, bitmapHeight) or top
		// right (bitmapWidth, 0).
		if ((cornerX==0 && cornerY==bitmapHeight) ||
				(cornerX==bitmapWidth && cornerY==0)) {
			leftside=true;
		} else {
			leftside=false;
		}
		isLeftCorner=leftside;
	}
	
	/**
	 * Draws the back bitmap and a shadow along the fold.
	 * @param canvas Canvas to draw on
	 * @param backBitmap Back of fold
	 */
	private void drawFoldShadow(Canvas canvas, Bitmap backBitmap) {
		// Build path of back of page		
		backPath.reset();
		backPath.moveTo(startPoint.x, startPoint.y);
		backPath.lineTo(mid1.x, mid1.y);
		backPath.lineTo(mid2.x, mid2.y);
		backPath.lineTo(cornerPoint.x, cornerPoint.y);
		backPath.lineTo(cornerX, cornerY);
		backPath.close();
		// Pick shadow gradient and its horizontal extent
		int left, right;
		// Fold angle in degrees from the control points; the shadow strip is rotated by it about
		// startPoint.
		angle = (float)Math.toDegrees(Math.atan2((control1.x-cornerX),(control3.y-cornerY)));
		GradientDrawable backShadow = backShadowLeft;
		// The shadow strip is a quarter of the fold width wide, right of startPoint in the left
		// corner case, else left of it.
		if (isLeftCorner) {
			//right side
			left=(int)(startPoint.x);
			right=(int)(startPoint.x+foldWidth/4);
			backShadow = backShadowRight;
		} else {
			//left side
			left=(int)(startPoint.x-foldWidth/4);
			right=(int)startPoint.x;
		}
		
		// Rotate by angle calculated above
		canvas.save();		
		canvas.clipPath(backPath);
		canvas.drawBitmap(backBitmap, null, bounds, null);
		canvas.rotate(angle,startPoint.x,startPoint.y);
		
		backShadow.setBounds(left, (int)startPoint.y,
				right,
				(int)(startPoint.y+diagonal));			
		backShadow.draw(canvas);
		
		canvas.restore();
	}
	
	/**
	 * @param canvas Canvas to draw on
	 * @param frontBitmap Bitmap of front of page
	 * @param path Path for page
	 */
	private void drawFrontPage(Canvas canvas, Bitmap frontBitmap, Path path) {
		frontPath.reset();
		frontPath.moveTo(startPoint.x, startPoint.y);
		frontPath.quadTo(control1.x, control1.y, control2.x, control2.y);
		frontPath.lineTo(dragPoint.x, dragPoint.y);
		frontPath.lineTo(endPoint.x, endPoint.y);
		frontPath.quadTo(control3.x, control3.y, cornerPoint.x, cornerPoint.y);
		frontPath.lineTo(cornerX, cornerY);
		frontPath.close();		
		
		canvas.save();		
		canvas.drawBitmap(frontBitmap, null, bounds, null);
		canvas.restore();
	}

	/**
	 * Calculates points for drawing page
	 */
	private void calcPoints() {
		// Calculate midpoints
		midX=(dragPoint.x+cornerX)/2;
		// Example: corner (480, 0) and drag point (400, 20) give midpoint (440, 10).
		midY=(dragPoint.y+cornerY)/2;
		// Calculate control points
		control1.x=midX - (cornerY-midY)*(cornerY-midY)/(cornerX-midX);
		// In the example control1.x is 440 - 10²/40 = 437.5, on the corner's row.
		control1.y=cornerY;
		control3.x=cornerX;
		// In the example control3.y is 10 - 40²/(-10) = 170, on the corner's column.
		control3.y=midY - (cornerX-midX)*(cornerX-midX)/(cornerY-midY);			
		// startPoint lies half the control-to-corner distance beyond control1: 437.5 - 42.5/2 =
		// 416.25.
		startPoint.x=control1.x-(cornerX-control1.x)/2;
		startPoint.y=cornerY;	
		
		cornerPoint.x=cornerX;
		// Likewise 170 - (0 - 170)/2 = 255.
		cornerPoint.y=control3.y-(cornerY-control3.y)/2;
				
		// In the example hypot(-80, 20) is about 82.5.
		foldWidth = (float)Math.hypot(dragPoint.x-cornerX , dragPoint.y-cornerY);
		
		// Calculate intermediate variables
		control2 = intersection(dragPoint,control1,startPoint,cornerPoint);
		endPoint = intersection(dragPoint,control3,startPoint,cornerPoint);
		// mid1 and mid2 are the points at t=0.5 on the two quadratic curves, (start + 2·control +
		// end)/4.
		mid1.x=(startPoint.x+2*control1.x+control2.x)/4;
		mid1.y=(2*control1.y+startPoint.y+control2.y)/4;
		mid2.x=(cornerPoint.x+2*control3.x+endPoint.x)/4;
		mid2.y=(2*control3.y+cornerPoint.y+endPoint.y)/4;	

	}	
	
	/**
	 * Initializes shadow gradient drawables for drawing folds.
	 */
	private void initShadows() {
		// Front colors, used for shadow on left and right side of left page 
		int [] frontColorsLeft = new int[2];
		// Each gradient runs from a shaded color to fully transparent; Left and Right, or Top and
		// Bottom, variants run in opposite directions.
		frontColorsLeft[1] = 0xb0333333;
		frontColorsLeft[0] = 0x00333333;
		frontShadowLeft = new GradientDrawable(Orientation.RIGHT_LEFT, frontColorsLeft);
		frontShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		frontShadowRight = new GradientDrawable(Orientation.LEFT_RIGHT, frontColorsLeft);
		frontShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		// Back colors, used for shadow on left and right side
		backColors = new int[2];
		backColors[1] = 0x00111111;
		backColors[0] = 0xff111111;
		backShadowLeft = new GradientDrawable(Orientation.RIGHT_LEFT, backColors);
		backShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		backShadowRight = new GradientDrawable(Orientation.LEFT_RIGHT, backColors);
		backShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		// Fold shadows
		foldColors = new int[2];
		foldColors[0] = 0x80111111;
		foldColors[1] = 0x00111111;
		foldShadowLeft = new GradientDrawable(Orientation.LEFT_RIGHT, foldColors);
		foldShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		foldShadowRight = new GradientDrawable(Orientation.RIGHT_LEFT, foldColors);
		foldShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		foldShadowTop = new GradientDrawable(Orientation.TOP_BOTTOM, foldColors);
		foldShadowTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		foldShadowBottom = new GradientDrawable(Orientation.BOTTOM_TOP, foldColors);
		foldShadowBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}
	
	/**
	 * Calculates intersection of the two lines y=m1*x+b1 and y=m2*x+b2
	 * @param p1 Point for line 1
	 * @param p2 Point for line 1
	 * @param p3 Point for line 2
	 * @param p4 Point for line 2
	 * @return Point containing x/y values for intersection
	 */
	public PointF intersection(PointF p1, PointF p2, PointF p3, PointF p4) {		
		PointF px = new PointF();
		float m1 = (p2.y-p1.y)/(p2.x-p1.x);
		float b1 = (p1.x*p2.y-p2.x*p1.y)/(p1.x-p2.x);
		float m2 = (p4.y-p3.y)/(p4.x-p3.x);
		px.x = ((p3.x*p4.y-p4.x*p3.y)/(p3.x-p4.x)-b1)/(m1-m2);
		px.y = m1*px.x+b1;
		return px;
	}
	
	/**
	 * Draws the pages
	 */
	public void drawPages() {
		// frontSide 0 curls the front image over the back one; 1 swaps them.
		if (frontSide==0) {
			drawFrontPage(pageCanvas, frontBitmap, frontPath);
			drawFoldShadow(pageCanvas, backBitmap);
		} else {
			drawFrontPage(pageCanvas, backBitmap, frontPath);
			drawFoldShadow(pageCanvas, frontBitmap);
		}
	}
	
	/**
	 * Advances time to the next frame
	 */
	public synchronized void advance() {
		// Each frame moves the drag point 10 px left and 2 px down until it passes minus half the
		// width: for width 480 that is 72 frames, ending 144 px down. Then it resets to the
		// corner, pauses 3000 ms and swaps sides.
		if (dragPoint.x > -(bitmapWidth/2)) {
			frameDelay=20;
			dragPoint.x-=10;
			dragPoint.y+=2;
		} else {
			dragPoint.x=bitmapWidth;
			dragPoint.y=(float) 0;
			if (frontSide == 0){
				frameDelay=3000;
				frontSide=1;
				} else {
					frameDelay=3000;
					frontSide=0;
				}					
		}
		updateCornerSide(dragPoint.x, dragPoint.y);		
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		canvas.drawColor(0xe0000000);
		// The reused page bitmap is cleared to gray every frame before the page is redrawn.
		pageCanvas.drawColor(0xffaaaaaa);
		synchronized (this) {
			calcPoints();
			drawPages();
		}

	// When the float window covers the whole screen the page is centered by the page's drawing
	// size, so 480x800 on 1080x1920 lands at (300, 560); otherwise it is drawn at the origin.
	if (FloatWindow.getInstance(appContext).getLayoutParams() == null) {
		canvas.drawBitmap(pageBitmap, 0, 0, bitmapPaint);
	} else if (FloatWindow.getInstance(appContext).getLayoutParams().width >= screenWidth && FloatWindow.getInstance(appContext).getLayoutParams().height >= screenHeight) {
		canvas.drawBitmap(pageBitmap, (screenWidth / 2) - (bitmapWidth / 2), (screenHeight / 2) - (bitmapHeight / 2), bitmapPaint);
	} else if (FloatWindow.getInstance(appContext).getLayoutParams().width < screenWidth && FloatWindow.getInstance(appContext).getLayoutParams().height < screenHeight) {
		canvas.drawBitmap(pageBitmap, 0, 0, bitmapPaint);
	} else {
		canvas.drawBitmap(pageBitmap, 0, 0, bitmapPaint);
	}
	
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Always the drawing size from the constructor, whatever the parent offers.
		setMeasuredDimension(bitmapWidth, bitmapHeight);
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (animator == null) {
			animator = new AnimationThread(this);
			animator.setRunning(true);
			animator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		animator.setRunning(false);
		animator = null;
		super.onDetachedFromWindow();
	}
	
}
