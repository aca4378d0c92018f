/*
 * Builds a detail screen entirely in code and offers setters that fill it in afterwards. The
 * constructor stacks a header with icon and title, then a scrolling body with name, author, date
 * and size labels, a collapsible description, a thumbnail strip and a grid section with a loading
 * spinner, then a bottom bar with three controls. A full-size enlarged gallery is laid over all of
 * this and stays hidden until a thumbnail is chosen. Clicks on the tagged controls and on grid
 * items go to listeners set from outside. Thumbnail and gallery taps are handled inside the
 * package to show, position or hide the enlarged gallery. setThumbnailAt only replaces images at
 * positions that already exist, so setThumbnails or setPlaceholderCount has to run first.
 */
package com.king.cloud.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.king.cloud.GameListAdapter;
import com.king.cloud.constants.AppUtils;
import com.king.cloud.constants.PackedBitmapLoader;
import com.king.cloud.constants.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the tagged controls, the item listener for the grid and the page
 * listener for the thumbnail strip, so all of these events enter through the three callbacks near
 * the end.
 */
public class DetailPanelView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, PageListener {


	/** 文字詳細部分 **/
	private ImageView appIconView; // アイコンビュー
	private TextView titleView; // アプリタイトル
	private TextView nameLabel; // アプリネームラベル
	private TextView authorLabel; // 作者ラベル
	private TextView dateLabel; // 日付ラベル
	private TextView sizeLabel; // サイズラベル
	private LinearLayout contentLayout; // コンテンツレイアウト
	/**
	 * Starts true, matching the initial five-line limit; DescriptionToggleListener treats true as
	 * expand-on-next-click and flips it each time.
	 */
	boolean descriptionExpanded = true;
	/**
	 * Package-private, like toggleIconView, so DescriptionToggleListener can change the line limit
	 * and icon directly.
	 */
	TextView descriptionView;
	ImageView toggleIconView;



	/** ギャレリー部分 **/
	BitmapGallery thumbnailGallery;
	/**
	 * Package-private so the gallery click listeners can reach it. ThumbnailItemClickListener
	 * shows it at the tapped thumbnail's position.
	 */
	BitmapGallery enlargedGallery;
	private GameListAdapter listAdapter;
	private ThumbnailStrip thumbnailStrip;

	private ExpandedGridView gridView;
	private FrameLayout loadingContainer;
	
	
	/**
	 * Receives every click from the controls tagged 1 to 4; while it is null, those clicks are
	 * ignored.
	 */
	private View.OnClickListener externalClickListener; // 外部リスナー
	private View.OnClickListener toggleClickListener = new DescriptionToggleListener(this); // 説明の展開/折りたたみリスナー
	/**
	 * Receives item clicks from the grid; while it is null, they are dropped.
	 */
	private AdapterView.OnItemClickListener itemClickListener = null; // アイテムクリック観察者
	/**
	 * Kept for building child views, loading packed bitmaps and reading display metrics in the
	 * setters.
	 */
	protected Context context; // コンテキスト
	
	

	/**
	 * Icon and caption sit inside the bar's middle control; setStatusText replaces the caption.
	 */
	private ImageView iconView;
	private TextView statusText; // テキストメッセージ
	
	
	
	
	
