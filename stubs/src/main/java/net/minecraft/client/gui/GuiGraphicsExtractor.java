// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fStack;

import net.minecraft.resources.Identifier;

/** Draws with java.awt on an image of the scaled GUI size, which can be saved as PNG. */
public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D g;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /** Every text drawn, for the host and tests to read. */
    public final List<String> texts = new ArrayList<>();
    public final List<Identifier> blits = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setColor(new Color(0x30, 0x60, 0x30));
        g.fillRect(0, 0, width, height);
        g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    private void applyPose() {
        Matrix3x2f m = pose;
        g.setTransform(new AffineTransform(m.m00, m.m01, m.m10, m.m11, m.m20, m.m21));
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        applyPose();
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        String plain = net.minecraft.ChatFormatting.stripFormatting(text);
        texts.add(plain);
        applyPose();
        // The shadow is always a fixed dark grey here, while Minecraft derives it by darkening the
        // text's own colour.
        if (shadow) {
            g.setColor(new Color(0x3F3F3F));
            g.drawString(plain, x + 1, y + 8);
        }
        g.setColor(new Color(argb, true));
        g.drawString(plain, x, y + 7);
    }

    public void text(Font font, String text, int x, int y, int argb) {
        text(font, text, x, y, argb, false);
    }

    /** Draws the texture from the class path (assets/namespace/path) scaled into the rectangle. */
    public void blit(GuiPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        blits.add(texture);
        applyPose();
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
            BufferedImage tex = in == null ? null : ImageIO.read(in);
            if (tex == null) throw new IOException("missing texture " + path);
            g.drawImage(tex, x, y, x + width, y + height, (int) u, (int) v, (int) u + regionWidth, (int) v + regionHeight, null);
        } catch (IOException e) {
            g.setColor(Color.MAGENTA);
            g.fillRect(x, y, width, height);
        }
    }

    /** A vanilla HUD part: a plain marker naming it. */
    public void drawn(String name, int row) {
        text(null, "[" + name + "]", 4, image.getHeight() - 100 + row * 10, 0xFFAAAAAA);
    }

    public void save(Path file) throws IOException {
        ImageIO.write(image, "png", file.toFile());
    }
}
