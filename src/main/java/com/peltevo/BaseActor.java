/*
 * A scene2d group that draws one texture region with its own colour and transform, then draws its
 * children on top. It also keeps a convex polygon boundary for collision tests. The boundary is
 * built lazily as the rectangle of the current size, or by setEllipseBoundary as an octagon. Every
 * getBoundingPolygon call copies position, origin, rotation and scale onto the polygon before
 * overlaps passes both polygons to Intersector.
 */
package com.peltevo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Intersector.MinimumTranslationVector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.Group;

public class BaseActor extends Group {
    TextureRegion region;
    private Polygon boundary;

    public BaseActor() {
        region = new TextureRegion();
    }

    /**
     * Uses the whole texture and resizes the actor to it; a boundary already built keeps its old
     * vertices.
     */
    public void setTexture(Texture t) {
        region.setRegion(t);
        setSize(t.getWidth(), t.getHeight());
    }

    /**
     * Replaces the rectangle boundary with an 8-sided polygon round the ellipse inside the bounds.
     */
    public void setEllipseBoundary() {
        // These are the semi-axes. For a 40 by 40 actor, w = h = 20, so the vertices run (40,20),
        // about (34.1,34.1), (20,40) and so on, all in local coordinates.
        float w = getWidth() / 2, h = getHeight() / 2;
        float[] vertices = new float[16];
        for (int i = 0; i < 8; i++) {
            vertices[2 * i] = w + w * MathUtils.cosDeg(i * 45);
            vertices[2 * i + 1] = h + h * MathUtils.sinDeg(i * 45);
        }
        boundary = new Polygon(vertices);
    }

    public Polygon getBoundingPolygon() {
        // The rectangle is taken from the size at the first call only, so later size changes do
        // not reshape it.
        if (boundary == null)
            boundary = new Polygon(new float[] {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()});
        boundary.setPosition(getX(), getY());
        boundary.setOrigin(getOriginX(), getOriginY());
        boundary.setRotation(getRotation());
        boundary.setScale(getScaleX(), getScaleY());
        return boundary;
    }

    /**
     * Tells whether the two boundaries overlap; with resolve, also moves this actor out of the other.
     */
    public boolean overlaps(BaseActor other, boolean resolve) {
        MinimumTranslationVector mtv = new MinimumTranslationVector();
        boolean overlap = Intersector.overlapConvexPolygons(getBoundingPolygon(), other.getBoundingPolygon(), mtv);
        if (overlap && resolve)
            moveBy(mtv.normal.x * mtv.depth, mtv.normal.y * mtv.depth);
        return overlap;
    }

    public void draw(Batch batch, float parentAlpha) {
        Color c = getColor();
        // The actor's alpha is multiplied by the parent's, so fading a parent fades this region
        // too.
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        // An actor with no texture draws only its children.
        if (region.getTexture() != null)
            batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                    getScaleX(), getScaleY(), getRotation());
        super.draw(batch, parentAlpha);
    }

    /**
     * Copies only the region, size and boundary vertices; position, colour, children and subclass
     * state stay at their defaults.
     */
    public BaseActor clone() {
        BaseActor copy = new BaseActor();
        copy.region = new TextureRegion(region);
        copy.setSize(getWidth(), getHeight());
        if (boundary != null)
            copy.boundary = new Polygon(boundary.getVertices());
        return copy;
    }
}
