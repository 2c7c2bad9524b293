/*
 * Runs the real BubbleGame in an LWJGL3 window; play starts the application and runs a round
 * lambda inside create, before the loop renders anything. A round drives the screen by calling
 * render itself with fixed 1/60 s steps, so counts and timings repeat, and the random generator is
 * reseeded for the same reason. Helpers find the player and bubbles by stage order and labels by
 * text prefix. They inject touches, clicks and key presses through the installed input processor
 * or the GLFW key callback. Preferences live in a temporary directory, so a high score saved in
 * one play is seen by a later play in the same test.
 */
package com.peltevo;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWKeyCallback;

/** Plays the real game in an LWJGL3 window (under Xvfb), driven from inside the application. */
class GameTest {
    @TempDir
    Path prefsDir;

    /** Runs the round from the game's create(); returns how many frames the application then rendered. */
    int play(boolean exit, Consumer<GameScreen> round) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.disableAudio(true);
        config.setWindowedMode(480, 800);
        config.setPreferencesConfig(prefsDir.toString(), FileType.Absolute);
        // Seeded before the application starts, so bubble placement is the same in every run.
        MathUtils.random.setSeed(1);
        // An array, so the anonymous game can increment a value captured from this method.
        int[] rendered = {0};
        new Lwjgl3Application(new BubbleGame() {
            public void create() {
                Gdx.app.setLogLevel(Application.LOG_ERROR);
                super.create();
                // After super.create the GameScreen exists and has installed its input processor,
                // so rounds can use Gdx.input right away.
                round.accept((GameScreen) getScreen());
                if (exit)
                    Gdx.app.exit();
            }

            public void render() {
                super.render();
                // Stops the loop after ten frames, so a run that never asks to exit still ends.
                if (++rendered[0] == 10)
                    Gdx.app.exit();
            }
        }, config);
        // Read after the Lwjgl3Application constructor returns, which happens only once its loop
        // has ended.
        return rendered[0];
    }

    static void frames(GameScreen s, int n) {
        for (int i = 0; i < n; i++)
            s.render(1 / 60f);
    }

    static PhysicsActor player(GameScreen s) {
        // Depends on stage order: the background block is actor 0 and the player is actor 1.
        return (PhysicsActor) s.mainStage.getActors().get(1);
    }

    static List<PhysicsBubble> bubbles(GameScreen s) {
        List<PhysicsBubble> list = new ArrayList<>();
        for (Actor a : s.mainStage.getActors())
            if (a instanceof PhysicsBubble)
                list.add((PhysicsBubble) a);
        return list;
    }

    static Label find(Group g, String start) {
        for (Actor a : g.getChildren()) {
            if (a instanceof Label && ((Label) a).getText().toString().startsWith(start))
                return (Label) a;
            // Searches nested groups depth-first, and the first match in child order wins; it
            // returns null if no label matches.
            Label found = a instanceof Group ? find((Group) a, start) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    static Label label(GameScreen s, String start) {
        return find(s.uiStage.getRoot(), start);
    }

    static String text(GameScreen s, String start) {
        return label(s, start).getText().toString();
    }

    static void click(Actor a) {
        // Takes the actor's centre in screen coordinates, with y pointing down, and sends a press
        // and a release at that point.
        Vector2 p = a.localToScreenCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, Buttons.LEFT);
        Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, Buttons.LEFT);
    }

    static void hold(int glfwKey) {
        long window = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
        // GLFW offers no getter, so setting null returns the current callback, which is restored
        // and then called with a press; no release is ever sent, so the key stays held.
        GLFWKeyCallback keys = GLFW.glfwSetKeyCallback(window, null);
        GLFW.glfwSetKeyCallback(window, keys);
        keys.invoke(window, glfwKey, 0, GLFW.GLFW_PRESS, 0);
    }

    static float thrustAngle(GameScreen s, int screenX, int screenY) {
        Vector2 v = s.mainStage.screenToStageCoordinates(new Vector2(screenX, screenY));
        // Adds 180 to getPooDirection's result to get the opposite direction, which the thruster
        // is expected to face.
        return s.getPooDirection(v.x, v.y) + 180;
    }

    @Test
    void roundStartsWithPlayerFirstBubbleAndHud() {
        play(true, s -> {
            // The background block holds eight children.
            assertEquals(8, ((Group) s.mainStage.getActors().get(0)).getChildren().size);
            PhysicsActor p = player(s);
            assertEquals(new Vector2(231, 461), new Vector2(p.getX(), p.getY()));
            assertEquals(1, bubbles(s).size());
            assertEquals(p.getY() + 600, bubbles(s).get(0).getY());
            // No time is shown until the first frame.
            assertEquals("Time: --", text(s, "Time"));
            frames(s, 1);
            assertEquals("Air: 5", text(s, "Air"));
            frames(s, 30);
            assertEquals("Air: 4", text(s, "Air"));
        });
    }

    @Test
    void touchThrustsAwayFromThePointerAndReleaseSlowsToAStop() {
        play(true, s -> {
            frames(s, 1);
            PhysicsActor p = player(s);
            ParticleActor thruster = (ParticleActor) p.getChildren().get(0);
            InputProcessor in = Gdx.input.getInputProcessor();
            float x = p.getX();
            // left of the player: pushed right, thruster turned toward the pointer
            in.touchDown(40, 400, 0, Buttons.LEFT);
            assertEquals(thrustAngle(s, 40, 400), thruster.getRotation(), 0.01);
            frames(s, 30);
            assertTrue(p.getX() > x + 50);
            assertFalse(thruster.effect.isComplete());
            assertEquals(thruster.getRotation(), thruster.effect.getEmitters().first().getAngle().getLowMin(), 0.01);
            in.touchDragged(240, 790, 0);
            assertEquals(thrustAngle(s, 240, 790), thruster.getRotation(), 0.01);
            in.touchUp(240, 790, 0, Buttons.LEFT);
            // Four seconds without thrust is enough to decelerate to rest.
            frames(s, 240);
            float stopped = p.getX();
            // Thirty more frames at rest show that the player has stopped and that the emitters
            // have finished.
            frames(s, 30);
            assertEquals(0, p.getSpeed());
            assertEquals(stopped, p.getX());
            assertTrue(thruster.effect.isComplete());
        });
    }

    @Test
    void arrowKeysAccelerateUpToTheSpeedCap() {
        play(true, s -> {
            PhysicsActor p = player(s);
            hold(GLFW.GLFW_KEY_LEFT);
            hold(GLFW.GLFW_KEY_UP);
            frames(s, 30);
            // Left and up held together move the player up and to the left of its start at (231,
            // 461).
            assertTrue(p.getX() < 231 && p.getY() > 461);
            frames(s, 120);
            // After 150 frames the speed sits at the 900 cap.
            assertEquals(900, p.getSpeed(), 0.01);
        });
    }

    @Test
    void bubblesSpawnEveryIntervalOnACircleAndDriftCapped() {
        play(true, s -> {
            PhysicsActor p = player(s);
            frames(s, 87);
            assertEquals(1, bubbles(s).size());
            // The second bubble appears between frames 88 and 93, 640 units from the player's
            // position offset by 20 on each axis.
            frames(s, 6);
            PhysicsBubble b = bubbles(s).get(1);
            assertEquals(640, Vector2.dst(p.getX() + 20, p.getY() + 20, b.getX(), b.getY()), 0.1);
            frames(s, 90);
            assertEquals(3, bubbles(s).size());
            Vector2 at = new Vector2(b.getX(), b.getY());
            frames(s, 300);
            assertNotEquals(at, new Vector2(b.getX(), b.getY()));
            // Five seconds later the bubble has drifted and its speed is held at 200.
            assertEquals(200, b.getSpeed(), 0.01);
        });
    }

    @Test
    void touchingABubblePopsItForThreeSecondsOfAirButEllipsesMissAtTheCorners() {
        play(true, s -> {
            PhysicsBubble b = bubbles(s).get(0);
            // the rectangles overlap at the corners, the ellipses inside them do not
            b.setPosition(player(s).getX() + 54, player(s).getY() + 54);
            frames(s, 1);
            assertTrue(b.hasParent());
            // Shifted 30 across at the same height, the ellipses overlap: the bubble leaves the
            // stage and the air count rises.
            b.setPosition(player(s).getX() + 30, player(s).getY());
            frames(s, 1);
            assertFalse(b.hasParent());
            assertEquals("Air: 7", text(s, "Air"));
        });
    }

    @Test
    void runningOutOfAirEndsTheRound() {
        play(true, s -> {
            // About 4.2 seconds runs the air out and shows the end panel with the round's score.
            frames(s, 250);
            assertTrue(label(s, "Popped").getParent().isVisible());
            assertEquals("Popped:0", text(s, "Popped"));
            assertEquals("HighScore: 0", text(s, "HighScore"));
            int spawned = bubbles(s).size();
            frames(s, 200);
            assertEquals("Air: 0", text(s, "Air"));
            // After the round ends no more bubbles spawn, and the player is scaled down to
            // nothing.
            assertEquals(spawned, bubbles(s).size());
            assertEquals(0, player(s).getScaleX());
        });
    }

    @Test
    void aBeatenHighScoreIsKeptAcrossRunsAndAnUnbeatenOneLeftAlone() {
        play(true, s -> {
            // Putting the bubble on the player pops it on the next frame, for a score of 1; 480
            // frames let the round end.
            bubbles(s).get(0).setPosition(player(s).getX(), player(s).getY());
            frames(s, 480);
            assertEquals("HighScore: 1", text(s, "HighScore"));
        });
        // A new application with the same preferences directory still reports the earlier high
        // score after scoring 0.
        play(true, s -> {
            frames(s, 250);
            assertEquals("Popped:0", text(s, "Popped"));
            assertEquals("HighScore: 1", text(s, "HighScore"));
        });
    }

    @Test
    void tryAgainStartsAFreshRoundThatTakesInput() {
        play(true, s -> {
            bubbles(s).get(0).setPosition(player(s).getX(), player(s).getY());
            frames(s, 480);
            click(label(s, "Try Again"));
            // Try Again swaps in a new screen, so the old one is kept only for comparison.
            GameScreen fresh = (GameScreen) s.game.getScreen();
            assertNotSame(s, fresh);
            assertEquals(1, bubbles(fresh).size());
            assertEquals("Time: --", text(fresh, "Time"));
            frames(fresh, 250);
            assertEquals("Popped:0", text(fresh, "Popped"));
            // The fresh screen installed its own input processor, so a touch now moves the new
            // player.
            Gdx.input.getInputProcessor().touchDown(40, 400, 0, Buttons.LEFT);
            frames(fresh, 10);
            assertTrue(player(fresh).getX() > 231);
        });
    }

    @Test
    void quitEndsTheApplication() {
        // Without an exit from create, the Quit click ends the loop after exactly one rendered
        // frame.
        assertEquals(1, play(false, s -> {
            frames(s, 250);
            click(label(s, "Quit"));
        }));
    }

    @Test
    void pFreezesTheRoundAndPResumesIt() {
        play(true, s -> {
            frames(s, 1);
            InputProcessor in = Gdx.input.getInputProcessor();
            in.touchDown(40, 400, 0, Buttons.LEFT);
            frames(s, 10);
            // Sent straight to the processor; the stages pass the key on to the screen, which
            // toggles the pause.
            in.keyDown(Keys.P);
            float x = player(s).getX();
            frames(s, 120);
            assertEquals(x, player(s).getX());
            // While paused, neither the air count nor the bubble spawning advances.
            assertEquals("Air: 4", text(s, "Air"));
            assertEquals(1, bubbles(s).size());
            in.keyDown(Keys.P);
            frames(s, 10);
            assertTrue(player(s).getX() > x);
        });
    }

    @Test
    void backgroundBlockMovesOneMapSizeAfterThePlayer() {
        play(true, s -> {
            Actor grid = s.mainStage.getActors().get(0);
            player(s).setPosition(-700, 1300);
            frames(s, 1);
            // The block follows the player in whole steps of 1280: a player at (-700, 1300) puts
            // it at (-1280, 1280).
            assertEquals(new Vector2(-1280, 1280), new Vector2(grid.getX(), grid.getY()));
            player(s).setPosition(700, 600);
            frames(s, 1);
            assertEquals(new Vector2(0, 0), new Vector2(grid.getX(), grid.getY()));
        });
    }

    @Test
    void cameraStaysOnThePlayersOrigin() {
        play(true, s -> {
            Gdx.input.getInputProcessor().touchDown(40, 400, 0, Buttons.LEFT);
            frames(s, 30);
            PhysicsActor p = player(s);
            Vector3 cam = s.mainStage.getCamera().position;
            // The world camera is centred on the player's position plus its origin.
            assertEquals(new Vector2(p.getX() + p.getOriginX(), p.getY() + p.getOriginY()), new Vector2(cam.x, cam.y));
        });
    }
}
