/*
 * Registers a default font plus label and button styles in the skin under fixed names, then opens
 * the first GameScreen.
 */
package com.peltevo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;

public class BubbleGame extends BaseGame {
    public void create() {
        // libGDX's built-in font; the skin disposes it.
        BitmapFont uiFont = new BitmapFont();
        skin.add("uiFont", uiFont);
        skin.add("uiLabelStyle", new LabelStyle(uiFont, Color.WHITE));
        TextButtonStyle uiTextButtonStyle = new TextButtonStyle();
        uiTextButtonStyle.font = uiFont;
        uiTextButtonStyle.fontColor = Color.WHITE;
        skin.add("uiTextButtonStyle", uiTextButtonStyle);
        // The styles are added first because BaseScreen's constructor already runs the screen's
        // create.
        setScreen(new GameScreen(this));
    }
}
