/*
 * Draws filled or outlined shapes through one libGDX ShapeRenderer. A caller opens a batch with
 * startShapeBatch or startShapeBatchLine and a projection matrix, issues draw calls, then closes
 * it with stopShapeBatch. Each draw call sets the renderer colour first. Rounded rectangles are
 * built from three rectangles plus four quarter-circle arcs, optionally shrunk by a scale factor.
 */
package com.briradex.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;

public class ShapeHelper {

	private final ShapeRenderer shaper;
	private final EngineController engine;

	public ShapeHelper(EngineController engine) {
		this.engine = engine;
		shaper = new ShapeRenderer();
	}

	public void init() {

	}

	public void startShapeBatch(Matrix4 combined) {
		shaper.setProjectionMatrix(combined);
		// Each begin must be closed by stopShapeBatch before another batch starts.
		shaper.begin(ShapeRenderer.ShapeType.Filled);
	}
	public void startShapeBatchLine(Matrix4 combined) {
		shaper.setProjectionMatrix(combined);
		shaper.begin(ShapeRenderer.ShapeType.Line);
	}
	public void stopShapeBatch() {
		shaper.end();
	}

	/**
	 * Scratch fields that hold the size before scaling, used only inside drawRoundedRectMid.
	 */
	float origW;
    float origH;

	/**
	 * A scale below 1 shrinks the shape while keeping its left and top edges fixed, and moves the
	 * radius toward half the smaller side. Example: tileW 100, tileH 40, radius 8, scale 0.5 gives
	 * width 50, height 20, y raised by 20, radius 8 + (10 − 8) × 0.5 = 9.
	 */
	public void drawRoundedRect(SpriteBatch batch, float shadowRed, float shadowGreen, float shadowBlue, float shadowAlpha, float x, float y, float tileW, float tileH, float radius, float scale) {
		shaper.setColor(shadowRed, shadowGreen, shadowBlue, shadowAlpha);
		if (scale < 1.f) {
			tileW *= scale;
			y += tileH;
			tileH *= scale;
			y -= tileH;
			radius += (0.5f * Math.min(tileW, tileH) - radius) * (1.f - scale);
		}
		// The middle band spans the full width between the corners; the bottom and top strips are
		// inset by radius, and the 7-segment arcs fill the corners. The sizes stay non-negative
		// only while radius is at most half of each side.
		shaper.rect(x, y + radius, tileW, tileH - 2 * radius);
		shaper.rect(x + radius, y, tileW - 2 * radius, radius);
		shaper.rect(x + radius, y + tileH - radius, tileW - 2 * radius, radius);
		shaper.arc(x + radius, y + radius, radius, 180, 90, 7);
		shaper.arc(x + tileW - radius, y + tileH - radius, radius, 0, 90, 7);
		shaper.arc(x + tileW - radius, y + radius, radius, 270, 90, 7);
		shaper.arc(x + radius, y + tileH - radius, radius, 90, 90, 7);
	}

	/**
	 * Same shape as drawRoundedRect, but scaling keeps the centre fixed: 100×40 at scale 0.5 moves
	 * x by 25 and y by 10.
	 */
	public void drawRoundedRectMid(SpriteBatch batch, float shadowRed, float shadowGreen, float shadowBlue, float shadowAlpha, float x, float y, float tileW, float tileH, float radius, float scale) {
		shaper.setColor(shadowRed, shadowGreen, shadowBlue, shadowAlpha);
		if (scale < 1.f) {
			origW = tileW;
			origH = tileH;

			tileH *= scale;
			tileW *= scale;

			y += origH * 0.5f - tileH * 0.5f;
			x += origW * 0.5f - tileW * 0.5f;

			radius += (0.5f * Math.min(tileW, tileH) - radius) * (1.f - scale);
		}
		shaper.rect(x, y + radius, tileW, tileH - 2 * radius);
		shaper.rect(x + radius, y, tileW - 2 * radius, radius);
		shaper.rect(x + radius, y + tileH - radius, tileW - 2 * radius, radius);
		shaper.arc(x + radius, y + radius, radius, 180, 90, 7);
		shaper.arc(x + tileW - radius, y + tileH - radius, radius, 0, 90, 7);
		shaper.arc(x + tileW - radius, y + radius, radius, 270, 90, 7);
		shaper.arc(x + radius, y + tileH - radius, radius, 90, 90, 7);
	}

	public void drawRect(float shadowRed, float shadowGreen, float shadowBlue, float shadowAlpha, float x, float y, float tileW, float tileH) {
		shaper.setColor(shadowRed, shadowGreen, shadowBlue, shadowAlpha);
		shaper.rect(x, y, tileW, tileH);
	}

	public void drawTriangle(float shadowRed, float shadowGreen, float shadowBlue, float shadowAlpha, float x, float y, float w, float h, float r, float a) {
		shaper.setColor(shadowRed, shadowGreen, shadowBlue, shadowAlpha);
		// The six floats are passed as three vertices (x,y), (w,h), (r,a), not as a size.
		shaper.triangle(x, y, w, h, r, a);
	}

	public void drawRect(float shadowRed, float shadowGreen, float shadowBlue, float shadowAlpha, float x, float y, float w, float h, float scale) {
		shaper.setColor(shadowRed, shadowGreen, shadowBlue, shadowAlpha);
		// Scales from the bottom-left corner (x,y), which does not move.
		shaper.rect(x, y, w * scale, h * scale);
	}

	/**
	 * Always green; the array holds interleaved x,y vertex pairs.
	 */
	public void drawPoly(float[] verticies) {
		shaper.setColor(0, 1, 0, 1);
		shaper.polygon(verticies);
	}
}