	/**
	 * All layout is built inside one try whose catch is empty. If any step throws, every field
	 * assigned after that step stays null, and the setters that use those fields later fail with
	 * NullPointerException.
	 */
	public DetailPanelView(Context context) {
		super(context);
		this.context = context;

		
		try {
			contentLayout = new LinearLayout(context);
			{
				contentLayout.setId(0);
				contentLayout.setOrientation(LinearLayout.VERTICAL);
				contentLayout.setBackgroundColor(Color.WHITE);
				{
					LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					addView(contentLayout, lp);
				}
			}

			// 結果は使用しない
			Color.parseColor(StringConstants.headerColor);
			int[] popBackgroundColorSet = { 0xFF31C7CE, 0xFF31C7CE, 0xFF31C7CE };
			int lineColorValue = 0xFFB9BCBD;
			// Three equal colours make the gradient a plain header fill.
			GradientDrawable lineColor = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, popBackgroundColorSet);
			// Declared outside the nested blocks because the dot bitmaps loaded for
			// thumbnailGallery are reused for enlargedGallery further down.
			Bitmap normalDot;
			Bitmap selectedDot;

			{
				LinearLayout popHeaders = new LinearLayout(context);
				popHeaders.setOrientation(LinearLayout.HORIZONTAL);
				popHeaders.setBackgroundDrawable(lineColor);

				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and they are used this way
				// throughout the constructor.
				contentLayout.addView(popHeaders, -1, -2);

				{
					LinearLayout line = new LinearLayout(context);
					// A height of one pixel turns this empty layout into a divider line.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 1);
					lp.gravity = Gravity.CENTER_VERTICAL;
					line.setBackgroundColor(lineColorValue);
					contentLayout.addView(line, lp);
				}
				{
					appIconView = new ImageView(context);

					appIconView.setImageResource(android.R.drawable.sym_def_app_icon);
					LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					iconParams.gravity = Gravity.CENTER_VERTICAL;
					iconParams.setMargins(AppUtils.dpToPx(context, 5),
							AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 3),
							AppUtils.dpToPx(context, 5));
					popHeaders.addView(appIconView, iconParams);
				}
				{
					titleView = new TextView(context);
					titleView.setText("");
					titleView.setTextSize(18);
					titleView.setTextColor(Color.BLACK);
					titleView.setPadding(15, 5, 5, 5);
					popHeaders.addView(titleView);
				}
			}

