/*
 * Builds a freehand stroke as an Android Path plus a list of sampled points. The points come
 * either from moveTo, quadTo and lineTo calls or from the JSON that getShapeData writes. The path
 * is what gets drawn, while the point list drives hit testing, the arrowhead and serialization;
 * moveShape offsets both together. Dotted types put a dash effect on the Paint from getPaint.
 * Arrow types add a two-stroke head at the last point once drawArrow is set.
 */
package com.welnetec.BPP.V2.ui.clipboard;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Line extends Shape {
	public enum LineType {
		SOLID, DOTTED ,SOLIDWITHARROW,DOTTEDWITHARROW
	}
	/**
	 * Hit radius for isSelected, in the same units as the stored point coordinates.
	 */
	private static final float threshold = 20F;

	private Path m_Path;
	private LineType mLineType;
	private List<PointF> mPoints;

	// For Arrow

	private Path mArrowPath;

	/**
	 * Set only for the two arrow types, by the JSON constructor or by lineTo, so a line built with
	 * the first constructor shows no head until lineTo runs.
	 */
	private boolean drawArrow = false;
	/**
	 * Length of each arrowhead stroke, measured back from the last point.
	 */
	private static final float arrowLength = 40;
	// Angle should be constant 30 degrees.
	private static final float angle = 30;

	public Line(int color, LineType lineType) {
		super(color);
		m_Path = new Path();
		mPoints = new ArrayList<PointF>();
		mArrowPath = new Path();
		// Dash pattern is 10 drawn and 10 blank, starting 5 units into the cycle; it goes on the
		// same Paint that draw later uses.
		if (lineType == LineType.DOTTED || lineType==LineType.DOTTEDWITHARROW) {
			this.getPaint().setPathEffect(
					new DashPathEffect(new float[] { 10, 10 }, 5));
		}
		mLineType = lineType;
	}

	public Line(JSONObject data) {
		super(data);
		m_Path = new Path();
		mPoints = new ArrayList<PointF>();
		mArrowPath = new Path();

		// Any missing or malformed key ends parsing here, leaving the path and point list with
		// whatever was read before it.
		try {
			// LineType is stored as the enum ordinal, so reordering the enum changes what saved
			// lines load as.
			this.mLineType = LineType.values()[data.getInt("LineType")];
			if (this.mLineType == LineType.DOTTED || this.mLineType==LineType.DOTTEDWITHARROW) {
				this.getPaint().setPathEffect(
						new DashPathEffect(new float[] { 10, 10 }, 5));
			}
			JSONArray points = data.getJSONArray("Points");
			if (points != null) {

				for (int i = 0; i < points.length(); i++) {
					JSONObject jobj = (JSONObject) points.get(i);
					PointF point = new PointF();
					point.set((float) jobj.getDouble("pointX"),
							(float) jobj.getDouble("pointY"));
					mPoints.add(point);
					if (i==0) {
						m_Path.moveTo(point.x, point.y);
					}
					else if (i==(points.length()-1)) {
						m_Path.lineTo(point.x, point.y);
					}
					else {
						// Middle points are smoothed: the previous point becomes the control point
						// and the curve ends halfway to the current one, e.g. prev (0,0) and point
						// (10,4) give quadTo(0,0, 5,2). Points closer than 4 on both axes stay in
						// mPoints but add nothing to the path.
						JSONObject prev = (JSONObject) points.get(i-1);
						float dX = Math.abs(point.x
								- (float) prev.getDouble("pointX"));
						float dY = Math.abs(point.y
								- (float) prev.getDouble("pointY"));
						if (dX >= 4 || dY >= 4) {
							m_Path.quadTo((float) prev.getDouble("pointX"),
									(float) prev.getDouble("pointY"),
									(point.x + (float) prev.getDouble("pointX")) / 2,
									(point.y + (float) prev.getDouble("pointY")) / 2);
						}
					}
				}
			}
			if (this.mLineType==LineType.DOTTEDWITHARROW || this.mLineType==LineType.SOLIDWITHARROW) {
				drawArrow = true;
			}
		} catch (JSONException e) {
		}

	}

	@Override
	void draw(Canvas canvas) {
		canvas.drawPath(m_Path, this.getPaint());

		// The head needs at least four points, and its direction runs from the third-last point to
		// the last one.
		if (drawArrow && mPoints.size()>3) {
			mArrowPath.reset();
			double tempLength;
			PointF lastPoint = mPoints.get(mPoints.size()-1);
			PointF thirdLastPoint = mPoints.get(mPoints.size()-3);
			//Drawing the arrow
			tempLength = Math.sqrt((Math.pow((thirdLastPoint.x-lastPoint.x), 2)) + (Math.pow((thirdLastPoint.y-lastPoint.y), 2))); 
			// (cx, cy) lies arrowLength back along the line from the last point toward the
			// third-last, e.g. last (0,0) and third-last (100,0) give length 100 and (40,0).
			float cx = (float) (arrowLength / tempLength) * (thirdLastPoint.x-lastPoint.x) + lastPoint.x; 
			float cy = (float) (arrowLength / tempLength) * (thirdLastPoint.y-lastPoint.y) + lastPoint.y;
			// Rotating that back vector by +30 and then -30 degrees about the last point gives the
			// two wings; in the example above they start near (34.6, 20) and (34.6, -20) and each
			// runs to (0,0).
			float rotx = (float)( (cx-lastPoint.x) * Math.cos(Math.toRadians(angle)) - (cy-lastPoint.y) * Math.sin(Math.toRadians(angle)));
			float roty = (float)( (cx-lastPoint.x) * Math.sin(Math.toRadians(angle)) + (cy-lastPoint.y) * Math.cos(Math.toRadians(angle)));
			mArrowPath.moveTo(lastPoint.x + rotx,lastPoint.y + roty);
			mArrowPath.lineTo(lastPoint.x,lastPoint.y);
			rotx = (float)( (cx-lastPoint.x) * Math.cos(Math.toRadians(-angle)) - (cy-lastPoint.y) * Math.sin(Math.toRadians(-angle)));
			roty = (float)( (cx-lastPoint.x) * Math.sin(Math.toRadians(-angle)) + (cy-lastPoint.y) * Math.cos(Math.toRadians(-angle)));
			mArrowPath.moveTo(lastPoint.x+rotx,lastPoint.y+roty);
			mArrowPath.lineTo(lastPoint.x, lastPoint.y);

			canvas.drawPath(mArrowPath, getPaint());
		}
	}

	@Override
	boolean isSelected(float x, float y) {
		float dX, dY;
		double distance;
		// Checks if the point lies near one of the line's points within the threshold
		if (mPoints != null) {
			for (PointF point : mPoints) {
				dX = Math.abs(x - point.x);
				dY = Math.abs(y - point.y);

				// The distance must be strictly below 20, e.g. a stored point (10,10) and a touch
				// at (22,26) give exactly 20, which does not select.
				distance = Math.sqrt(Math.pow(dX, 2) + Math.pow(dY, 2));

				if (distance < threshold) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	protected void moveTo(float x, float y) {
		super.moveTo(x, y);

		// A new stroke starts a new path; the point list keeps its entries and gets this start
		// point appended.
		m_Path.reset();
		m_Path.moveTo(x, y);
		PointF point = new PointF();
		point.set(x,y);
		this.mPoints.add(point);
	}

	@Override
	protected void quadTo(float x1, float y1, float x2, float y2) {
		super.quadTo(x1, y1, x2, y2);

		m_Path.quadTo(x1, y1, x2, y2);
		PointF point = new PointF();
		// Only the control point (x1, y1) is recorded, not the curve's end point.
		point.set(x1, y1);
		mPoints.add(point);
	}

	@Override
	protected void lineTo(float x, float y, Canvas canvas) {
		super.lineTo(x, y, canvas);

		m_Path.lineTo(x, y);
		PointF point = new PointF();
		point.set(x, y);
		mPoints.add(point);
		if (this.mLineType==LineType.DOTTEDWITHARROW || this.mLineType==LineType.SOLIDWITHARROW) {
			drawArrow = true;
		}
		// Draws onto the caller's canvas at once, apart from draw.
		canvas.drawPath(m_Path, this.getPaint());
	}

	@Override
	protected void moveShape(float deltaX, float deltaY) {
		super.moveShape(deltaX, deltaY);

		// Path and points move together, so later hit tests and the arrowhead follow the shape.
		m_Path.offset(deltaX, deltaY);
		for (PointF point : mPoints) {
			point.offset(deltaX, deltaY);
		}
	}

	@Override
	protected JSONObject getShapeData() {
		JSONObject data = new JSONObject();
		try {
			data.put("Type", "Line");
			data.put("Color", this.getColor());
			// Color, LineType and Points are all that is written. X, Y, Width and Height are
			// absent, so on reload Shape(JSONObject) stops at "X" and leaves the box at zero.
			data.put("LineType", this.mLineType.ordinal());

			JSONArray points = new JSONArray();
			for (PointF point : mPoints) {
				JSONObject jPoint = new JSONObject();
				jPoint.put("pointX", point.x);
				jPoint.put("pointY", point.y);
				points.put(jPoint);
			}
			data.put("Points", points);
		} catch (JSONException e) {
			data = null;
		}

		return data;
	}
}
