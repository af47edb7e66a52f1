/*
 * Draws a circular radar-style minimap: a translucent disc with crosshair lines and fixed rings, a
 * centre dot for the own position, a pulsing ring, and one dot per other user placed by distance
 * and bearing from the own position. Callers set the own position and add or clear other
 * positions. None of these calls invalidates the view, so changes appear on the next animation
 * tick. A Handler re-posts a Runnable every 300 ms, from construction until the view is detached,
 * stepping the ring phase and invalidating. onDraw turns each stored location into a distance and
 * bearing, scales them to pixels and passes them to getBearing for screen coordinates.
 */
package com.mirevio.android.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 미니맵 표시 View
 * 
 * void setMyLocation(double latitude, double longitude)
 * 	- 내 위치 설정
 * addULoction(double latitude, double longitude)
 * 	- 다른 사용자의 위치 추가
 * removeAllULocation()
 * 	- 다른 사용자의 위치를 모두 삭제
 *
 */
public class MiniMap extends View {

	private final String TAG = "MiniMap";
	
	private Paint backGroundPaint; 	// 미니 뷰 백그라운드
	private Paint radarPaint; 		// 레이더 백그라운드
	private Paint myLocationPaint; 	// 나의 위치
	private Paint otherPaint; 		// 다른 이용자 위치 표시
	private Paint linePaint; 		// 라인
	
	/**
	 * Other users' positions in insertion order; duplicates are kept and each one is drawn.
	 */
	private ArrayList<Location> uInfoList = new ArrayList<Location>();
	
	/**
	 * Scratch rows of [distance in metres, bearing in degrees], refilled on each draw and then
	 * overwritten with the pixel distance; grown to the list size once more than 50 users are
	 * stored, never shrunk.
	 */
	private float loInfo[][] = new float[50][2];	// 거리, 방위
	/**
	 * Largest user distance for the current draw, capped at 400000 metres; reset at the start of
	 * each onDraw.
	 */
	private float maxDistance = 0;
	
	/**
	 * Until setMyLocation is called this stays at latitude 0, longitude 0, so distances are
	 * measured from there.
	 */
	private Location myLocation = new Location("Geocoded");
	
	private int width = 0, height = 0, radius = 0;
	/**
	 * Animation phase cycling 1..8; it sets both the pulsing ring radius (5 px per step, so 5 to
	 * 40 px) and its colour band.
	 */
	private int radarFlag = 1;
	
	private Handler mHandler;
	private Runnable mRunnable;
	
	public MiniMap(Context context) {
		super(context);
		mHandler = new Handler();
		// Built before init because init ends by running it once; run also uses radarPaint, which
		// init creates before that call.
		mRunnable = new Runnable()
		{
			public void run() {
				// Steps 1 to 8 and wraps back to 1; since init runs this once immediately, the
				// first frame already shows phase 2.
				if(radarFlag < 8)
					radarFlag++;
				else
					radarFlag = 1;
				
				// Phases 1-3, 4-5 and 6-8 each get their own blue tone, so the colour shifts as
				// the ring grows.
				if(radarFlag <= 3)
					radarPaint.setColor(0xff87cefa);
				else if(radarFlag <= 5)
					radarPaint.setColor(0xffadd8e6);
				else if(radarFlag <= 8)
					radarPaint.setColor(0xffb0e0e6);
				
				invalidate();
				
				// Re-posts itself, keeping the cycle alive until onDetachedFromWindow removes it.
				mHandler.postDelayed(this, 300);
			}
		};
		init(context);
	}
	
