/*
 * A bubble-popping round with a time limit: the player steers a helmet actor by touch or arrow
 * keys, and bubbles spawn on a circle around it on a timer. Touching a bubble pops it and adds 3
 * seconds of air. When the air drops below 1, an overlay shows the pop count and the stored high
 * score, with Try Again and Quit buttons. create builds the actors, UI and listeners that update
 * then drives each frame. update also keeps a 3x3 background block under the player and points the
 * camera at the player's centre.
 */
package com.peltevo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;

public class GameScreen extends BaseScreen{
    /**
     * Holds the "highscore" integer; libGDX's getInteger returns 0 for a missing key, so the first
     * round with any pops sets a high score.
     */
    Preferences prefs = Gdx.app.getPreferences("My Preferences");
    private PhysicsActor mousey;
    /**
     * Set once the air runs out; it stops both timers and keeps the game-over block from running
     * twice.
     */
    private boolean win;
    private Image winImage;
    private Label  timeLabel;
    private Label PoppedLabel;
    private Label highScoreLabel;
    /**
     * Seconds of air left: starts at 5, gains 3 per popped bubble and drains by frame time.
     */
    private float timeLeft;
    /**
     * Spawn-timer accumulator that only grows while the round is running.
     */
    private float timeElapsed;
    private Sound waterDrop;
    private Sound fart00;
    private Table pauseOverlay;
    private float audioVolume;
    /**
     * Step by which gridmovearound shifts the background block on each axis.
     */
    final int mapWidth = 1280;
    final int mapHeight = 1280;
    private ArrayList<PhysicsActor> bubbleList;
    private int popped;
    private ParticleActor thruster;
    /**
     * Thruster offset in mousey's local space, 80 pixels left of its origin; getPooDirection
     * reuses it so pushes are aimed from the nozzle.
     */
    private float thrusterx;
    private float thrustery;
    private BaseActor background;
    public float spawnInterval;

    public GameScreen(BaseGame g) {
        super(g);
    }