			{
				final ScrollView descriptionBr = new ScrollView(context);
				// Weight 1 lets the scroll view take the height left over between the header and
				// the button bar.
				contentLayout.addView(descriptionBr, new LinearLayout.LayoutParams(-1, -2, 1));
				{
					LinearLayout scrollBr = new LinearLayout(context);
					scrollBr.setOrientation(LinearLayout.VERTICAL);
					scrollBr.setPadding(AppUtils.dpToPx(context, 8),
							AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 8),
							AppUtils.dpToPx(context, 6));
					descriptionBr.addView(scrollBr, new LinearLayout.LayoutParams(-1, -2));
					
					{
						LinearLayout span = new LinearLayout(context);

						scrollBr.addView(span, new LinearLayout.LayoutParams(-1, -2));
						{
							LinearLayout info = new LinearLayout(context);
							info.setOrientation(LinearLayout.VERTICAL);
							span.addView(info, new LinearLayout.LayoutParams(-1, -2));
							{
								TableLayout dts = new TableLayout(context);
								// Three rows are created, but only the second and third get
								// labels: name with author, then date with size.
								TableRow dt0 = new TableRow(context);
								TableRow dt1 = new TableRow(context);
								TableRow dt2 = new TableRow(context);

								dts.addView(dt0);
								dts.addView(dt1);
								dts.addView(dt2);
								info.addView(dts);

								nameLabel = new TextView(context);
								// Each label starts as its caption plus a full-width colon. The
								// matching setter rewrites the whole text as caption, colon, space
								// and value.
								nameLabel.setText(StringConstants.nameCaption + "：");
								nameLabel.setTextSize(15);
								nameLabel.setPadding(AppUtils.dpToPx(context, 10), 0, 0, 0);
								nameLabel.setTextColor(0xFF747778);
								nameLabel.setSingleLine();
								nameLabel.setEllipsize(TextUtils.TruncateAt.END);

								dt1.addView(nameLabel);

								authorLabel = new TextView(context);
								authorLabel.setText(StringConstants.authorCaption + "：");
								authorLabel.setTextSize(15);
								authorLabel.setPadding(AppUtils.dpToPx(context, 10), 0, 0, 0);
								authorLabel.setTextColor(0xFF747778);
								authorLabel.setSingleLine();
								authorLabel.setEllipsize(TextUtils.TruncateAt.END);

								dt1.addView(authorLabel);

								dateLabel = new TextView(context);
								dateLabel.setText(StringConstants.dateCaption + "：");
								dateLabel.setTextSize(15);
								dateLabel.setPadding(AppUtils.dpToPx(context, 10), 0, 0, 0);
								dateLabel.setTextColor(0xFF747778);
								dateLabel.setSingleLine();
								dateLabel.setEllipsize(TextUtils.TruncateAt.END);

								dt2.addView(dateLabel);

								sizeLabel = new TextView(context);
								sizeLabel.setText(StringConstants.sizeCaption + "：");
								sizeLabel.setTextSize(15);
								sizeLabel.setPadding(AppUtils.dpToPx(context, 10), 0, 0, 0);
								sizeLabel.setTextColor(0xFF747778);
								sizeLabel.setSingleLine();
								sizeLabel.setEllipsize(TextUtils.TruncateAt.END);

								dt2.addView(sizeLabel);
							}
						}
					}
					{
						LinearLayout br = new LinearLayout(context);
						br.setOrientation(LinearLayout.VERTICAL);
						scrollBr.addView(br, new LinearLayout.LayoutParams(-1, -2));
						{
							LinearLayout span = new LinearLayout(context);

							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
							lp.topMargin = lp.bottomMargin = AppUtils.dpToPx(context, 2);
							br.addView(span, lp);

							{
								TextView info = new TextView(context);

								info.setText(StringConstants.descriptionCaption+" ");
								info.setTextColor(0xFF747778);
								info.setPadding(AppUtils.dpToPx(context, 10), 0, 0, 0);
								span.addView(info);
							}

							{
								LinearLayout line = new LinearLayout(context);
								LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-1, 1);
								lp1.gravity = Gravity.CENTER_VERTICAL;
								lp1.leftMargin = lp1.rightMargin = AppUtils.dpToPx(
										context, 8);
								line.setBackgroundColor(lineColorValue);
								span.addView(line, lp1);
							}
						}

						{

							descriptionView = new TextView(context);

							// Five lines is the collapsed limit, the same value
							// DescriptionToggleListener restores.
							descriptionView.setMaxLines(5);

							descriptionView.setText("");
							descriptionView.setTextSize(16);
							descriptionView.setTextColor(Color.BLACK);
							descriptionView.setPadding(AppUtils.dpToPx(context, 10), 0, AppUtils.dpToPx(context, 5), AppUtils.dpToPx(context, 5));
							descriptionView.setLineSpacing(AppUtils.dpToPx(context, 5), 1);

							{
								br.addView(descriptionView);
							}

							toggleIconView = new ImageView(context);

							// Drawable 1 is the same image DescriptionToggleListener puts back
							// when it collapses the text.
							toggleIconView.setImageDrawable(PackedBitmapLoader.getDrawable(context, 1));
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

							lp.rightMargin = AppUtils.dpToPx(context, 10);
							lp.gravity = Gravity.RIGHT;

							br.addView(toggleIconView, lp);

							// Text and icon share one listener, so tapping either one toggles the
							// description.
							toggleIconView.setOnClickListener(toggleClickListener);

							// リスナー
							descriptionView.setOnClickListener(toggleClickListener);
						}
					}
					
					
					
					
					{

						LinearLayout br = new LinearLayout(context);
						LinearLayout.LayoutParams lp =	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						scrollBr.addView(br, lp); 

						thumbnailGallery = new BitmapGallery(context);
						thumbnailGallery.setBackgroundColor(Color.rgb(236, 236, 236));

						thumbnailGallery.setUnselectedAlpha((float) 1.1);
						thumbnailGallery.setPadding(0, 20, 0, 40);
						thumbnailGallery.setSpacing(10);
						thumbnailGallery.setFadingEdgeLength(0);

						normalDot = PackedBitmapLoader.getBitmap(context, 11);
						selectedDot = PackedBitmapLoader.getBitmap(context, 12);
						// Marking both dot bitmaps as 240 dpi fixes how density-aware drawing
						// scales them, whatever the screen density.
						normalDot.setDensity(240);
						selectedDot.setDensity(240);
						thumbnailGallery.setDotBitmaps(normalDot, selectedDot);
						
						LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);

