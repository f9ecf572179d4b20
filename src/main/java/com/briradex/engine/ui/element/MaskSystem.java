/*
 * Holds a list of FallApartMask4 masks addressed by index, where the index is the position at
 * which initMask added the mask, and forwards per-mask calls to that list. render draws every mask
 * in one batch pass and then every mask's wisps in a second pass, so the wisps sit above all
 * masks.
 */
package com.briradex.engine.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.CapsuleCard;

import java.util.ArrayList;
import java.util.List;

public class MaskSystem {

    public EngineController engine;

    List<FallApartMask4> masks;


    public MaskSystem (EngineController engineIn) {
        engine = engineIn;
        masks = new ArrayList<FallApartMask4>();
    }

    /**
     * Each mask is disposed before the list is emptied, so indices restart at 0 with the next
     * initMask.
     */
    public void clear () {
        if (masks != null) {
            for (FallApartMask4 mask : masks) {
                mask.dispose();
            }
            masks.clear();
        }
    }

    public void initMask (Rectangle bounds, int ctr) {
        FallApartMask4 mask = new FallApartMask4(engine, ctr);
        mask.init(bounds.x, bounds.y, bounds.width, bounds.height);
        masks.add(mask);
    }

    /**
     * Indices go straight to ArrayList.get, so an index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void eraseMask (int ctr) {
        masks.get(ctr).startErasing();
    }

    /**
     * Begins and ends the batch itself, so callers must pass the batch while it is not drawing.
     */
    public void render (SpriteBatch batch, float delta) {

        // Render the masks; masks being erased draw outside the batch.
        // Wisps are drawn in a second pass on top.
        batch.begin();
        for (FallApartMask4 mask : masks) {

            // A mask that is still being erased draws with the batch ended around its two calls,
            // and the batch is then begun again for the masks after it.
            if (mask.erasing && !mask.isErased) {
                batch.end();
                mask.render(batch, delta);
                mask.renderBufferRegion(batch, delta);
                batch.begin();
            } else {
                mask.renderBoringMask(batch, delta);
            }

        }
        batch.end();

        batch.begin();
        for (FallApartMask4 mask : masks) {
            mask.renderWisps(batch, delta);
        }
        batch.end();
    }

    public FallApartMask4 getMask (int ctr) {
        SmartLog.log("MaskSystem getMask ctr: " + ctr);
        return masks.get(ctr);
    }

    public boolean shouldRenderUnderMask (int ctr) {
        return masks.get(ctr).shouldRenderUnderneath();
    }

    public void quickEraseAllMasks () {
        for (FallApartMask4 mask : masks) {
            mask.startErasingQuick();
        }
    }

    public void setMaskColor (int ctr, Color color) {
        masks.get(ctr).setColor(color);
    }

    public void setMaskCard (int ctr, CapsuleCard inCard) {
        masks.get(ctr).setMaskCard(inCard);
    }


}