    @Override
    public void create() {

        bubbleList = new ArrayList<PhysicsActor>();
        popped = 0;
        timeElapsed = 0;
        timeLeft = 5;
        spawnInterval = 1.5f;

        //Grid stuff
        background = new BaseActor();
        // The first tile is the parent and the eight clones are its children in the surrounding
        // cells, positioned relative to it, so moving background moves the whole 3x3 block.
        background.setTexture(new Texture(Gdx.files.internal("assets/background.png")));
        background.setPosition(0,0);
        BaseActor bg2 = background.clone();
        bg2.setPosition(background.getWidth(), 0);
        background.addActor(bg2);
        BaseActor bg3 = background.clone();
        bg3.setPosition(0-background.getWidth(), 0);
        background.addActor(bg3);
        BaseActor bg4 = background.clone();
        bg4.setPosition(0,background.getHeight());
        background.addActor(bg4);
        BaseActor bg5 = background.clone();
        bg5.setPosition(0-background.getWidth(),background.getHeight());
        background.addActor(bg5);
        BaseActor bg6 = background.clone();
        bg6.setPosition(background.getWidth(), background.getHeight());
        background.addActor(bg6);
        BaseActor bg7 = background.clone();
        bg7.setPosition(0-background.getWidth(), 0 - background.getHeight());
        background.addActor(bg7);
        BaseActor bg8 = background.clone();
        bg8.setPosition(0, 0 - background.getHeight());
        background.addActor(bg8);
        BaseActor bg9 = background.clone();
        bg9.setPosition(background.getWidth(), 0 - background.getHeight());
        background.addActor(bg9);

        //set the actor to stage
       mainStage.addActor(background);

        mousey = new PhysicsActor();
        mousey.setPosition(231, 461);
        mousey.setMaxSpeed(900);
        mousey.setDeceleration(200);
        Texture mouseTex = new Texture( Gdx.files.internal("assets/orderhelmet0.png") );
        mouseTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        mousey.storeAnimation("stop", mouseTex);
        // The origin is centred before the ellipse boundary is built and before the thruster
        // offset below is derived from getOriginX.
        mousey.setOrigin(mousey.getWidth()/2, mousey.getHeight()/2);
        mousey.setEllipseBoundary();
        mainStage.addActor(mousey);

        // The true argument asks libGDX to build mipmaps for this texture.
        Texture winTex = new Texture( Gdx.files.internal("assets/you-win.png"), true);
        winTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        winImage = new Image( winTex );
        winImage.setVisible(false);

        // The "--" text shows only until the first update writes the air value.
        timeLabel = new Label( "Time: --", game.skin, "uiLabelStyle");

        uiTable.pad(10);
        uiTable.add().expandX(); // empty cell to right-align time label,
        // effectively splitting top of table into left and right side
        uiTable.add(timeLabel);
        uiTable.row();
        uiTable.add( winImage ).colspan(2).padTop(50); // next row,
        // expand across two cols
        uiTable.row();
        uiTable.add().colspan(2).expandY(); // empty cell for remaining space

        win = false;
        waterDrop = Gdx.audio.newSound( Gdx.files.internal("assets/Water_Drop.ogg") );
        audioVolume = .8f;
        fart00 = Gdx.audio.newSound(Gdx.files.internal("assets/fart44.ogg"));

        // As a child of mousey, the thruster is placed in the player's local coordinates and moves
        // and turns with it; it stays stopped until the first touch.
        thruster = new ParticleActor();
        thruster.load("assets/thruster.pfx","");
        thrusterx = mousey.getOriginX()-80;
        thrustery = mousey.getOriginY();
        thruster.setPosition(thrusterx, thrustery);
        mousey.addActor( thruster );
        thruster.stop();

        // Touch steering pushes the player at 900 along getPooDirection, away from the touch
        // point, while the thruster is turned 180 degrees to face the touch.
        mainStage.addListener ( new InputListener() {
            @ Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                thruster.start();
                thruster.setRotation( getPooDirection(x,y) + 180 );
                mousey.addAccelerationAS( getPooDirection(x,y) , 900);
                fart00.play(audioVolume);
                return true; // must return true for touchDragged event to occur
            }
            public void touchDragged(InputEvent event, float x, float y, int pointer) {

                thruster.setRotation( getPooDirection(x,y) + 180 );
                // Acceleration is cleared before being re-added, so each drag event replaces the
                // direction instead of stacking another 900 push.
                mousey.setAccelerationXY(0,0);
                mousey.addAccelerationAS( getPooDirection(x,y) , 900);
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                thruster.stop();
                // Releasing the touch ends the push and stops the particle effect.
                mousey.setAccelerationXY(0,0);
            }
        } );
        //**************************** ------UI STUFF ------****************************
        pauseOverlay = new Table();
        pauseOverlay.setFillParent(true);
        // The Stack layers pauseOverlay above uiTable, both filling the UI stage, so the overlay
        // covers the HUD when it is shown.
        final Stack stacker = new Stack();
        stacker.setFillParent(true);
        uiStage.addActor(stacker);
        stacker.add(uiTable);
        stacker.add(pauseOverlay);
        // Loaded once; every later screen shares it, and the skin disposes it.
        if (!game.skin.has("white", Texture.class))
            game.skin.add("white", new Texture(Gdx.files.internal("assets/white4px.png")));
        // Tints the shared white texture black at 0.8 alpha for the overlay backdrop.
        Drawable pauseBackground = game.skin.newDrawable("white", new Color(0,0,0,.8f));

        PoppedLabel = new Label("Popped:"+popped, game.skin, "uiLabelStyle");
        highScoreLabel = new Label("High Score:", game.skin, "uiLabelStyle");
        final TextButton resumeButton =
                new TextButton("Try Again", game.skin, "uiTextButtonStyle");
        TextButton quitButton =
                new TextButton("Quit", game.skin, "uiTextButtonStyle");
        // A new TextButton is sized to its preferred size, so both buttons share the Try Again
        // button's width and line up.
        float buttonWidth = resumeButton.getWidth();
        pauseOverlay.setBackground(pauseBackground);
        pauseOverlay.row();
        pauseOverlay.add(PoppedLabel).padTop(100);
        pauseOverlay.row();
        pauseOverlay.add(resumeButton).width(buttonWidth);
        pauseOverlay.row();
        pauseOverlay.add(quitButton).width(buttonWidth);
        pauseOverlay.row();
        pauseOverlay.add(highScoreLabel);

