/*
 * A screen base that owns two stages: mainStage for the world and uiStage, whose full-window table
 * holds the interface. The constructor builds both stages and then calls create(). render acts
 * both stages and calls update only while unpaused, but always clears the screen and draws the
 * world under the UI.
 */
package com.peltevo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public abstract class BaseScreen extends InputAdapter implements Screen {
    BaseGame game;
    Stage mainStage;
    Stage uiStage;
    Table uiTable;
    private boolean paused;

    public BaseScreen(BaseGame g) {
        game = g;
        mainStage = new Stage();
        uiStage = new Stage();
        uiTable = new Table();
        uiTable.setFillParent(true);
        uiStage.addActor(uiTable);
        paused = false;
        // create runs inside this constructor, before any field initialisers of the subclass have
        // run.
        create();
    }

    public abstract void create();

    public abstract void update(float dt);

    public void render(float dt) {
        // Pausing freezes actions and update, while drawing carries on.
        if (!paused) {
            uiStage.act(dt);
            mainStage.act(dt);
            update(dt);
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        mainStage.draw();
        uiStage.draw();
    }

    public void togglePaused() {
        paused = !paused;
    }

    // The UI stage gets input first, then the world, then the screen's own keyDown.
    public void show() {
        Gdx.input.setInputProcessor(new InputMultiplexer(uiStage, mainStage, this));
    }

    public void resize(int width, int height) {
        mainStage.getViewport().update(width, height);
        // The true centres the UI camera, so uiStage coordinates start at the window's bottom-left
        // corner; the world camera is left where it is.
        uiStage.getViewport().update(width, height, true);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void hide() {
    }

    public void dispose() {
        mainStage.dispose();
        uiStage.dispose();
    }
}
