/*
 * Loads a TrueType font from a resource named name plus ".ttf", resolved relative to this class's
 * package, then applies the requested size and style. An I/O error prints a stack trace and
 * returns null. A bad font format shows a dialog and returns bold 18-point Verdana.
 */
package com.quavevel.scot.fonts;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import javax.swing.JOptionPane;

public class CustomFont {



    public static Font getFont(String name, float size, int style){
        Font font = null;

        try {
            InputStream filename = CustomFont.class.getResourceAsStream(name + ".ttf");
            font = Font.createFont(Font.TRUETYPE_FONT,filename);
            // The float argument selects the size overload of deriveFont, and the int call below
            // selects the style overload, so the order of the two calls does not matter.
            font = font.deriveFont(size);
            font = font.deriveFont(style);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        } catch (FontFormatException e) {
            JOptionPane.showMessageDialog(null, "Loading font failed", "System error", JOptionPane.INFORMATION_MESSAGE);
            font = new Font("Verdana",Font.BOLD,18);
        }
        return font;
    }
}
