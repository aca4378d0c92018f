/*
 * Custom View that draws two line-chart series, top and bottom, in the same area, each with its
 * own column of y-axis labels. onSizeChanged fits the chart width, label range and zero line to
 * the view size. onDraw then calls drawChart once per series with a different horizontal label
 * offset. The value and label arrays are public fields set by the caller. Any exception while
 * drawing a label or point is caught, and that item is skipped.
 */
package com.belrevex.magic.view.personalSport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.belrevex.magic.util.LogUtil;

/**
 * 画布
 */

	public class GraphicCanvas extends View {

		/**
		 * 原点坐标
		 */
		public int originX = 70;
		/**
		 * Pixel y of value zero and of the first label; onSizeChanged sets it to h - 30.
		 */
		public int baseY = 460;

		/**
		 * 步长
		 */
		public int stepX = 125;
		/**
		 * Pixel gap between y labels, and also the pixel height of one labels[1] unit in scaleY.
		 */
		public int stepY = 100;

		/**
		 * 图表的宽高
		 */
		public int chartWidth = 480;
		/**
		 * Defaults until onSizeChanged sets chartWidth = w - 100 and chartHeight = h + 100.
		 */
		public int chartHeight = 460;

		/**
		 * 点的半径
		 */
		public int pointRadius = 14;

		/**
		 * 数据
		 */
		public int[] topValues,bottomValues;
		/**
		 * labels[y] is drawn at the y-th gridline, and labels[1] is parsed as an integer giving
		 * the value per stepY.
		 */
		public String[] topLabels ,bottomLabels;

		/**
		 * 画笔
		 */
		private Paint textPaint = new Paint();
		private Paint topPaint = new Paint();
		private Paint bottomPaint = new Paint();

		/** 画布 */
		private Canvas canvas;
		/**
		 * 控件的宽高
		 */
		private float viewWidth, viewHeight;

		private float lastWidth = 0.0f;

		/** 滚动者 */
		private Scroller scroller;

		public GraphicCanvas(Context context, AttributeSet attrs) {
			super(context, attrs);
			//设置scroller
			scroller = new Scroller(context);

			LogUtil.i("GraphicCanvas", viewHeight + "screen");


		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			this.canvas = canvas;
			// The top labels sit 62 px left of originX. The bottom labels sit to the right: with w
			// = 580, chartWidth is 480, the offset is -460, and the labels are drawn at x = 70 +
			// 460 = 530.
			drawChart(canvas, topPaint, textPaint,topValues, 62, topLabels);
			drawChart(canvas, bottomPaint, textPaint,bottomValues, 0 - (chartWidth - 20), bottomLabels);

		}

		/**
		 * 画图表
		 * @param canvas
		 * @param pathPaint
		 * @param textPaint
		 * @param values
		 * @param baseY 文字相对originX的左移量
		 * @param labels
		 */
		public void drawChart(Canvas canvas,Paint pathPaint,Paint textPaint,int[] values,int baseY, String[] labels){
			
			//画y轴的文字
			
				for(int y = 0; stepY * y < chartHeight; y++){
					// The parameter baseY here is the horizontal label offset, while this.baseY is
					// the zero line. With h = 460, chartHeight is 560, so labels 0 to 5 are drawn
					// at this.baseY minus 0 to 500, plus 5 px.
					try{
						
					
					canvas.drawText(labels[y], (originX -baseY), (this.baseY - stepY * y) + 5, textPaint);
					}catch(Exception e){
						
					}
				}
				
			
			// With chartWidth 480 and stepX 125, x runs from 0 to 3, giving four points at originX
			// + 125x. An index past the end of values throws and that point is skipped.
			for(int x = 0; stepX * x < chartWidth; x++){				
				try{
					// A segment to the previous point is drawn only when neither endpoint scales
					// to -999. Points and lines are both raised 10 px.
					if(x > 0 && scaleY(values[x - 1],labels) != -999 && scaleY(values[x], labels) != -999){
						canvas.drawLine(originX + (x - 1) * stepX, (scaleY(values[x - 1], labels ) - 10), (originX + stepX * x), (scaleY(values[x], labels ) - 10), pathPaint);
					}
					canvas.drawCircle((originX + stepX * x), (scaleY(values[x], labels )-10), pointRadius, pathPaint);
				}catch(Exception e){
					
				}
				
			}
		
		}
		

		

		/**
		 * 换算Y值的方法，换算失败时返回原值
		 * @param value
		 * @param labels
		 * @return
		 */
		private int scaleY(int value,String[] labels){
			// Stays the raw value if labels is null or labels[1] does not parse.
			int tempHeight = value;
			try{
			
			// Multiplication comes before integer division. Example: this.baseY 430, stepY 100,
			// labels[1] "20", value 30 gives 430 - 3000 / 20 = 280.
			tempHeight = this.baseY - stepY * value / Integer.parseInt(labels[1]);
			
			}catch(Exception e){
				
			}
			return tempHeight;
		}

		/**
		 * 当界面大小改变的时候会呼叫这个方法
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {

			
			this.viewWidth = w;
			
			this.lastWidth = w;
			this.viewHeight = h;
			this.chartWidth = w - 100;
			// Makes the label loop reach above the zero line by stepY steps across the view
			// height.
			this.chartHeight = h + 100;
			
			this.baseY = h - 30;
			super.onSizeChanged(w, h, oldw, oldh);
		}

		

	}
