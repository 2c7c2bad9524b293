/*
 * Bubble that drifts with a random acceleration of -100 to 100 on each axis, capped at speed 200.
 * It spawns 640 pixels from a point 20 right of and 20 above the given actor, at a random angle,
 * and loads its own texture.
 */
package com.peltevo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.math.MathUtils;

public class PhysicsBubble extends PhysicsActor{
    public PhysicsBubble(BaseActor ba) {
        // Must run before placement, since setPosition reads mousex and mousey; radius is already
        // 640 because field initializers run before the constructor body.
        mousePos(ba);
        setAccelerationXY(MathUtils.random(-100, 100), MathUtils.random(-100, 100));
        setMaxSpeed(200);

        Texture bubbleTex = new Texture( Gdx.files.internal("assets/bubble.png") );
        bubbleTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        this.storeAnimation("default", bubbleTex);

        // place on a circle of the given radius around the player
        angle = MathUtils.random(0,360);
        // Angle 0 gives sin 0 and cos 1, which puts the bubble straight above the point; 90 puts
        // it to the right.
        setPosition(mousex +  radius * MathUtils.sinDeg(angle), mousey + radius* MathUtils.cosDeg(angle));
        setEllipseBoundary();


    }

    public float mousex;
    public float mousey;
    public float radius = 640;
    public float angle;

    public void act(float dt) {
        super.act(dt);
    }
    public void mousePos(BaseActor ba)
    {
        this.mousex = ba.getX()+20;
        this.mousey = ba.getY() + 20 ;
    }

}
