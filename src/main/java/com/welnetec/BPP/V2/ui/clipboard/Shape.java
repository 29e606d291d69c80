/*
 * Base for drawable clipboard shapes: holds a color and an x/y/width/height box, builds a stroke
 * Paint from the color on first use, and reads or writes those fields as JSON. Subclasses
 * implement draw and isSelected, and override the empty moveTo, quadTo, lineTo and moveShape hooks
 * to build and move their own geometry.
 */
package com.welnetec.BPP.V2.ui.clipboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class Shape {
	
	public enum ShapeType{
		Circle,Cross,Line
	}

	private int color = Color.BLACK;
	private float x;
	private float y;
	private float width;
	private float height;
	private ShapeType type;
    
	private Paint paint;
	
	public Shape(int color) {
		this.color = color;
	}
	/**
	 * All keys are read in one try block, so the first missing or non-numeric key leaves it and
	 * every later field at its default; for example, a missing "Y" keeps y, width and height at
	 * zero.
	 */
	public Shape(JSONObject data) {
        try {
            this.color = data.getInt("Color");
            this.x = (float) data.getDouble("X");
            this.y = (float) data.getDouble("Y");
            this.width = (float) data.getDouble("Width");
            this.height = (float) data.getDouble("Height");

        } catch (JSONException e) {
        }
	}
	
    protected int getColor()
    {
    	return this.color;
    }

    protected float getX()
    {
    	return this.x;
    }
    
    protected float getY()
    {
    	return this.y;
    }
    
    protected float getWidth()
    {
    	return this.width;
    }
    
    protected float getHeight()
    {
    	return this.height;
    }
    
    protected void setX(float value)
    {
    	this.x = value;
    }
    
    protected void setY(float value)
    {
    	this.y = value;
    }
    
    protected void setWidth(float value)
    {
    	this.width = value;
    }
    
    protected void setHeight(float value)
    {
    	this.height = value;
    }
    
    protected void setType(ShapeType type)
    {
    	this.type = type;
    }
    
    protected float getCenterX()
    {
    	// Center is the left edge plus half the width, e.g. x 10 and width 30 give 25.
    	return this.x + this.width/2;
    }
    
    protected float getCenterY()
    {
    	return this.y + this.height/2;
    }
    
    protected Paint getPaint()
    {
    	// Built on first use from the color held then, with a 4-unit round-capped stroke. A
    	// subclass that changes it, as a dash effect does, changes the same object that later
    	// draws.
    	if(this.paint == null)
    	{
    		this.paint = new Paint();
    		this.paint.setAntiAlias(true);
    		this.paint.setDither(true);
    		this.paint.setStrokeWidth(4);
    	    this.paint.setColor(this.color);
    		this.paint.setStrokeCap(Paint.Cap.ROUND);
    		this.paint.setStrokeJoin(Paint.Join.ROUND);
    		this.paint.setStyle(Paint.Style.STROKE);
    	}
    	
    	return paint;
    }

    protected void setPaint(Paint paint)
    {
    	this.paint = paint;
    }

    abstract void draw(Canvas canvas);
    abstract boolean isSelected(float x, float y);
    
    /**
     * These hooks do nothing here, so a shape that does not override them ignores the calls.
     */
    protected  void moveTo(float x, float y) { }
	protected void quadTo(float x1, float y1, float x2, float y2) { }
	protected void lineTo(float x1, float y1, Canvas canvas) { }
	protected void moveShape(float deltax, float deltay) { }
	/**
	 * Returns null if any put fails; the type field is not written.
	 */
	protected JSONObject getShapeData() {
        JSONObject data = new JSONObject();
        try {
            data.put("Color", this.getColor());
            data.put("X", this.getX());
            data.put("Y", this.getY());
            data.put("Width", this.getWidth());
            data.put("Height", this.getHeight());
        } catch (JSONException e) {
            data = null;
        }
        return data;
    }
}
