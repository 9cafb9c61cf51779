package app.detector;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.detector.WhiteRectangleDetector;

/**
 * Locates a code surrounded by white space, derives its corners and module counts from black/white
 * transitions, and samples it into a module grid.
 */
public final class QrDetector {
  public final BitMatrix image;
  public final WhiteRectangleDetector detector;

  /**
   * Throws NotFoundException from the WhiteRectangleDetector constructor before any detection
   * runs.
   */
  public QrDetector(BitMatrix image) throws NotFoundException {
    this.image = image;
    detector = new WhiteRectangleDetector(image);
  }

  /**
   * Locates the code in the image and samples its modules.
   *
   * @return {@link DetectorResult} holding the sampled bits and the four corner points
   * @throws NotFoundException if no code can be found
   */
  public DetectorResult detect() throws NotFoundException {
    ResultPoint[] corners = detector.detect();
    // Order matters: findFourthCorner reads corners[3] as its starting estimate and relies on the
    // indices set by the two rotations above.
    corners = orderCorners(corners);
    corners = orientCorners(corners);
    corners[3] = findFourthCorner(corners);
    if(corners[3] == null)
      throw NotFoundException.getNotFoundInstance();
    corners = expandCorners(corners);

    ResultPoint topLeft = corners[0];
    ResultPoint topRight = corners[1];
    ResultPoint bottomRight = corners[2];
    ResultPoint bottomLeft = corners[3];

    // Transitions plus one gives the module count along a side. For example, 9 transitions give 10
    // modules, and 10 transitions give 11, which the check below rounds up to 12.
    int dimensionTop = countTransitions(topLeft, bottomLeft) + 1;
    int dimensionRight = countTransitions(bottomRight, bottomLeft) + 1;

    if ((dimensionTop & 0x01) == 1) {
      dimensionTop += 1;
    }
    if ((dimensionRight & 0x01) == 1) {
      dimensionRight += 1;
    }

    // Treated as square when the counts are within a 2:3 ratio both ways. For example, 12 and 16
    // pass (48 < 96, 64 < 72), so both become 16. 12 and 18 fail (72 < 72 is false).
    if (4 * dimensionTop < 6 * dimensionRight && 4 * dimensionRight < 6 * dimensionTop) {
      // The matrix is square
      dimensionTop = dimensionRight = Math.max(dimensionTop, dimensionRight);
    }

    BitMatrix bits = sampleGrid(image,
        topLeft,
        topRight,
        bottomRight,
        bottomLeft,
        dimensionTop,
        dimensionRight);

    // The corners are returned in the same order they were passed to sampleGrid.
    return new DetectorResult(bits, new ResultPoint[]{topLeft, topRight, bottomRight, bottomLeft});
  }

  /**
   * Moves a point one pixel further away from the given reference point on each axis.
   *
   * @param point the point to move
   * @param fromX x coordinate of the reference point
   * @param fromY y coordinate of the reference point
   */
  public static ResultPoint expandPoint(ResultPoint point, float fromX, float fromY) {
    // Ties (x == fromX or y == fromY) move right or down.
    float x = point.getX();
    float y = point.getY();
    if(x < fromX) //extend to left
      x--;
    else //extend to right
      x++;
    if(y < fromY) //extend to top
      y--;
    else //extend to bottom
      y++;

    return new ResultPoint(x, y);
  }

  /**
   * Samples the code from the image using the four corner points.
   *
   * @param image the {@link BitMatrix} to sample
   * @param topLeftPoint the top left corner
   * @param topRightPoint the top right corner
   * @param bottomRightPoint the bottom right corner
   * @param bottomLeftPoint the bottom left corner
   * @param dimensionX number of modules horizontally
   * @param dimensionY number of modules vertically
   * @return a {@link BitMatrix} holding the sampled modules
   * @throws NotFoundException if the image can't be sampled
   */
  public static BitMatrix sampleGrid(BitMatrix image,
      ResultPoint topLeftPoint,
      ResultPoint topRightPoint,
      ResultPoint bottomRightPoint,
      ResultPoint bottomLeftPoint,
      int dimensionX,
      int dimensionY) throws NotFoundException {

    GridSampler sampler = GridSampler.getInstance();
    // Module centres sit at half-module offsets. Grid corner (dimensionX - 0.5, 0.5) maps to
    // bottomLeftPoint and (0.5, dimensionY - 0.5) maps to topRightPoint.
    return sampler.sampleGrid(image,
        dimensionX,
        dimensionY,
        0.5f,
        0.5f,
        dimensionX - 0.5f,
        0.5f,
        dimensionX - 0.5f,
        dimensionY - 0.5f,
        0.5f,
        dimensionY - 0.5f,
        topLeftPoint.getX(), topLeftPoint.getY(),
        bottomLeftPoint.getX(), bottomLeftPoint.getY(),
        bottomRightPoint.getX(), bottomRightPoint.getY(),
        topRightPoint.getX(), topRightPoint.getY());
  }

