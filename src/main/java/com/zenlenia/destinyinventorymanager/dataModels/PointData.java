package com.zenlenia.destinyinventorymanager.dataModels;

//One point of a stat's display interpolation: x is the investment value, y the displayed value (weight).

public class PointData {
    private int mX;
    private int mY;

    public PointData(int x, int y) {
        mX = x;
        mY = y;
    }

    public int getX() {
        return mX;
    }

    public void setX(int x) {
        mX = x;
    }

    public int getY() {
        return mY;
    }

    public void setY(int y) {
        mY = y;
    }
}
