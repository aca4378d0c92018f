/* Stand-in for the customised cn.limc.androidcharts chart library (a modified fork that no
 * registry holds; outside code that can't be had here): a bar ("stick") chart View.
 *
 * Drawing, from top to bottom: room for the touch indicator bitmap, the plot (sticks rising from
 * minValue to each stick's high, scaled to maxValue; grid lines, axes and border as enabled), the
 * X axis titles (the dates of longitudeNum + 1 evenly spread sticks, so the first and the last
 * with longitudeNum 1), and a band with the X bitmap (stretched across, at most one text line
 * high) and the description text. The axis margins are pixels added to (or, when negative, taken
 * from) those reserved bands, clamped to the view.
 *
 * Colours: when stickFillColors has at least as many colours as there are distinct stick heights
 * above minValue, each height gets its own colour by rank, tallest first (the sleep charts pick
 * their palette from the phases present this way); otherwise the colours form a vertical
 * gradient over the plot, top to bottom; with no colours, stickFillColor fills the sticks.
 *
 * Touch: a down or move selects the stick under the finger; it is marked with a vertical line in
 * coordinateLineColor and the coordinate bitmap above its top. Each touch is passed to the
 * ITouchCallback with isMoved true for moves. */
package cn.limc.androidcharts.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.limc.androidcharts.entity.StickEntity;

public class StickChart extends View {

	private float stickWidthRate = 0.8f;
	private int axisXColor = Color.LTGRAY;
	private int axisYColor = Color.LTGRAY;
	private int latitudeColor = Color.GRAY;
	private int longitudeColor = Color.GRAY;
	private int borderColor = Color.LTGRAY;
	private int longitudeFontColor = Color.WHITE;
	private int latitudeFontColor = Color.WHITE;
	private int stickFillColor = Color.BLUE;
	private int[] stickFillColors;
	private float axisMarginTop = 5f;
	private float axisMarginRight = 5f;
	private float axisMarginBottom = 0f;
	private ITouchCallback iTouchCallback;
	private int maxSticksNum;
	private int latitudeNum = 4;
	private int longitudeNum = 3;
	private double maxValue = 100;
	private double minValue = 0;
	private boolean displayAxisXTitle = true;
	private boolean displayAxisYTitle = true;
	private boolean displayLatitude = true;
	private boolean displayLongitude = true;
	private boolean displayBorder = true;
	private boolean displayCrossXOnTouch = false;
	private boolean displayCrossYOnTouch = false;
	private Bitmap xDrawableBitmap;
	private Bitmap coordinateBitMap;
	private String xDesc;
	private int coordinateLineColor = Color.TRANSPARENT;
	private List<StickEntity> stickData = new ArrayList<StickEntity>();

	/** Index into the visible sticks of the touched stick, or -1. */
	private int selectedIndex = -1;
	private float touchX = -1;
	private float touchY = -1;

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/** Plot bounds of the last layout, in view pixels. */
	private final RectF plot = new RectF();

