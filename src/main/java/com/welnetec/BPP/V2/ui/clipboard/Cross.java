/*
 * Shape subclass drawn as the two diagonals of its box, forming an X, hit-tested against the whole
 * box, and tagged Type Cross when serialized.
 */
package com.welnetec.BPP.V2.ui.clipboard;

import android.graphics.Canvas;

import org.json.JSONException;
import org.json.JSONObject;

public class Cross extends Shape {


    public Cross(int color) {
        super(color);
    }

    public Cross(JSONObject data) {
        super(data);
    }

    @Override
    void draw(Canvas canvas) {

        /* \ */
        canvas.drawLine(getX(), getY(), getX() + getWidth(), getY()+getHeight(), getPaint());

        /* / */
        canvas.drawLine(getX(), getY()+getHeight(), getX() + getWidth(), getY(), getPaint());
    }

    @Override
    boolean isSelected(float x, float y) {
        return (x >= getX() && x <= getX() + getWidth()) && (y >= getY() && y <= getY() + getHeight());
    }

    @Override
    protected JSONObject getShapeData() {

        JSONObject obj = super.getShapeData();

        try {
            // loadClipboard in DrawingView matches this exact string to rebuild a Cross, so
            // changing it stops saved crosses from loading.
            obj.put("Type", "Cross");
        } catch (JSONException e) {}

        return obj;
    }
}
