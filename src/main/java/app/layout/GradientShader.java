/*
 * Builds an Android LinearGradient that covers a given width and height, from descriptions made by
 * static factories that each fix a numeric type code and colour stops. createShader switches on
 * that code to pick the start and end points. Angles that are multiples of 90 map to fixed centre
 * lines. Other angles are solved geometrically so the line passes through the centre and its ends
 * meet the perpendiculars from opposite corners.
 */
package app.layout;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public final class GradientShader {
	/**
	 * For linear gradients, angle holds a multiple of 90 reduced modulo 360, and rawAngle holds
	 * any other angle modulo 360; whichever is unused stays -1.
	 */
	private int angle = -1;
	private int rawAngle = -1;
	private int[] colors;
	private float[] positions;
	private int type;

	/**
	 * Example: 450 passes the multiple-of-90 test and becomes angle 90, while 135 fails it,
	 * leaving angle -1 and rawAngle 135.
	 */
	private GradientShader(int type, int angle, int[] colors, float[] positions) {
		if (angle % 90 == 0) {
			this.angle = angle % 360;
		}
		if (this.angle == -1)
			this.rawAngle = angle % 360;
		this.colors = colors;
		this.positions = positions;
		this.type = type;
	}

	public static GradientShader linear(int angle, int[] colors, float[] positions) {
		return new GradientShader(1000, angle, colors, positions);
	}

	public static GradientShader twoColors(int startColor, int endColor) {
		int[] colors = { startColor, endColor };
		// Both stops at 0.5 give a hard split: with CLAMP, the top half is startColor and the
		// bottom half endColor.
		float[] positions = { 0.5f, 0.5f };
		return new GradientShader(2000, -1, colors, positions);
	}

	public static GradientShader sameColor(int color) {
		int[] colors = { color, color };
		return new GradientShader(4000, -1, colors, null);
	}

	/**
	 * Creates a new shader on each call; any type code not checked below yields null.
	 */
	public final Shader createShader(float width, float height) {
		if (type == 4000) {
			return new LinearGradient(0, height / 2, width, height / 2, colors[0], colors[1], Shader.TileMode.CLAMP);
		} else if (type == 1000) {
			LinearGradient gradient = null;
			// 0 runs bottom to top, 90 left to right, 180 top to bottom and 270 right to left, so
			// angles turn clockwise from pointing up.
			if (angle != -1) {
				switch (angle) {
				case 270:
					gradient = new LinearGradient(width, height / 2, 0, height / 2, colors, positions, Shader.TileMode.CLAMP);
					break;
				case 180:
					gradient = new LinearGradient(width / 2, 0, width / 2, height, colors, positions, Shader.TileMode.CLAMP);
					break;
				case 90:
					gradient = new LinearGradient(0, height / 2, width, height / 2, colors, positions, Shader.TileMode.CLAMP);
					break;
				case 0:
					gradient = new LinearGradient(width / 2, height, width / 2, 0, colors, positions, Shader.TileMode.CLAMP);
					break;
				}
			} else {
				if (rawAngle != -1) {
					// part is the quadrant and anglePart the offset within it, e.g. 135 gives part
					// 1 and anglePart 45.
					int part = rawAngle / 90;
					double anglePart = rawAngle % 90;

					double a1 = Math.toRadians(anglePart);
					double a2 = Math.toRadians(90 - anglePart);
					float halfWidth = width / 2;
					float halfHeight = height / 2;
					float startX, startY, endX, endY, refX, refY;
					double refAngle;

					float h1 = (float) Math.abs(halfHeight * Math.tan(a1));
					float h2 = (float) Math.abs(halfWidth * Math.tan(a2));
					float h3 = (float) Math.abs(halfHeight * Math.tan(a2));
					float h4 = (float) Math.abs(halfWidth * Math.tan(a1));

					// refAngle is the angle of the diagonal within the quadrant: below it the line
					// crosses one pair of opposite edges, above it the other pair, and on it the
					// line runs exactly corner to corner.
					switch (part) {
					case 0:
						refAngle = Math.toDegrees(Math.atan2(width, height));
						// Example: width 200, height 100 and rawAngle 30 give a refAngle of about
						// 63.4, h1 = 50·tan30 ≈ 28.87, and a line from (71.13, 100) to (128.87,
						// 0).
						if (anglePart < refAngle) {
							startX = halfWidth - h1;
							startY = height;
							endX = halfWidth + h1;
							endY = 0;
						} else if (anglePart > refAngle) {
							startX = 0;
							startY = halfHeight + h2;
							endX = width;
							endY = halfHeight - h2;
						} else {
							startX = 0;
							startY = height;
							endX = width;
							endY = 0;
						}
						refX = width;
						refY = 0;
						break;
					case 1:
						refAngle = Math.toDegrees(Math.atan2(height, width));
						if (anglePart < refAngle) {
							startX = 0;
							startY = halfHeight - h4;
							endX = width;
							endY = halfHeight + h4;
						} else if (anglePart > refAngle) {
							startX = halfWidth - h3;
							startY = 0;
							endX = halfWidth + h3;
							endY = height;
						} else {
							startX = 0;
							startY = 0;
							endX = width;
							endY = height;
						}
						refX = width;
						refY = height;
						break;
					case 2:
						refAngle = Math.toDegrees(Math.atan2(width, height));
						if (anglePart < refAngle) {
							startX = halfWidth + h1;
							startY = 0;
							endX = halfWidth - h1;
							endY = height;
						} else if (anglePart > refAngle) {
							startX = width;
							startY = halfHeight - h2;
							endX = 0;
							endY = halfHeight + h2;
						} else {
							startX = width;
							startY = 0;
							endX = 0;
							endY = height;
						}
						refX = 0;
						refY = height;
						break;
					case 3:
						refAngle = Math.toDegrees(Math.atan2(height, width));
						if (anglePart < refAngle) {
							startX = width;
							startY = halfHeight + h4;
							endX = 0;
							endY = halfHeight - h4;
						} else if (anglePart > refAngle) {
							startX = halfWidth + h3;
							startY = height;
							endX = halfWidth - h3;
							endY = 0;
						} else {
							startX = width;
							startY = height;
							endX = 0;
							endY = 0;
						}
						refX = 0;
						refY = 0;
						break;
					default:
						startX = 0;
						startY = 0;
						endX = 0;
						endY = 0;
						refX = 0;
						refY = 0;
						refAngle = 0;
						break;
					}

					if (anglePart != refAngle) {
						// The end moves to the foot of the perpendicular from corner refX,refY,
						// and the start moves the same distance outward, keeping the line centred.
						// Continuing the example: m1 ≈ -1.732, x ≈ 146.65 and y ≈ -30.8, so the
						// line becomes (53.35, 130.8) to (146.65, -30.8).
						float m1 = (endY - startY) / (endX - startX);
						float m1Squared = m1 * m1;
						// Intersection point: projection of the reference corner
						// onto the line through start and end
						float x = (m1Squared * endX + refX + (refY - endY) * m1) / (m1Squared + 1.0F);
						float dx = x - endX;
						float y = m1 * dx + endY;
						float shiftX = Math.abs(dx);
						float shiftY = Math.abs(y - endY);

						switch (part) {
						case 0:
							startX -= shiftX;
							startY += shiftY;
							break;
						case 1:
							startX -= shiftX;
							startY -= shiftY;
							break;
						case 2:
							startX += shiftX;
							startY -= shiftY;
							break;
						case 3:
							startX += shiftX;
							startY += shiftY;
							break;
						default:
							break;
						}
						endX = x;
						endY = y;
					}
					return new LinearGradient(startX, startY, endX, endY, colors, positions, Shader.TileMode.CLAMP);
				}
			}
			return gradient;
		} else if (type == 2000) {
			return new LinearGradient(width / 2, 0, width / 2, height, colors, positions, Shader.TileMode.CLAMP);
		} else if (type == 3000) {
			return new LinearGradient(0, height / 2, width, height / 2, colors, positions, Shader.TileMode.CLAMP);
		}
		return null;
	}
}