	public MiniMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler = new Handler();
		// Same animation cycle as the single-argument constructor, used when the view is inflated
		// from layout XML.
		mRunnable = new Runnable()
		{
			public void run() {
				if(radarFlag < 8)
					radarFlag++;
				else
					radarFlag = 1;
				
				if(radarFlag <= 3)
					radarPaint.setColor(0xff87cefa);
				else if(radarFlag <= 5)
					radarPaint.setColor(0xffadd8e6);
				else if(radarFlag <= 8)
					radarPaint.setColor(0xffb0e0e6);
				
				invalidate();
				
				mHandler.postDelayed(this, 300);
			}
		};
		init(context);
	}
	
	/**
	 * 초기화
	 * @param context
	 */
	void init(Context context){
		
		backGroundPaint = new Paint();
		backGroundPaint.setAntiAlias(true);
		backGroundPaint.setStyle(Paint.Style.FILL);
		backGroundPaint.setColor(Color.BLACK);
		backGroundPaint.setAlpha(160);
		
		radarPaint = new Paint();
		radarPaint.setAntiAlias(true);
		radarPaint.setStyle(Paint.Style.STROKE);
		radarPaint.setColor(0xffff0000);
		radarPaint.setAlpha(160);
		
		myLocationPaint= new Paint();
		myLocationPaint.setAntiAlias(true);	
		myLocationPaint.setColor(0xffff0000);
		
		otherPaint= new Paint();
		otherPaint.setAntiAlias(true);	
		otherPaint.setColor(0xff00ff00);
		
		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setAlpha(30);
		linePaint.setColor(0xff888888);

		// Runs the first animation step directly; from then on it re-posts itself.
		mRunnable.run();
	}
	
	public void setMyLocation(double latitude, double longitude)
	{
		myLocation.setLatitude(latitude);
		myLocation.setLongitude(longitude);
	}
	
	public void removeAllULocation()
	{
		uInfoList.clear();
	}
	
	public void addULoction(double latitude, double longitude)
	{
		Location loc = new Location("Geocoded");
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		uInfoList.add(loc);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	    width = MeasureSpec.getSize(widthMeasureSpec);
	    height = MeasureSpec.getSize(heightMeasureSpec);
	    // Radius comes from width only, and the lines and user dots treat (radius, radius) as the
	    // centre.
	    radius = width / 2;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Fixed overlay: background disc, crosshair, rings at 10, 20 and 30 px and a 3 px
		// own-position dot; only the pulsing ring below changes between frames.
		canvas.drawCircle(width / 2, height / 2, width / 2, backGroundPaint);				// 미니맵 배경
		canvas.drawLine(0, radius, width, 1 + radius, linePaint);		// 가로 선
		canvas.drawLine(radius, 0, 1 + radius, height, linePaint);		// 세로 선
		canvas.drawCircle(width / 2, height / 2, 10, linePaint);		// 십원 라인
		canvas.drawCircle(width / 2, height / 2, 20, linePaint);		// 이십원 라인
		canvas.drawCircle(width / 2, height / 2, 30, linePaint);		// 삼십원 라인
		canvas.drawCircle(width / 2, height / 2, 3, myLocationPaint);	// 현재 위치
		
		canvas.drawCircle(width / 2, height / 2, radarFlag * 5, radarPaint);	// 레이더
		
		maxDistance = 0;
		int i;
		if(loInfo.length < uInfoList.size())
			loInfo = new float[uInfoList.size()][2];
		// 거리, 방위 추출
		for(i = 0; i < uInfoList.size(); i++)
		{
			// Location gives distance in metres and bearing in degrees from -180 to 180.
			float distance = myLocation.distanceTo(uInfoList.get(i));
			float bearing = myLocation.bearingTo(uInfoList.get(i));
			loInfo[i][0] = distance;
			loInfo[i][1] = bearing;
			if(maxDistance < distance)
			{
				maxDistance = distance;
			}
		}
		
		
		if(uInfoList.size() > 0)
		{
			// Caps the scale at 400 km, so anyone farther is drawn at the same spot as someone
			// exactly 400 km away.
			if(maxDistance >= 400000)
				maxDistance = 400000;
			
			float r = 1;			// 기본 비율
			// Scales down only when the farthest user exceeds the radius in pixels. For example,
			// radius 100 and farthest 2000 m give r = 0.05, so a user 1000 m away lands 50 px out.
			// If every user is within 100 m, metres are used as pixels unchanged.
			if(maxDistance > radius)
				r = (float)radius / maxDistance;
			
			for(i = 0; i < uInfoList.size(); i++)
			{
				if(loInfo[i][0] >= maxDistance)
					loInfo[i][0] = maxDistance;

				// A lone user gets its own scale. Under 200 km its distance equals maxDistance, so
				// it lands at radius / 2 (50 px for radius 100). From 200 km on it is scaled by
				// radius / 400000, so 300000 m gives 75 px and the 400 km cap reaches the full
				// radius.
				if(uInfoList.size() == 1)
				{
					if( maxDistance < 200000 )
						loInfo[i][0] = loInfo[i][0] * (radius / (2 * maxDistance));
					else
						loInfo[i][0] = loInfo[i][0] * (radius / 400000f);										
				}
				else
					loInfo[i][0] *= r;
				
				// loInfo[i][0] now holds a pixel distance, which getBearing turns into screen
				// coordinates.
				int pos[] = getBearing(loInfo[i][0], loInfo[i][1]);
				canvas.drawCircle(pos[0], pos[1], 2, otherPaint);				// 위치 표시
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the self-reposting animation so the Handler no longer keeps redrawing a detached
		// view.
		mHandler.removeCallbacks(mRunnable);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Background turns blue while pressed and back to black on release; the event still goes
		// to the base View, whose result is returned.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			backGroundPaint.setColor(Color.BLUE);
			invalidate();
		}
		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			backGroundPaint.setColor(Color.BLACK);
			invalidate();
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Converts a pixel distance and a compass bearing (0 = north, positive clockwise, -180..180)
	 * into screen coordinates around (radius, radius). Because y grows downward, northward offsets
	 * are subtracted. Each branch measures the angle from the nearest horizontal axis. For
	 * example, bearing 30 and distance 50 give dy = 50·sin 60° ≈ 43 and dx = 50·cos 60° = 25, so
	 * the dot is at (radius + 25, radius − 43). The int casts truncate offsets toward zero.
	 */
	private int[] getBearing(float distance, float bearing)
	{
		int pos[] = new int[2];
		
		if(0 <= bearing && bearing <= 90)	//1사분면 0 <= x <= 90
		{
			int dy = (int)(distance * Math.sin(Math.toRadians(90 - bearing)));
			int dx = (int)(distance * Math.cos(Math.toRadians(90 - bearing)));
			pos[0] = radius + dx;
			pos[1] = radius - dy;
		}
		else if(90 < bearing && bearing <= 180) //2사분면 90 < x <= 180
		{
			int dy = (int)(distance * Math.sin(Math.toRadians(bearing - 90)));
			int dx = (int)(distance * Math.cos(Math.toRadians(bearing - 90)));
			pos[0] = radius + dx;
			pos[1] = radius + dy;
		}
		else if(0 > bearing && bearing >= -90)	//4사분면 x >= -90
		{
			int dy = (int)(distance * Math.sin(Math.toRadians(90 + bearing)));
			int dx = (int)(distance * Math.cos(Math.toRadians(90 + bearing)));
			// Negative bearings lie west of north, so the x offset is subtracted here and in the
			// branch below.
			pos[0] = radius - dx;
			pos[1] = radius - dy;
		}
		else if(-90 > bearing && bearing >= -180)	//3사분면 -90 > x >= -180
		{
			int dy = (int)(distance * Math.sin(Math.toRadians(-bearing - 90)));
			int dx = (int)(distance * Math.cos(Math.toRadians(-bearing - 90)));
			pos[0] = radius - dx;
			pos[1] = radius + dy;
		}
		return pos;
	}
}
