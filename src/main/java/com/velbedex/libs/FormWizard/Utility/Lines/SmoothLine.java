/*
 * Smooths a track of map positions. SmoothTracklog projects the LatLngs to planar points with
 * GeoTransformer and joins consecutive points into Line segments. smoothLine then moves each inner
 * vertex halfway toward the mean of a five-point window centred on it. getPoints turns the
 * segments back into a vertex list, which is projected back to LatLngs. Every window reads the
 * unsmoothed vertices, so one smoothed point never feeds the next.
 */
package com.velbedex.libs.FormWizard.Utility.Lines;

import com.velbedex.libs.FormWizard.Projection.Transformers.GeoTransformer;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SmoothLine {
    /**
     * Lists with fewer than four segments are returned as the same list. Otherwise the result has
     * as many segments as the input: the first and last segments are kept as they are, and the two
     * vertices at each end stay in place, because a five-point window needs two neighbours on each
     * side.
     */
    public List<Line> smoothLine(List<Line> lines) {
        if(lines.size() < 4)
            return lines;
        List<Line> smoothedLine = new ArrayList<>();
        List<Point> pointLines = getPoints(lines);
        smoothedLine.add(lines.get(0));
        Point prevPoint = pointLines.get(1);
        // Example: four segments give five vertices and a single pass with i = 2. Its window is
        // vertices 0 to 4, and the middle of that window is vertex 2.
        for(int i = 2; i < pointLines.size() - 2; i++) {
            Point newPoint = smoothPoint(pointLines.subList(i-2, i+3));
            smoothedLine.add(new Line(prevPoint, newPoint));
            prevPoint = newPoint;
        }
        // Joins the last smoothed vertex to the unchanged start of the final segment.
        smoothedLine.add(new Line(prevPoint, new Point(lines.get(lines.size()-1).x1, lines.get(lines.size()-1).y1)));
        smoothedLine.add(lines.get(lines.size() - 1));
        return smoothedLine;
    }

    /**
     * Assumes the segments are chained end to start. It reads the start of every segment but only
     * the end of the last one, so the end points of inner segments are ignored. An empty list
     * throws IndexOutOfBoundsException.
     */
    public List<Point> getPoints(List<Line> lines) {
        List<Point> pointLines = new ArrayList<>();
        for(Line line : lines) {
            pointLines.add(new Point(line.x1, line.y1));
        }
        pointLines.add(new Point(lines.get(lines.size()-1).x2, lines.get(lines.size()-1).y2));
        return pointLines;
    }

    /**
     * Returns the point halfway between the middle element, at index size / 2, and the mean of the
     * list. Example: x values 0, 1, 5, 3, 4 average 2.6, and with the middle value 5 the new x is
     * (5 + 2.6) / 2 = 3.8.
     */
    public Point smoothPoint(List<Point> listPoints) {
        double xSum = 0, ySum = 0;
        for (Point point : listPoints) {
            xSum += point.x;
            ySum += point.y;
        }
        double xAvg = xSum / listPoints.size();
        double yAvg = ySum / listPoints.size();
        Point avgPoint = new Point(xAvg, yAvg);

        Point middlePoint = listPoints.get(listPoints.size() / 2);
        double newX = (middlePoint.x + avgPoint.x) / 2;
        double newY = (middlePoint.y + avgPoint.y) / 2;
        Point newPoint = new Point(newX, newY);
        return newPoint;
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

        public Line(double x1, double y1, double x2, double y2) {
            this.x1 = x1;
            this.y1 = y1;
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

        public double slope(Point a, Point b) {
            return slope(a.getX(), a.getY(), b.getX(), b.getY());
        }
        public double slope(double x1, double y1, double x2, double y2) {
            return (y2 - y1) / (x2 - x1);
        }

        public double intercept(double x1, double y1, double x2, double y2) {
            return y1 - (slope(x1, y1, x2, y2) * x1);
        }

        public double intercept(Point a, Point b) {
            return intercept(a.getX(), a.getY(), b.getX(), b.getY());
        }

        @Override
        public String toString() {
            // Prints both x values first and then both y values.
            return "[(" + x1 + ", " + x2 + "), (" + y1 + ", " + y2 + ")] m=" + slope() + ", b=" + intercept();
        }
    }

    public List<LatLng> SmoothTracklog(List<LatLng> latLngs) {
        List<Point> curPointLines = LatLngsToPoints(latLngs); //line => point -> tọa độ phẳng;
        // Needs at least two positions. With fewer, no segment is built, smoothLine returns the
        // empty list, and getPoints reads from that empty list.
        List<Line> curLines = new ArrayList<>();
        for(int i = 0; i < curPointLines.size()-1; i++) {
            curLines.add(new Line(curPointLines.get(i), curPointLines.get(i+1)));
        }
        List<Line> newLines = smoothLine(curLines);
        List<Point> resultPointLines = getPoints(newLines); // point -> point
        List<LatLng> latLngList = PointsToLatLngs(resultPointLines);
        return latLngList;
    }

    public List<Point> LatLngsToPoints(List<LatLng> latLngs) {
        List<Point> points = new ArrayList<>();
        GeoTransformer geoTransformer = new GeoTransformer();
        for (LatLng latlng : latLngs) {
            // Uses the same two constants as the reverse call in PointsToLatLngs, so a round trip
            // uses matching parameters.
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
}
