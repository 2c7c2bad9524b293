/*
 * Abstract game base whose single Skin is disposed when the game is disposed.
 */
package com.peltevo;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public abstract class BaseGame extends  Game {

    Skin skin = new Skin();

    public abstract void create();
    public void dispose() {
        skin.dispose();
    }
}