  /**
   * Counts the number of black/white transitions between two points, using something like Bresenham's algorithm.
   */
  public final int countTransitions(ResultPoint from, ResultPoint to) {
    // Coordinates are truncated toward zero. Only toY is clamped to the last row.
    int fromX = (int) from.getX();
    int fromY = (int) from.getY();
    int toX = (int) to.getX();
    int toY = Math.min(image.getHeight() - 1, (int) to.getY());

    boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
    // Swaps axes so the loop always steps along the longer axis.
    if (steep) {
      int temp = fromX;
      fromX = fromY;
      fromY = temp;
      temp = toX;
      toX = toY;
      toY = temp;
    }

    int dx = Math.abs(toX - fromX);
    int dy = Math.abs(toY - fromY);
    // Starting at -dx/2 centres the minor-axis steps along the line.
    int error = -dx / 2;
    int ystep = fromY < toY ? 1 : -1;
    int xstep = fromX < toX ? 1 : -1;
    int transitions = 0;
    // The colour at the start point is the reference, so a line that never changes colour returns
    // 0.
    boolean inBlack = image.get(steep ? fromY : fromX, steep ? fromX : fromY);
    // The end pixel toX itself is never sampled. A zero-length line returns 0.
    for (int x = fromX, y = fromY; x != toX; x += xstep) {

      boolean isBlack = image.get(steep ? y : x, steep ? x : y);
      if (isBlack != inBlack) {
        transitions++;
        inBlack = isBlack;
      }

      error += dy;
      if (error > 0) {
        if (y == toY) {
          break;
        }
        y += ystep;
        error -= dx;
      }
    }
    return transitions;
  }

  /**
   * Returns true if the point is inside this image
   */
  public final boolean isInside(ResultPoint pt) {
    float x = pt.getX();
    float y = pt.getY();
    // Accepts x in [0, width-1] and y in (0, height-1].
    return (x >= 0 && x <= (image.getWidth() - 1) && y > 0 && y <= (image.getHeight() - 1));
  }

  /**
   * Returns the point 1/(steps+1) of the way from p1 to p2. For example, steps 3 from (0,0) to
   * (8,4) gives (2,1).
   */
  public static ResultPoint interpolatePoint(ResultPoint p1, ResultPoint p2, int steps) {
    float diffX = (p2.getX() - p1.getX());
    float diffY = (p2.getY() - p1.getY()) / (steps + 1);
    float resultX = p1.getX() + diffX / (steps + 1);
    float resultY = p1.getY() + diffY;
    return new ResultPoint(resultX, resultY);
  }

  /**
   * Estimates the missing fourth corner.
   *
   * @param corners the corner points; the last one is replaced by the caller
   * @return the estimated corner, or null if no candidate lies inside the image
   */
  public final ResultPoint findFourthCorner(ResultPoint[] corners) {
    // Builds two candidates, each one transition-derived step from p4 along a side direction.
    // Adding one to each distance keeps the divisors nonzero.
    ResultPoint p1 = corners[0];
    ResultPoint p2 = corners[1];
    ResultPoint p3 = corners[2];
    ResultPoint p4 = corners[3];
    int dist14 = countTransitions(p1, p4);
    ResultPoint m1 = interpolatePoint(p1, p2, (countTransitions(p2, p4) + 1) * 4);
    ResultPoint m2 = interpolatePoint(p3, p2, (dist14 + 1) * 4);
    int dist1 = countTransitions(m1, p4);
    int dist2 = countTransitions(m2, p4);
    ResultPoint potentials[] = new ResultPoint[2];
    float dx = p3.getX() - p2.getX();
    float dy = p3.getY() - p2.getY();
    potentials[0] = new ResultPoint(p4.getX() + dx/(dist1+1), p4.getY() + dy/(dist1+1));
    dx = p1.getX() - p2.getX();
    dy = p1.getY() - p2.getY();
    potentials[1] = new ResultPoint(p4.getX() + dx/(dist2+1), p4.getY() + dy/(dist2+1));
    //true if outside the image
    if (!isInside(potentials[0])) {
      if (isInside(potentials[1])) {
        return potentials[1];
      }
      return null;
    } else if (!isInside(potentials[1])) {
      return potentials[0];
    } else {
      // When both candidates are inside, prefers the one whose lines from m1 and m2 cross more
      // transitions. Ties go to potentials[1].
      if (countTransitions(m1, potentials[0]) + countTransitions(m2, potentials[0]) > countTransitions(m1, potentials[1]) + countTransitions(m2, potentials[1])) {
        return potentials[0];
      } else {
        return potentials[1];
      }
    }

  }

