/*
 * Reduces a track of map positions to fewer vertices. SimplifyTracklog projects each LatLng to
 * planar x/y points with GeoTransformer, runs the Douglas-Peucker recursion on those points, and
 * projects the kept points back to LatLngs. douglasPeucker uses findPerpendicularDistance to
 * measure each interior point against the chord joining the current first and last points, and
 * splits at the farthest point when its distance exceeds epsilon. Point and Line are inner
 * classes, so they are created from within a SimplifyLine instance.
 */
package com.velbedex.libs.FormWizard.Utility.Lines;

import com.velbedex.libs.FormWizard.Projection.Transformers.GeoTransformer;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SimplifyLine {

    /**
     * Khoảng cách từ điểm đến đường thẳng nối nhau.
     */
    public double findPerpendicularDistance(Point pt, Line line) {
        // Equal x values would make the slope below divide by zero, so this case is measured
        // directly: a single-point chord gives the straight distance, and a vertical chord gives
        // the horizontal offset.
        if (line.x2 == line.x1) // vertical chord, or both ends at one place
            return line.y2 == line.y1 ? Math.hypot(pt.x - line.x1, pt.y - line.y1) : Math.abs(pt.x - line.x1);
        // Uses the slope-intercept form y = m x + b of the line, so the result is the distance to
        // the infinite line, not the segment. Example: ends (0,0) and (2,2) give m = 1 and b = 0,
        // and point (0,2) gives |0 - 2 + 0| / sqrt(2) ≈ 1.41.
        double slope = (line.y2 - line.y1) / (line.x2 - line.x1);
        double intercept = line.y1 - (line.x1 * slope);
        double distance = Math.abs((slope * pt.x) - pt.y + intercept) / Math.sqrt(Math.pow(slope, 2) + 1);
        return distance;
    }
    /***
     * Làm mượt đường theo đường thẳng của thuật toán Douglas Peucker.
     * @param pointList - Dạng danh sách điểm.
     * @param epsilon - Sai số.
     */
    public List<Point> douglasPeucker(List<Point> pointList, double epsilon) {
        // pointList must hold at least one point, because get(0) throws on an empty list. The
        // sublists passed down are views of the caller's list, which are read but never changed.
        List<Point> outList = new ArrayList<>();
        int index = 0;
        double dmax = 0.0;
        outList.add(pointList.get(0));
        // Only interior points are scanned, so a two-point list returns both ends. The strict >
        // keeps the first index when distances tie.
        for(int i = 1; i < pointList.size()-1; i++){
            double d = findPerpendicularDistance(pointList.get(i), new Line(pointList.get(0), pointList.get(pointList.size()-1)));
            if(d > dmax) {
                index = i;
                dmax = d;
            }
        }
        if(dmax > epsilon){ // both halves hold the split point and their ends; the ends of the whole are added here
            // Example: for (0,0), (1,1), (2,0) with epsilon 0.5, the chord is y = 0 and (1,1) lies
            // 1 away. The list splits at index 1, each two-point half returns itself, and all
            // three points are kept.
            List<Point> recResults1 = douglasPeucker(pointList.subList(0, index + 1), epsilon);
            List<Point> recResults2 = douglasPeucker(pointList.subList(index, pointList.size()), epsilon);
            // Dropping the first element of each half skips the start that was already added and
            // the split point that repeats at the head of the second half. The second half's last
            // point is added once, below.
            outList.addAll(recResults1.subList(1, recResults1.size()));
            outList.addAll(recResults2.subList(1, recResults2.size() - 1));
        }
        outList.add(pointList.get(pointList.size()-1));
        return outList;
    }

    public class Point
    {
        double x;
        double y;

        public Point(double x2, double y2) {
            this.x = x2;
            this.y = y2;
        }
        public double getX() {
            return x;
        }
        public void setX(double x) {
            this.x = x;
        }
        public double getY() {
            return y;
        }
        public void setY(double y) {
            this.y = y;
        }
    }

    public class Line
    {
        public double x1;
        public double y1;
        public double x2;
        public double y2;

        public Line(double x, double y, double x2, double y2) {
            this.x1 = x;
            this.y1 = y;
            this.x2 = x2;
            this.y2 = y2;
        }

        public Line(Point a, Point b) {
            this.x1 = a.x;
            this.y1 = a.y;
            this.x2 = b.x;
            this.y2 = b.y;
        }
        /**
         * Returns NaN for a vertical line, so intercept() and toString() also show NaN in that
         * case.
         */
        public double slope() {
            if ((x2 - x1) == 0)
                return Double.NaN;
            else
                return (y2 - y1) / (x2 - x1);
        }

        public double intercept() {
            return y1 - (slope() * x1);
        }

        /**
         * These overloads ignore the instance fields and work only on their arguments.
         */
        public double slope(Point a, Point b) {
            return slope(a.x, a.y, b.x, b.y);
        }
        public double slope(double x1, double y1, double x2, double y2) {
            return (y2 - y1) / (x2 - x1);
        }

        public double intercept(double x1, double y1, double x2, double y2) {
            return y1 - (slope(x1, y1, x2, y2) * x1);
        }

        public double intercept(Point a, Point b) {
            return intercept(a.x, a.y, b.x, b.y);
        }

        @Override
        public String toString() {
            // Prints both x values first and then both y values, not one point after the other.
            return "[(" + x1 + ", " + x2 + "), (" + y1 + ", " + y2 + ")] m=" + slope() + ", b=" + intercept();
        }
    }

    /**
     * Converts the positions in order and reads element 0 as x and element 1 as y. It passes the
     * same two constants that PointsToLatLngs passes to the reverse call, so a round trip uses
     * matching parameters.
     */
    public List<Point> LatLngsToPoints(List<LatLng> latLngs) {
        List<Point> points = new ArrayList<>();
        GeoTransformer geoTransformer = new GeoTransformer();
        for (LatLng latlng : latLngs) {
            double[] pts = geoTransformer.Trans_WGS84_LL_To_VN2000_UTM(latlng.latitude, latlng.longitude, 105.0, 0.9996);
            points.add(new Point(pts[0], pts[1]));
        }
        return points;
    }

    public List<LatLng> PointsToLatLngs(List<Point> points) {
        List<LatLng> latLngs = new ArrayList<>();
        GeoTransformer geoTransformer = new GeoTransformer();
        for (Point p : points) {
            double[] latlngs = geoTransformer.Trans_VN2000_UTM_To_WGS84_LL(p.x, p.y, 105.0, 0.9996);
            latLngs.add(new LatLng(latlngs[0], latlngs[1]));
        }
        return latLngs;
    }

    /***
     * Làm mượt đường theo đường thẳng của thuật toán Douglas Peucker.
     */
    public List<LatLng> SimplifyTracklog(List<LatLng> latLngs, double epsilon) {
        // epsilon is compared with distances in the projected plane, not in degrees.
        List<Point> curPointLines = LatLngsToPoints(latLngs); //line => point -> tọa độ phẳng;
        List<Point> resultPointLines = douglasPeucker(curPointLines, epsilon); // point -> point
        List<LatLng> latLngList = PointsToLatLngs(resultPointLines);
        return latLngList;
    }
}
