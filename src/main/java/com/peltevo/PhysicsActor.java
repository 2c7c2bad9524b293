/*
 * Adds simple motion and named single-texture animations to BaseActor. Each act adds acceleration
 * to velocity and slows the actor only when nothing accelerates it. It then caps the speed at
 * maxSpeed and moves the actor. Acceleration persists between frames until it is set again, so
 * callers must reset it to stop pushing.
 */
package com.peltevo;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;

public class PhysicsActor extends BaseActor {
    private HashMap<String, TextureRegion> animationStorage = new HashMap<String, TextureRegion>();
    private String activeName;
    private Vector2 velocity = new Vector2();
    private Vector2 acceleration = new Vector2();
    /**
     * Left at 0, the cap of 0 keeps the actor from moving until a speed is set.
     */
    private float maxSpeed;
    private float deceleration;

    /**
     * Stores a one-frame animation. The first one stored becomes active and sizes the actor.
     */
    public void storeAnimation(String name, Texture tex) {
        animationStorage.put(name, new TextureRegion(tex));
        if (activeName == null) {
            activeName = name;
            setTexture(tex);
        }
    }

    // A name that was never stored leaves the current animation as it is.
    public void setActiveAnimation(String name) {
        if (!animationStorage.containsKey(name))
            return;
        activeName = name;
        // Only the region is swapped, not the size, so a texture of another size is stretched to
        // the first texture's size.
        region = animationStorage.get(name);
    }

    public String getAnimationName() {
        return activeName;
    }

    public void setMaxSpeed(float ms) {
        maxSpeed = ms;
    }

    public void setDeceleration(float d) {
        deceleration = d;
    }

    public void setAccelerationXY(float ax, float ay) {
        acceleration.set(ax, ay);
    }

    public void addAccelerationXY(float ax, float ay) {
        acceleration.add(ax, ay);
    }

    // angle in degrees
    public void addAccelerationAS(float angle, float amount) {
        // For example, an angle of 90 with an amount of 100 adds about (0, 100).
        acceleration.add(amount * MathUtils.cosDeg(angle), amount * MathUtils.sinDeg(angle));
    }

    public float getSpeed() {
        return velocity.len();
    }

    public void act(float dt) {
        super.act(dt);
        velocity.add(acceleration.x * dt, acceleration.y * dt);
        // Slows down only while nothing accelerates it, and never below zero.
        if (acceleration.isZero())
            velocity.setLength(Math.max(0, getSpeed() - deceleration * dt));
        velocity.limit(maxSpeed);
        moveBy(velocity.x * dt, velocity.y * dt);
    }
}
