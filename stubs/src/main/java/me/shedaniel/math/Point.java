// Stand-in for REI's math library: a point on screen.
package me.shedaniel.math;

public class Point {

    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