        pauseOverlay.row();

        pauseOverlay.setVisible(false); // hide initially
        resumeButton.addListener( new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Builds a fresh round first, then frees this screen's sounds and textures; the
                // new screen loads its own copies.
                game.setScreen( new GameScreen(game) );
                dispose();
            }
        } );
        quitButton.addListener( new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Gdx.app.exit();
            }
        } );

        // first bubble placed just above the player
        PhysicsBubble b = new PhysicsBubble(mousey);
        // Listing the bubble lets update test it for overlap and lets dispose free its texture.
        // The two setters then replace the circle position from the constructor with a spot 10
        // right of and 600 above the player.
        bubbleList.add( b );
        b.setX( mousey.getX() + 10 );
        b.setY( mousey.getY() + 600 );
        mainStage.addActor(b);

    }

    /**
     * Runs each frame in a fixed order: spawn, pop, keyboard steering, animation switch, game-over
     * check, timers, background wrapping, then the camera.
     */
    public void update(float dt) {

        //bubble spawner
        if (timeElapsed > spawnInterval) {
            // Subtracting keeps the leftover time: with interval 1.5 and 1.6 elapsed, 0.1 remains,
            // so the next bubble comes 1.4 seconds later. At most one bubble spawns per frame.
            timeElapsed -= spawnInterval;
            PhysicsBubble b = new PhysicsBubble(mousey);
            bubbleList.add( b );
            mainStage.addActor(b);
        }
        // Hits are gathered first and removed after the loop, because removing from bubbleList
        // while iterating it would throw ConcurrentModificationException.
        ArrayList<BaseActor> removeList = new ArrayList<BaseActor>();
        for ( BaseActor s : bubbleList )
            if ( mousey.overlaps(s , false) ) {
                // The false value tells the method not to adjust position
                removeList.add(s);
                // Each hit adds 3 seconds, so two bubbles touched in one frame add 6.
                timeLeft = timeLeft + 3;
            }
        for ( BaseActor b : removeList) {
            b.remove();
            // Each bubble loaded its own texture, so this frees only that bubble's copy.
            b.region.getTexture().dispose();
            bubbleList.remove(b);
            popped++;
            waterDrop.play(audioVolume);
        }
        Gdx.app.log("POPPED:", ""+popped);


        // While held, each arrow key adds 100 of acceleration along its axis, on top of any touch
        // push.
        if (Gdx.input.isKeyPressed(Keys.LEFT)) {
            mousey.addAccelerationXY(-100,0);
        }
        if (Gdx.input.isKeyPressed(Keys.RIGHT)) {
            mousey.addAccelerationXY(100,0);
        }
        if (Gdx.input.isKeyPressed(Keys.UP)) {
            mousey.addAccelerationXY(0,100);
        }
        if (Gdx.input.isKeyPressed(Keys.DOWN)) {
            mousey.addAccelerationXY(0,-100);
        }


        // Switches between "stop" and "walk" around a speed of 1; checking the current name means
        // setActiveAnimation is called only on a change.
        if (mousey.getSpeed() > 1 && mousey.getAnimationName().equals("stop") ) {
            mousey.setActiveAnimation("walk");
        }
        if (mousey.getSpeed() < 1 && mousey.getAnimationName().equals("walk") ) {
            mousey.setActiveAnimation("stop");
        }



        // Ends the round once air is below 1. Setting win keeps this block from running again and
        // freezes the timers below.
        if ( !win && timeLeft < 1) {
            PoppedLabel.setText("Popped:"+popped);
            timeLabel.setText( "Air: " +0);
            win = true;
            pauseOverlay.setVisible(true);

            // Only a strictly greater pop count replaces the stored score; flush writes it to
            // storage.
            if(popped > prefs.getInteger("highscore"))
            {
                prefs.putInteger("highscore", popped);
                prefs.flush();
            }
            highScoreLabel.setText("HighScore: " + prefs.getInteger("highscore"));

            //rotateBy(angle,duration)
            //scaleTo(xScale, yScale, duration)
            //fadeOut(duration)
            Action spinShrinkFadeOut =
                    Actions.parallel(
                                    Actions.alpha( 1 ),
                                    Actions.rotateBy(360, 3),
                                    Actions.scaleTo(0,0, 2),
                                    Actions.fadeOut( 1 ),
                                    Actions.color( new Color(0,0, 1, 1), 1 )
                    );
            // Alpha is first set to 1; then, in parallel, the player turns 360 degrees over 3
            // seconds, shrinks to zero over 2, and fades out while tinting blue over 1.
            mousey.addAction( spinShrinkFadeOut );
            waterDrop.play(audioVolume);
        }
        if (!win) {
            // The label truncates before the drain, so 4.9 seconds shows as Air: 4.
            timeElapsed += dt;
            timeLabel.setText( "Air: "+(int)timeLeft );

            timeLeft -= dt;

        }
        // Shifts the background block so it keeps covering the player, which makes the field look
        // endless.
        gridmovearound(mousey, background);

        //camera controls
        Camera cam = mainStage.getCamera();
        // Adding the origin aims the camera at the player's centre, not its lower-left corner.
        cam.position.set(  mousey.getX() + mousey.getOriginX(), mousey.getY() + mousey.getOriginY(),0 );
        cam.update();


    }

    /**
     * P calls togglePaused; returning false reports the key as unhandled.
     */
    public boolean keyDown (int keycode) {
        if (keycode == Keys.P)
            togglePaused();
        return false;
    }

    /**
     * Moves grid by one whole step per axis when ba passes a margin. With grid at x=0, ba at
     * x=-700 is below -640, so grid moves to -1280; ba at x=1950 is above 0+1920, so grid moves to
     * 1280. The upward test adds 640 to ba's y, so it fires once ba's y passes grid y plus 1280.
     */
    public void gridmovearound(BaseActor ba, BaseActor grid)
    {
        if(ba.getX() < grid.getX()-(mapWidth/2)) {
            grid.setX(grid.getX()-mapWidth);
        }
        if(ba.getX() > grid.getX() + (mapWidth + (mapWidth/2))) {
            grid.setX(grid.getX()+mapWidth);
        }
        if(ba.getY() < grid.getY()-(mapHeight/2) ) {
            grid.setY(grid.getY()-mapHeight);
        }
        if (ba.getY() + (mapHeight/2) > grid.getY() + (mapHeight+(mapHeight/2))) {
            grid.setY(grid.getY() + mapHeight);
        }
    }
    /**
     * Degrees from the touch point (x, y) to the thruster's position. A touch straight left of it
     * gives atan2(0, positive) = 0, so the push points right, away from the touch.
     */
    public float getPooDirection(float x, float y)
    {
        return MathUtils.radiansToDegrees * MathUtils.atan2( mousey.getY() + thrustery - y,
                mousey.getX() + thrusterx - x );
    }

    /**
     * Frees the sounds, textures and particle effect this screen created, then calls the
     * superclass dispose.
     */
    public void dispose()
    {
        waterDrop.dispose();
        fart00.dispose();
        background.region.getTexture().dispose();
        mousey.region.getTexture().dispose();
        ((TextureRegionDrawable) winImage.getDrawable()).getRegion().getTexture().dispose();
        // Only bubbles still listed are freed here; popped ones were already disposed in update.
        for (BaseActor b : bubbleList)
            b.region.getTexture().dispose();
        thruster.effect.dispose();
        super.dispose();
    }
    /**
     * Plays the thrust sound once at the shared volume.
     */
    public void randompoo()
    {
        fart00.play(audioVolume);

    }

}