	public StickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f,
				getResources().getDisplayMetrics()));
		linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
		fillPaint.setStyle(Paint.Style.FILL);
	}

	// ------------------------------------------------------------------ drawing

	private float dp(float v) {
		return v * getResources().getDisplayMetrics().density;
	}

	private float textHeight() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	private List<StickEntity> visibleSticks() {
		List<StickEntity> data = stickData;
		if (data == null || data.isEmpty()) {
			return Collections.emptyList();
		}
		int n = slotCount();
		int start = Math.max(0, data.size() - n);
		return data.subList(start, data.size());
	}

	private int slotCount() {
		int size = stickData == null ? 0 : stickData.size();
		return maxSticksNum > 0 ? maxSticksNum : Math.max(size, 1);
	}

	private String formatValue(double v) {
		if (v == Math.rint(v)) {
			return String.valueOf((long) v);
		}
		return String.format("%.1f", v);
	}

	/** Works out the plot rectangle and the bands around it for the current size. */
	private void layoutPlot(int w, int h) {
		float th = textHeight();
		float left = 0;
		if (displayAxisYTitle) {
			float widest = 0;
			int lines = Math.max(latitudeNum, 1);
			for (int i = 0; i <= lines; i++) {
				double v = minValue + (maxValue - minValue) * i / lines;
				widest = Math.max(widest, textPaint.measureText(formatValue(v)));
			}
			left = widest + dp(4);
		}
		float topReserve = coordinateBitMap != null ? coordinateBitMap.getHeight() : 0;
		float bottomReserve = xTitleBand(th) + descBand(w, th);

		float top = clamp(topReserve + axisMarginTop, 0, h);
		float bottom = clamp(h - bottomReserve - axisMarginBottom, top, h);
		float right = clamp(w - axisMarginRight, left, w);
		plot.set(Math.min(left, right), top, right, bottom);
	}

	private float xTitleBand(float th) {
		return displayAxisXTitle ? th + dp(4) : 0;
	}

	private float bitmapBand(int w) {
		if (xDrawableBitmap == null || xDrawableBitmap.getWidth() <= 0) {
			return 0;
		}
		return Math.min(xDrawableBitmap.getHeight() * (w / (float) xDrawableBitmap.getWidth()),
				textHeight() + dp(4));
	}

	private float descBand(int w, float th) {
		float band = bitmapBand(w);
		if (xDesc != null && xDesc.length() > 0) {
			band = Math.max(band, th + dp(4));
		}
		return band;
	}

	private static float clamp(float v, float lo, float hi) {
		return v < lo ? lo : (v > hi ? hi : v);
	}

	private float valueToY(double v) {
		double range = maxValue - minValue;
		if (range <= 0) {
			return plot.bottom;
		}
		double c = v < minValue ? minValue : (v > maxValue ? maxValue : v);
		return (float) (plot.bottom - (c - minValue) / range * plot.height());
	}

	private float slotWidth() {
		return plot.width() / slotCount();
	}

	private float stickCenterX(int index) {
		float slot = slotWidth();
		return plot.left + slot * index + slot / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		layoutPlot(w, h);
		List<StickEntity> sticks = visibleSticks();

		if (displayBorder) {
			linePaint.setColor(borderColor);
			linePaint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(0.5f, 0.5f, w - 0.5f, h - 0.5f, linePaint);
		}
		drawGrid(canvas, sticks);
		drawSticks(canvas, sticks);
		drawAxes(canvas);
		drawXTitles(canvas, sticks);
		drawDescBand(canvas, w, h);
		drawSelection(canvas, sticks);
	}

	private void drawGrid(Canvas canvas, List<StickEntity> sticks) {
		int lines = Math.max(latitudeNum, 1);
		float step = plot.height() / lines;
		if (displayLatitude) {
			linePaint.setColor(latitudeColor);
			for (int i = 1; i <= lines; i++) {
				float y = plot.bottom - step * i;
				canvas.drawLine(plot.left, y, plot.right, y, linePaint);
			}
		}
		if (displayAxisYTitle) {
			textPaint.setColor(latitudeFontColor);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			for (int i = 0; i <= lines; i++) {
				double v = minValue + (maxValue - minValue) * i / lines;
				float y = plot.bottom - step * i;
				float baseline = clamp(y - (fm.ascent + fm.descent) / 2f, -fm.ascent,
						getHeight() - fm.descent);
				canvas.drawText(formatValue(v), plot.left - dp(2), baseline, textPaint);
			}
		}
		if (displayLongitude && !sticks.isEmpty()) {
			linePaint.setColor(longitudeColor);
			for (int index : titledIndexes(sticks.size())) {
				float x = stickCenterX(index);
				canvas.drawLine(x, plot.top, x, plot.bottom, linePaint);
			}
		}
	}

	/** The stick indexes that get an X title (and a longitude line). */
	private List<Integer> titledIndexes(int count) {
		List<Integer> out = new ArrayList<Integer>();
		if (count <= 0) {
			return out;
		}
		int parts = Math.max(longitudeNum, 1);
		for (int k = 0; k <= parts; k++) {
			int index = Math.round(k * (count - 1) / (float) parts);
			if (!out.contains(index)) {
				out.add(index);
			}
		}
		return out;
	}

	private void drawSticks(Canvas canvas, List<StickEntity> sticks) {
		if (sticks.isEmpty() || maxValue <= minValue) {
			return;
		}
		float slot = slotWidth();
		float rate = clamp(stickWidthRate, 0f, 1f);
		float stickWidth = Math.max(1f, slot * rate);

		List<Double> levels = new ArrayList<Double>();
		for (StickEntity s : sticks) {
			double high = s.getHigh();
			if (high > minValue && !levels.contains(high)) {
				levels.add(high);
			}
		}
		Collections.sort(levels, Collections.<Double> reverseOrder());

		int[] colors = stickFillColors;
		boolean byRank = colors != null && colors.length > 0 && levels.size() <= colors.length;
		Shader gradient = null;
		if (!byRank && colors != null && colors.length > 1) {
			gradient = new LinearGradient(0, plot.top, 0, plot.bottom, colors, null,
					Shader.TileMode.CLAMP);
		}

		for (int i = 0; i < sticks.size(); i++) {
			double high = sticks.get(i).getHigh();
			if (high <= minValue) {
				continue;
			}
			float top = valueToY(high);
			if (top >= plot.bottom) {
				continue;
			}
			float left = plot.left + slot * i + (slot - stickWidth) / 2f;
			fillPaint.setShader(null);
			if (byRank) {
				fillPaint.setColor(colors[levels.indexOf(high)]);
			} else if (gradient != null) {
				fillPaint.setColor(Color.BLACK);
				fillPaint.setShader(gradient);
			} else if (colors != null && colors.length == 1) {
				fillPaint.setColor(colors[0]);
			} else {
				fillPaint.setColor(stickFillColor);
			}
			canvas.drawRect(left, top, left + stickWidth, plot.bottom, fillPaint);
		}
		fillPaint.setShader(null);
	}

	private void drawAxes(Canvas canvas) {
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(axisXColor);
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, linePaint);
		linePaint.setColor(axisYColor);
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, linePaint);
	}

	private void drawXTitles(Canvas canvas, List<StickEntity> sticks) {
		if (!displayAxisXTitle || sticks.isEmpty()) {
			return;
		}
		textPaint.setColor(longitudeFontColor);
		textPaint.setTextAlign(Paint.Align.LEFT);
		float baseline = plot.bottom + dp(2) - textPaint.getFontMetrics().ascent;
		for (int index : titledIndexes(sticks.size())) {
			String label = sticks.get(index).getDate();
			if (label == null) {
				continue;
			}
			float tw = textPaint.measureText(label);
			float x = clamp(stickCenterX(index) - tw / 2f, 0, Math.max(0, getWidth() - tw));
			canvas.drawText(label, x, baseline, textPaint);
		}
	}

	private void drawDescBand(Canvas canvas, int w, int h) {
		float th = textHeight();
		float band = descBand(w, th);
		if (band <= 0) {
			return;
		}
		float top = Math.min(h - band, plot.bottom + xTitleBand(th));
		if (xDrawableBitmap != null) {
			float bh = bitmapBand(w);
			Rect src = new Rect(0, 0, xDrawableBitmap.getWidth(), xDrawableBitmap.getHeight());
			RectF dst = new RectF(0, top, w, top + bh);
			canvas.drawBitmap(xDrawableBitmap, src, dst, bitmapPaint);
		}
		if (xDesc != null && xDesc.length() > 0) {
			textPaint.setColor(longitudeFontColor);
			textPaint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			float baseline = top + band / 2f - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(xDesc, w / 2f, baseline, textPaint);
			textPaint.setTextAlign(Paint.Align.LEFT);
		}
	}

	private void drawSelection(Canvas canvas, List<StickEntity> sticks) {
		if (selectedIndex < 0 || selectedIndex >= sticks.size()) {
			return;
		}
		float cx = stickCenterX(selectedIndex);
		float top = valueToY(sticks.get(selectedIndex).getHigh());
		if (Color.alpha(coordinateLineColor) != 0) {
			linePaint.setColor(coordinateLineColor);
			canvas.drawLine(cx, plot.top, cx, plot.bottom, linePaint);
		}
		if (coordinateBitMap != null) {
			float bx = cx - coordinateBitMap.getWidth() / 2f;
			float by = Math.max(0, top - coordinateBitMap.getHeight());
			canvas.drawBitmap(coordinateBitMap, bx, by, bitmapPaint);
		}
		if (displayCrossXOnTouch && touchX >= 0) {
			linePaint.setColor(longitudeColor);
			canvas.drawLine(touchX, plot.top, touchX, plot.bottom, linePaint);
		}
		if (displayCrossYOnTouch && touchY >= 0) {
			linePaint.setColor(latitudeColor);
			float y = clamp(touchY, plot.top, plot.bottom);
			canvas.drawLine(plot.left, y, plot.right, y, linePaint);
		}
	}

	// ------------------------------------------------------------------ touch

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		boolean isMoved = action == MotionEvent.ACTION_MOVE;
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			touchX = event.getX();
			touchY = event.getY();
			selectedIndex = indexAt(touchX);
			invalidate();
		}
		if (iTouchCallback != null) {
			iTouchCallback.touch(isMoved, event);
		}
		return true;
	}

	/** The visible stick under x, or -1 when there are none. */
	private int indexAt(float x) {
		int count = visibleSticks().size();
		if (count == 0) {
			return -1;
		}
		if (plot.width() <= 0 && getWidth() > 0) {
			layoutPlot(getWidth(), getHeight());
		}
		float slot = slotWidth();
		if (slot <= 0) {
			return -1;
		}
		int index = (int) Math.floor((x - plot.left) / slot);
		return Math.max(0, Math.min(count - 1, index));
	}

	// ------------------------------------------------------------------ setters

	public void setStickWidthRate(float stickWidthRate) {
		this.stickWidthRate = stickWidthRate;
		invalidate();
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
		invalidate();
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
		invalidate();
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
		invalidate();
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}

	public void setLongitudeFontColor(int longitudeFontColor) {
		this.longitudeFontColor = longitudeFontColor;
		invalidate();
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
		invalidate();
	}

	public void setStickFillColor(int stickFillColor) {
		this.stickFillColor = stickFillColor;
		invalidate();
	}

	public void setStickFillColors(int[] stickFillColors) {
		this.stickFillColors = stickFillColors == null ? null : stickFillColors.clone();
		invalidate();
	}

	public void setAxisMarginTop(float axisMarginTop) {
		this.axisMarginTop = axisMarginTop;
		invalidate();
	}

	public void setAxisMarginRight(float axisMarginRight) {
		this.axisMarginRight = axisMarginRight;
		invalidate();
	}

	public void setAxisMarginBottom(float axisMarginBottom) {
		this.axisMarginBottom = axisMarginBottom;
		invalidate();
	}

	public void setiTouchCallback(ITouchCallback iTouchCallback) {
		this.iTouchCallback = iTouchCallback;
	}

	public void setMaxSticksNum(int maxSticksNum) {
		this.maxSticksNum = maxSticksNum;
		invalidate();
	}

	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
		invalidate();
	}

	public void setLongitudeNum(int longitudeNum) {
		this.longitudeNum = longitudeNum;
		invalidate();
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
		invalidate();
	}

	public void setDisplayAxisXTitle(boolean displayAxisXTitle) {
		this.displayAxisXTitle = displayAxisXTitle;
		invalidate();
	}

	public void setDisplayAxisYTitle(boolean displayAxisYTitle) {
		this.displayAxisYTitle = displayAxisYTitle;
		invalidate();
	}

	public void setDisplayLatitude(boolean displayLatitude) {
		this.displayLatitude = displayLatitude;
		invalidate();
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
		invalidate();
	}

	public void setDisplayBorder(boolean displayBorder) {
		this.displayBorder = displayBorder;
		invalidate();
	}

	public void setDisplayCrossXOnTouch(boolean displayCrossXOnTouch) {
		this.displayCrossXOnTouch = displayCrossXOnTouch;
		invalidate();
	}

	public void setDisplayCrossYOnTouch(boolean displayCrossYOnTouch) {
		this.displayCrossYOnTouch = displayCrossYOnTouch;
		invalidate();
	}

	public void setxDrawableBitmap(Bitmap xDrawableBitmap) {
		this.xDrawableBitmap = xDrawableBitmap;
		invalidate();
	}

	public void setCoordinateBitMap(Bitmap coordinateBitMap) {
		this.coordinateBitMap = coordinateBitMap;
		invalidate();
	}

	public void setxDesc(String xDesc) {
		this.xDesc = xDesc;
		invalidate();
	}

	public void setCoordinateLineColor(int coordinateLineColor) {
		this.coordinateLineColor = coordinateLineColor;
		invalidate();
	}

	/** The chart draws from the caller's list itself; the selection is cleared. */
	public void setStickData(List<StickEntity> stickData) {
		this.stickData = stickData == null ? new ArrayList<StickEntity>() : stickData;
		selectedIndex = -1;
		invalidate();
	}

	public List<StickEntity> getStickData() {
		return Collections.unmodifiableList(stickData);
	}
}
