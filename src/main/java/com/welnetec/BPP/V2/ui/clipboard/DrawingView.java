/*
 * Custom view that keeps an ordered list of circles, crosses and freehand lines, draws them in
 * list order and edits them by touch. A touch on an existing shape drags it, while a touch on
 * empty space adds a shape of the current type there, and for lines the following moves extend the
 * stroke. The list can be serialized to a JSON array, either returned or stored by name through
 * SharePref, and rebuilt from that form using each object's Type field.
 */
package com.welnetec.BPP.V2.ui.clipboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnetec.BPP.V2.utils.SharePref;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawingView extends View implements View.OnTouchListener {

    /**
     * Minimum move in either axis before a stroke gets a new segment; smaller moves accumulate
     * until one reaches it.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Static, so every DrawingView shares one current color; each constructor call resets it to
     * black.
     */
    private static int mColor;
    private static float CIRCLE_SIZE = 40;
    private static float CROSS_SIZE = 32;
    /**
     * Last accepted touch point; drags move the selected shape by the offset from it, and strokes
     * curve from it.
     */
    private float mX, mY;

    private Canvas m_Canvas;

    private Shape.ShapeType mCurrentType;
    /**
     * Shapes in the order added; later entries are drawn on top and hit-tested first, and undo
     * removes the last one.
     */
    private ArrayList<Shape> mShapes = new ArrayList<Shape>();
    private Shape mSelectedShape;
    /**
     * True only from an ACTION_DOWN that started a new line until the next ACTION_UP; meanwhile
     * the last list entry is that line.
     */
    private boolean isDrawing;

    private Line.LineType mLineType;

    public DrawingView(Context c, AttributeSet attrs) {
        super(c, attrs);

        // In the layout editor preview, the rest of the setup, including the touch listener, is
        // skipped.
        if (isInEditMode())
            return;

        mColor = Color.BLACK;

        isDrawing = false;
        mSelectedShape = null;

        mCurrentType = Shape.ShapeType.Line;
        mLineType = Line.LineType.SOLID;

        setFocusable(true);
        setFocusableInTouchMode(true);

        this.setBackgroundColor(Color.TRANSPARENT);

        this.setOnTouchListener(this);

        onCanvasInitialization();
    }

    public void setShapeType(final Shape.ShapeType type) {
        mCurrentType = type;
    }

    public void setColor(final int color) {
        mColor = color;
    }

    /**
     * Black becomes red, and red or any other color becomes black; the new color is returned for
     * the caller to show.
     */
    public int switchColor() {

        if (mColor == Color.BLACK)
            mColor = Color.RED;
        else
            mColor = Color.BLACK;

        return mColor;
    }

    public void setLineType(final Line.LineType type) {
        mLineType = type;
    }

    public void onCanvasInitialization() {
        m_Canvas = new Canvas();
    }

    /**
     * Replaces the shapes with those stored under name in the SharePref map, then redraws. An
     * empty stored string leaves the view empty. One try wraps the whole loop, so a JSON error
     * stops parsing and keeps the shapes read before it.
     */
    public void loadClipboard(Context context, String name) {

        mShapes.clear();

        HashMap<String, String> clipboards = SharePref.getClipboards(context);
        String shapesData = clipboards.get(name);
        if(!shapesData.equals("")) {

            try {

                JSONArray shapesArr = new JSONArray(shapesData);

                for (int i = 0; i < shapesArr.length(); i++) {

                    JSONObject obj = (JSONObject) shapesArr.get(i);

                    // The Type field chooses the subclass; objects with any other Type are
                    // skipped.
                    String typeVal = obj.getString("Type");
                    if (typeVal.equals("Circle")) {
                        Circle circle = new Circle(obj);
                        mShapes.add(circle);
                    } else if (typeVal.equals("Cross")) {
                        Cross cross = new Cross(obj);
                        mShapes.add(cross);
                    } else if (typeVal.equals("Line")) {
                        Line line = new Line(obj);
                        mShapes.add(line);
                    }
                }
            } catch (JSONException e) {}
        }
        invalidate();
    }

    /**
     * Same rebuild from an in-memory array, but each element has its own try, so a malformed
     * element is skipped and the rest still load.
     */
    public void loadClipboard(JSONArray shapes) {

        mShapes.clear();

        for (int i = 0; i < shapes.length(); i++) {

            try {

                JSONObject obj = (JSONObject) shapes.get(i);

                String typeVal = obj.getString("Type");
                if (typeVal.equals("Circle")) {
                    Circle circle = new Circle(obj);
                    mShapes.add(circle);
                } else if (typeVal.equals("Cross")) {
                    Cross cross = new Cross(obj);
                    mShapes.add(cross);
                } else if (typeVal.equals("Line")) {
                    Line line = new Line(obj);
                    mShapes.add(line);
                }
            } catch (JSONException e) {}
        }

        invalidate();
    }

    /**
     * Serializes every non-null shape into a JSON array string and stores it under name, replacing
     * any earlier entry; the whole map is read, updated and written back.
     */
    public void saveClipboard(Context context, String name) {

        JSONArray shapesArr = new JSONArray();

        for (Shape shape : mShapes) {

            if (shape != null) {
                JSONObject data = shape.getShapeData();
                shapesArr.put(data);
            }
        }

        HashMap<String, String> clipboards = SharePref.getClipboards(context);
        clipboards.put(name, shapesArr.toString());
        SharePref.saveClipboards(context, clipboards);
    }

    /**
     * Same serialization as saveClipboard, but returned instead of stored; the result can be
     * passed to loadClipboard(JSONArray).
     */
    public JSONArray getShapes() {

        JSONArray shapesArr = new JSONArray();

        for (Shape shape : mShapes) {

            if (shape != null) {
                JSONObject data = shape.getShapeData();
                shapesArr.put(data);
            }
        }

        return shapesArr;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        float x = motionEvent.getX();
        float y = motionEvent.getY();

        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:

                touch_start(x, y);

                // A touch on an existing shape selects it for dragging and creates nothing new.
                mSelectedShape = findShapeAt(x, y);
                if (mSelectedShape == null) {

                    if (mCurrentType == Shape.ShapeType.Circle) {

                        Circle newCircle = new Circle(mColor);
                        // This centers the box on the touch: with CIRCLE_SIZE 40, a touch at (100,
                        // 100) gives a box from (80, 80) to (120, 120).
                        newCircle.setX(x - CIRCLE_SIZE / 2);
                        newCircle.setY(y - CIRCLE_SIZE / 2);
                        newCircle.setWidth(CIRCLE_SIZE);
                        newCircle.setHeight(CIRCLE_SIZE);

                        mShapes.add(newCircle);

                    } else if (mCurrentType == Shape.ShapeType.Cross) {

                        Cross newCross = new Cross(mColor);
                        newCross.setX(x - CROSS_SIZE/2);
                        newCross.setY(y - CROSS_SIZE/2);
                        newCross.setWidth(CROSS_SIZE);
                        newCross.setHeight(CROSS_SIZE);

                        mShapes.add(newCross);

                    } else if (mCurrentType == Shape.ShapeType.Line) {

                        Line line = new Line(mColor, mLineType);
                        line.moveTo(x, y);
                        isDrawing = true;

                        mShapes.add(line);
                    }
                }

                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:

                if (mSelectedShape != null) {

                    // Drag by the offset since the previous event, then store the new point so the
                    // next move is measured from it.
                    float distX = x - mX;
                    float distY = y - mY;

                    if (mSelectedShape instanceof Line)
                        mSelectedShape.moveShape(distX, distY);
                    else {
                        mSelectedShape.setX(mSelectedShape.getX() + distX);
                        mSelectedShape.setY(mSelectedShape.getY() + distY);
                    }

                    touch_move(x, y);

                } else if (isDrawing) {

                    Shape shape = mShapes.get(mShapes.size() - 1);
                    if (shape != null && shape instanceof Line) {
                        float dx = Math.abs(x - mX);
                        float dy = Math.abs(y - mY);
                        // Smaller moves are ignored and mX, mY are kept, so they add up until one
                        // axis reaches the tolerance.
                        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                            // The curve's control point is the previous point and it ends at the
                            // midpoint: from (100, 100) to (110, 104) this adds quadTo(100, 100,
                            // 105, 102).
                            shape.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                            mX = x;
                            mY = y;
                        }
                    }
                }

                invalidate();

                break;
            case MotionEvent.ACTION_UP:

                if (isDrawing) {

                    Shape shape = mShapes.get(mShapes.size() - 1);
                    if (shape != null && shape instanceof Line) {
                        // Finishes the stroke at the last accepted point, which can lag the lift
                        // point by less than TOUCH_TOLERANCE.
                        shape.lineTo(mX, mY, m_Canvas);
                    }
                }

                isDrawing = false;

                touch_up();
                invalidate();

                break;
        }

        // Returning true consumes the down event, so the view keeps receiving the gesture's move
        // and up events.
        return true;
    }

    /**
     * Walks from the end, so among overlapping shapes the top one (added last) wins; returns null
     * when none contains the point.
     */
    private Shape findShapeAt(float x, float y) {

        Shape shape = null;

        for (int i = mShapes.size() - 1; i >= 0; i--) {
            final Shape sh = mShapes.get(i);
            if (sh.isSelected(x, y)) {
                shape = sh;
                break;
            }
        }

        return shape;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        for (Shape shape : mShapes) {
            shape.draw(canvas);
        }
    }

    private void touch_start(float x, float y) {
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        mX = x;
        mY = y;
    }

    private void touch_up() {
    }

    public void reset() {
        mShapes.clear();
        invalidate();
    }

    /**
     * Removes the most recently added shape, drawn or loaded; a drag adds no entry, so it is not
     * undone.
     */
    public void undo() {
        if (mShapes != null && mShapes.size() > 0) {
            mShapes.remove(mShapes.size() - 1);
            invalidate();
        }
    }
}
