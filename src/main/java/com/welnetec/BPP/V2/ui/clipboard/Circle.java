/*
 * Shape subclass drawn as a circle inside its box, selected by any touch inside that box, and
 * serialized with Type Circle.
 */
package com.welnetec.BPP.V2.ui.clipboard;

import android.graphics.Canvas;

import org.json.JSONException;
import org.json.JSONObject;

public class Circle extends Shape {

    public Circle(int color) {
        super(color);
    }

    public Circle(JSONObject data) {
        super(data);
    }

    @Override
    void draw(Canvas canvas) {

        // The radius is half the smaller side, so a non-square box gives a circle fitting its
        // shorter side; a 40 by 40 box gives radius 20.
        float radius = Math.min(getWidth(), getHeight()) / 2;
        canvas.drawCircle(getCenterX(), getCenterY(), radius, getPaint());
    }

    @Override
    boolean isSelected(float x, float y) {
        return (x >= getX() && x <= getX() + getWidth()) && (y >= getY() && y <= getY() + getHeight());
    }

    @Override
    protected JSONObject getShapeData() {

        JSONObject obj = super.getShapeData();

        try {
            obj.put("Type", "Circle");
        } catch (JSONException e) {}

        return obj;
    }
}
