/*
 * Wraps a ParticleEffect as a scene2d actor, so it moves, turns and ticks with its stage. Position
 * and rotation changes are pushed to the effect and its emitters, act advances it and draw renders
 * it. load must run before start.
 */
package com.peltevo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ParticleActor extends Actor {
    ParticleEffect effect = new ParticleEffect();

    public void load(String pfxFile, String imagesDir) {
        effect.load(Gdx.files.internal(pfxFile), Gdx.files.internal(imagesDir));
    }

    public void start() {
        effect.start();
    }

    // Stops emitting; the live particles finish their lives.
    public void stop() {
        for (ParticleEmitter e : effect.getEmitters())
            e.allowCompletion();
    }

    // The rotation turns the direction of emission.
    protected void rotationChanged() {
        for (ParticleEmitter e : effect.getEmitters()) {
            e.getAngle().setLow(getRotation());
            // Spreads the emission over 10 degrees either side of the rotation; for example, a
            // rotation of 90 gives 80 to 100.
            e.getAngle().setHigh(getRotation() - 10, getRotation() + 10);
        }
    }

    protected void positionChanged() {
        effect.setPosition(getX(), getY());
    }

    public void act(float dt) {
        super.act(dt);
        effect.update(dt);
    }

    public void draw(Batch batch, float parentAlpha) {
        // Draws without applying the actor's colour or parentAlpha.
        effect.draw(batch);
    }
}