  /**
   * Rotates the order of the corner points according to the side with the fewest transitions.
   *
   * @param cornerPoints the unordered corner points in an image.
   * @return the reordered corner points.
   */
  public final ResultPoint[] orderCorners(ResultPoint[] cornerPoints) {
    ResultPoint[] orderedCorners = new ResultPoint[4];
    ResultPoint point1 = cornerPoints[0];
    ResultPoint point2 = cornerPoints[1];
    // Indices 3 and 2 are read in this order so that point1..point4 pair up as the four measured
    // sides.
    ResultPoint point3 = cornerPoints[3];
    ResultPoint point4 = cornerPoints[2];

    int pointDist12 = countTransitions(point1, point2);
    int pointDist23 = countTransitions(point2, point3);
    int pointDist34 = countTransitions(point3, point4);
    int pointDist41 = countTransitions(point4, point1);

    orderedCorners[0] = point4;
    orderedCorners[1] = point1;
    orderedCorners[2] = point2;
    orderedCorners[3] = point3;

    // After the checks below, the side with the fewest transitions always lies between
    // orderedCorners[1] and [2]. Ties keep the earlier side.
    int shortest = pointDist12;
    if (shortest > pointDist23) {
      orderedCorners[0] = point1;
      orderedCorners[1] = point2;
      orderedCorners[2] = point3;
      orderedCorners[3] = point4;
      shortest = pointDist23;
    }

    if (shortest > pointDist34) {
      orderedCorners[0] = point2;
      orderedCorners[1] = point3;
      orderedCorners[2] = point4;
      orderedCorners[3] = point1;
    } else {
      // pointDist34 then holds the current minimum for the final comparison.
      pointDist34 = shortest;
    }

    if (pointDist34 > pointDist41) {
      orderedCorners[0] = point3;
      orderedCorners[1] = point4;
      orderedCorners[2] = point1;
      orderedCorners[3] = point2;
    }

    return orderedCorners;
  }

  /**
   * Rotates the given set of four corners by one position unless the first corner already
   * lies closer to the interpolated side.
   */
  public final ResultPoint[] orientCorners(ResultPoint[] corners) {
    // Mutates and returns the passed array.
    ResultPoint p0 = corners[0];
    ResultPoint p1 = corners[1];
    ResultPoint p2 = corners[2];
    ResultPoint p3 = corners[3];
    int dist03 = countTransitions(p0, p3);
    ResultPoint m0 = interpolatePoint(p1, p2, (dist03 + 1) * 4);
    ResultPoint m1 = interpolatePoint(p2, p1, (dist03 + 1) * 4);

    // Keeps the order only if m0 sees strictly fewer transitions. Otherwise it rotates by one, so
    // ties rotate.
    if (countTransitions(m0, p0) < countTransitions(m1, p3)) {
      corners[0] = p0;
      corners[1] = p1;
      corners[2] = p2;
      corners[3] = p3;
    } else {
      corners[0] = p1;
      corners[1] = p2;
      corners[2] = p3;
      corners[3] = p0;
    }

    return corners;
  }

  /**
   * Moves each corner outward from the center and refines it along the sides using the
   * transition counts.
   */
  public final ResultPoint[] expandCorners(ResultPoint[] corners) {
    ResultPoint p0 = corners[0];
    ResultPoint p1 = corners[1];
    ResultPoint p2 = corners[2];
    ResultPoint p3 = corners[3];
    int dist03 = countTransitions(p0, corners[3]);
    ResultPoint m0 = interpolatePoint(p0, corners[1], (countTransitions(p2, corners[3]) + 1) * 4);
    ResultPoint m1 = interpolatePoint(p2, corners[1], (dist03 + 1) * 4);

    int dist1 = countTransitions(m0, p3) + 1;
    int dist2 = countTransitions(m1, p3) + 1;

    //make sure it's even
    if ((dist1 & 0x01) == 1) {
      dist1 += 1;
    }
    if ((dist2 & 0x01) == 1) {
      dist2 += 1;
    }

    // The mean of the four corners serves as the centre each point is pushed away from.
    float centerX = (p0.getX()+p1.getX()+p2.getX()+p3.getX())/4,
          centerY = (p0.getY()+p1.getY()+p2.getY()+p3.getY())/4;
    p0 = expandPoint(p0, centerX, centerY);
    p1 = expandPoint(p1, centerX, centerY);
    p2 = expandPoint(p2, centerX, centerY);
    p3 = expandPoint(p3, centerX, centerY);

    // Each corner moves inward about a quarter module along both adjacent sides. For example, a 40
    // px side with dist2 = 10 moves 40/41 ≈ 0.98 px, where a module is 4 px.
    ResultPoint toLeft = interpolatePoint(interpolatePoint(p0, p1, dist2 * 4), p3, dist1 * 4);
    ResultPoint toRight = interpolatePoint(interpolatePoint(p1, p0, dist2 * 4), p2, dist1 * 4);
    ResultPoint toTop = interpolatePoint(interpolatePoint(p2, p3, dist2 * 4), p1, dist1 * 4);
    ResultPoint toBottom = interpolatePoint(interpolatePoint(p3, p2, dist2 * 4), p0, dist1 * 4);
    // Output index i still corresponds to input corner i.
    return new ResultPoint[] {
      toLeft,
      toRight,
      toTop,
      toBottom
    };
  }
}