						lp2.topMargin = AppUtils.dpToPx(context, 10);
						
						
						
					//縮小画像詳細設定	
						 thumbnailStrip =new ThumbnailStrip(context);
					  LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
					  (LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT); 
					  layoutParams. topMargin = AppUtils.dpToPx(context, 4);
					  br.addView(thumbnailStrip,  layoutParams); 
					  // The strip calls back onPageSelected with the index of the tapped button.
					  thumbnailStrip.setSelectionListener(this);
						 
						 { 
							 final LinearLayout line = new LinearLayout(context); 
							 LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(-1, 1); 
							 lineLayoutParams.gravity = Gravity.CENTER_VERTICAL; 
							 lineLayoutParams.topMargin =AppUtils.dpToPx(context, 10); 
							 line.setBackgroundColor(lineColorValue);
							 scrollBr.addView(line, lineLayoutParams); 
							 
							 }
							 }
					
					
					
					
					
					
					
					
					{
						LinearLayout bBr = new LinearLayout(context);

						bBr.setOrientation(LinearLayout.VERTICAL);
						scrollBr.addView(bBr, new LinearLayout.LayoutParams(-1, -2));

						{
							FrameLayout span = new FrameLayout(context);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
							lp.topMargin = lp.bottomMargin = AppUtils.dpToPx(context, 2);

							bBr.addView(span, lp);
							{
								TextView tv = new TextView(context);
								tv.setText(StringConstants.listCaption+"：");
								tv.setTextColor(0xFF000000);
								tv.setTextSize(16);

								FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(-2, -2);
								fp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
								span.addView(tv, fp);
							}
							{
								ImageView showAll = new ImageView(context);
								StateListDrawable lord = new StateListDrawable();
								lord.addState(new int[] { android.R.attr.state_pressed }, PackedBitmapLoader.getDrawable(context, 7));
								lord.addState(new int[] { android.R.attr.state_enabled }, PackedBitmapLoader.getDrawable(context, 6));
								showAll.setBackgroundDrawable(lord);

								FrameLayout.LayoutParams lpow = new FrameLayout.LayoutParams(-2, -2);
								lpow.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
								lpow.rightMargin = AppUtils.dpToPx(context, 8);
								// Tags tell the controls apart for externalClickListener: 1 is the
								// middle status control, 2 back, 3 remote and 4 this show-all
								// image.
								showAll.setTag(Integer.valueOf(4));
								showAll.setOnClickListener(this);
								span.addView(showAll, lpow);
							}
							{
								LinearLayout line = new LinearLayout(context);
								LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-1, 1);
								lp1.gravity = Gravity.CENTER_VERTICAL;
								line.setBackgroundColor(lineColorValue);
								bBr.addView(line, lp1);
							}
						}

						{
							FrameLayout otherArea = new FrameLayout(context);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							bBr.addView(otherArea, lp);
							{
								FrameLayout.LayoutParams gridLp = new FrameLayout.LayoutParams(-1, -1,1);
								gridLp.gravity = Gravity.CENTER_VERTICAL;
								
								

								// The grid starts hidden behind the spinner. showGrid and
								// showItems swap the two, and showLoading swaps them back.
								gridView =new ExpandedGridView(context);
								gridView.setNumColumns(2);
								gridView.setVerticalSpacing(0); //row間
								// A spacing of -1 lets neighbouring cells overlap by one pixel.
								gridView.setHorizontalSpacing(-1); //cell間隔
								gridView.setOnItemClickListener(this);
								gridView.setVisibility(View.GONE);

								otherArea.addView(gridView, gridLp);

								{
									loadingContainer = new FrameLayout(context);
									otherArea.addView(loadingContainer, new LinearLayout.LayoutParams(-1, -2));


									ProgressBar pb = new ProgressBar(context);
									FrameLayout.LayoutParams pbLp = new FrameLayout.LayoutParams( -2, -2);
									pbLp.gravity = Gravity.CENTER;

									loadingContainer.addView(pb, pbLp);

									loadingContainer.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			}
		  
			
			{// line
				LinearLayout line = new LinearLayout(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 1);
				lp.gravity = Gravity.CENTER_VERTICAL;
				line.setBackgroundColor(lineColorValue);
				contentLayout.addView(line, lp);
			}
		 
			// ボタン領域
			{
				FrameLayout area = new FrameLayout(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
				lp.gravity = Gravity.BOTTOM;
				contentLayout.addView(area,lp);
				
				{
					LinearLayout span = new LinearLayout(context);
					span.setOrientation(LinearLayout.VERTICAL);
					
					LinearLayout br = new LinearLayout(context);
					
					
					span.addView(br);
					
					FrameLayout.LayoutParams spanFp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					spanFp.gravity = Gravity.CENTER;
					
					area.addView(span, spanFp);
					
					// Three equal colours give a solid gray bar.
					area.setBackgroundDrawable( new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
							  new int[] { 0xFFC0C0C0,0xFFC0C0C0,0xFFC0C0C0 }));
				
					
					
					{
						LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(-2, -2);
				
						btnLp.gravity = Gravity.CENTER;
						btnLp.setMargins(
								AppUtils.dpToPx(context, 5),
								AppUtils.dpToPx(context, 5),
								AppUtils.dpToPx(context, 0),
								AppUtils.dpToPx(context, 5));


						Button back = new Button(context);
						
						StateListDrawable backBt = new StateListDrawable();
						backBt.addState(new int[] { android.R.attr.state_pressed }, PackedBitmapLoader.getDrawable(context, 15));
						backBt.addState(new int[] { android.R.attr.state_enabled },
								PackedBitmapLoader.getDrawable(context, 14));
						back.setBackgroundDrawable(backBt);

						br.addView(back, btnLp);
						back.setTag(Integer.valueOf(2));
						back.setOnClickListener(this);
						
						
						
					}
					{
			            LinearLayout middle =new LinearLayout(context);
						{
							middle.setGravity(Gravity.CENTER);
							
							StateListDrawable updateBt = new StateListDrawable();
							updateBt.addState(new int[] { android.R.attr.state_pressed }, PackedBitmapLoader.getNinePatchDrawable(context, 3));
							updateBt.addState(new int[] { android.R.attr.state_enabled }, PackedBitmapLoader.getNinePatchDrawable(context, 2));
							middle.setBackgroundDrawable(updateBt);
							middle.setTag(Integer.valueOf(1));
							middle.setOnClickListener(this);
							
							// Match-parent height and weight 1 let the middle control fill the row
							// height and the width left over by the back and remote buttons.
							LinearLayout.LayoutParams lp1 =  new LinearLayout.LayoutParams(-2, -1);
							
							lp1.setMargins(AppUtils.dpToPx(context, 5),
									AppUtils.dpToPx(context, 5),
									AppUtils.dpToPx(context, 0),
									AppUtils.dpToPx(context, 5));
							
							lp1.weight = 1;
							
							lp1.gravity = Gravity.CENTER;
							
							br.addView(middle, lp1);
							
							{
								
								iconView = new ImageView(context);
								iconView.setBackgroundDrawable(PackedBitmapLoader.getDrawable(context, 4));
								LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								iconParams.rightMargin = AppUtils.dpToPx(context, 5);
								
								middle.addView(iconView,  iconParams);
							}
							
							{
								statusText = new TextView(context);
								statusText.setText(StringConstants.statusCaption);
								statusText.setTextColor(Color.WHITE);
								statusText.setTextSize(20);
								
								middle.addView(statusText,new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
								
							}
						}
						
						
					}
					
				{
						
						LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(-2, -2);
						
						btnLp.gravity = Gravity.CENTER;
						btnLp.setMargins(
								AppUtils.dpToPx(context, 5),
								AppUtils.dpToPx(context, 5),
								AppUtils.dpToPx(context, 5),
								AppUtils.dpToPx(context, 5));


						Button remote = new Button(context);
						StateListDrawable remoteBt = new StateListDrawable();
						remoteBt.addState(new int[] { android.R.attr.state_pressed }, PackedBitmapLoader.getDrawable(context, 9));
						remoteBt.addState(new int[] { android.R.attr.state_enabled },
								PackedBitmapLoader.getDrawable(context, 8));
						remote.setBackgroundDrawable(remoteBt);

						br.addView(remote, btnLp);
						remote.setTag(Integer.valueOf(3));
						remote.setOnClickListener(this);
					}
				}
			}
			{
				// 拡大ギャレリー
				
				 enlargedGallery = new BitmapGallery(context, -1);
				
				  enlargedGallery.setSpacing(10); 
				  enlargedGallery.setUnselectedAlpha((float) 1.1);
				  enlargedGallery.setBackgroundColor(0xD0000000); 
				 enlargedGallery.setPadding(0, 10, 0, 20);
				  
				 enlargedGallery.setDotBitmaps(normalDot, selectedDot);
				 
				 
				 
				 LayoutParams lp = new RelativeLayout.LayoutParams (LayoutParams.FILL_PARENT
						 ,LayoutParams.FILL_PARENT );
				 lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0); 
				 lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0); 
				 
				 
				 
				// Added after contentLayout, so while it is visible it is drawn on top and covers
				// the whole panel.
				addView(enlargedGallery,  lp);
				enlargedGallery.setVisibility(View.GONE); 
				enlargedGallery.setFadingEdgeLength(0); 
				// Tapping the enlarged image hides it and moves thumbnailGallery to the same
				// position.
				enlargedGallery.setOnItemClickListener(new PreviewItemClickListener(this)); 
				
				
				thumbnailGallery.setOnItemClickListener(new ThumbnailItemClickListener(this));
			}
		} catch (Exception e) {
		}
	}
	
	
	


	
	
	/**
	 * Treats size as kilobytes. Above 1024 it divides down and truncates to two decimals: 2000
	 * gives 1.953125, then 195, then "1.95M". Exactly 1024 stays "1024K". Smaller values round up,
	 * so 3.2 would give "4K".
	 */
	private String formatSize(float size) {
		if (size > 1024)
			return ((int) (size / 1024 * 100)) / 100.0f + "M";
		
		int v =  (int) Math.ceil((double) size);
		
		return v + "K"; 
	}




	




	/**
	 * Because the argument is an int, the kilobyte branch prints it unchanged; for example, 512
	 * becomes "512K".
	 */
	public void setSize(int size) {
		sizeLabel.setText(StringConstants.sizeCaption+"： " + formatSize(size));
	}




	
	
	/**
	 * Replaces the default system icon set in the constructor.
	 */
	public void setIconBitmap(Bitmap bitmap){
		Drawable drawable = PackedBitmapLoader.createDrawable(this.getContext(), bitmap);
		appIconView.setImageDrawable(drawable);
	}




	



	/**
	 * Reads the screen density on each call and marks the bitmap as that density divided by 0.8.
	 * For example, 240 dpi becomes 300, so density-aware drawing shows the bitmap at 0.8 of its
	 * pixel size. Positions 0 and 1 also replace strip button backgrounds, because setThumbnails
	 * gives the strip only the first two. The strip must already have a button at that position;
	 * otherwise getChildAt returns null and the call throws.
	 */
	public void setThumbnailAt(Bitmap bitmap, int position) {	
		 
		
		WindowManager windowMgr =(WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();  
		windowMgr.getDefaultDisplay().getMetrics(dm);
        bitmap.setDensity((int)(dm.densityDpi/0.8f));
        
        if (position < 2) { 
        	thumbnailStrip.setThumbnailBackground(bitmap, position);
        }
		
        enlargedGallery.setBitmapAt(bitmap, position);
	}
	
	
	
	




	/**
	 * The listener receives the clicked view and can read its Integer tag, 1 to 4, to tell the
	 * controls apart.
	 */
	public void setExternalClickListener(View.OnClickListener listener) {
		this.externalClickListener = listener;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	
	public void setName(String name) {
		nameLabel.setText(StringConstants.nameCaption+"： " + name);
	}



	
	
	/**
	 * Every element must be a Bitmap or the cast throws. Each bitmap's density is changed in place
	 * with the same 0.8 rule as setThumbnailAt. The whole list then goes to enlargedGallery, and
	 * at most the first two go to the strip. The strip appends new buttons on each call and does
	 * not remove the old ones.
	 */
	public void setThumbnails(List thumbnails) {
		

		for (Object t : thumbnails) {
			Bitmap n = (Bitmap) t;
			
			WindowManager windowMgr =(WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
	        DisplayMetrics dm = new DisplayMetrics();  
			windowMgr.getDefaultDisplay().getMetrics(dm);
			n.setDensity((int)(dm.densityDpi/0.8f));
			
			 
		}
		
		
		 
		
		
		enlargedGallery.setItems(thumbnails);
		
			
			if (thumbnails.size() > 2) {
				// subList returns a view backed by thumbnails, not a copy.
				thumbnailStrip.setThumbnails(thumbnails.subList(0, 2));
			} else {
				thumbnailStrip.setThumbnails(thumbnails);
			}
		
	}

	/**
	 * Returns true only when it actually hid the gallery; if the gallery was already hidden,
	 * nothing changes and false is returned.
	 */
	public boolean hideEnlargedGallery() {
		if (enlargedGallery.getVisibility() == View.VISIBLE) {
			enlargedGallery.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}



	/**
	 * Unlike showItems, this leaves the grid's adapter as it is.
	 */
	public void showGrid() {
		gridView.setVisibility(View.VISIBLE);
		loadingContainer.setVisibility(View.GONE);
	}



	/**
	 * Fills every slot with one shared placeholder bitmap, so all count entries are the same
	 * object; its density is set here and again for each entry in setThumbnails. A count of 0
	 * leaves the strip empty, and a negative count makes the ArrayList constructor throw
	 * IllegalArgumentException.
	 */
	public void setPlaceholderCount(int count) {
		Bitmap placeHolder = PackedBitmapLoader.getBitmap(this.getContext(),
				10);
		
		WindowManager windowMgr =(WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();  
		windowMgr.getDefaultDisplay().getMetrics(dm);
        placeHolder.setDensity((int)(dm.densityDpi/0.8f));
		
      
        
        ArrayList<Bitmap> thumbnails = new ArrayList(count);

		for (int i = 0; i < count; i++)
			thumbnails.add(placeHolder);

		setThumbnails(thumbnails);
	}

	public void setTitle(String value) {
		titleView.setText(value);
	}




	/**
	 * Creates a new adapter on each call, so earlier items are replaced rather than added to. It
	 * then shows the grid and hides the spinner.
	 */
	public void showItems(List items) {
		listAdapter = new GameListAdapter(context, items);
		gridView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		gridView.setFocusable(false);
		gridView.setVisibility(View.VISIBLE);
		loadingContainer.setVisibility(View.GONE);
	}


	public void showLoading(){
		gridView.setVisibility(View.GONE);
		loadingContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clicks from all four tagged controls arrive here and are forwarded unchanged.
	 */
	@Override
	public void onClick(View v) {
		if (externalClickListener != null) { 
			externalClickListener.onClick(v);
		}
	}




	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (itemClickListener != null) {
			itemClickListener.onItemClick(parent, view, position, id);
		}
		
	}




	/**
	 * Called by the strip with the tapped button's index; shows the enlarged gallery at that page.
	 */
	@Override
	public void onPageSelected(int page) {
		enlargedGallery.setVisibility(View.VISIBLE);
		enlargedGallery.setSelection(page);
		
	}




	public void setDescription(String value) {
		descriptionView.setText(value);
		
	}




	public void setDate(String value) {
	
		dateLabel.setText(StringConstants.dateCaption+"： "+value);
	}




	public void setAuthor(String value ) {
		 authorLabel.setText(StringConstants.authorCaption+"： "+ value);
	}




	public void setExtraInfo(String value) {
	}




	public void setExtraNote(String value) {	
	}




	/**
	 * Replaces the caption that the constructor placed inside the middle control.
	 */
	public void setStatusText(String value) {
		 statusText.setText(value);
		
	}



}
