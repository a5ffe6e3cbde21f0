// Stand-in for Minecraft 1.20.1's GuiGraphics (net.minecraft.client.gui): records what is drawn instead of rendering it.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One drawing call: kind is "text", "fill" or "item"; clipped when it fell outside the scissor. */
    public record Op(String kind, int x, int y, int x2, int y2, int color, String text, boolean clipped) {
    }

    public final List<Op> ops = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public PoseStack m_280168_() { return pose; } // pose

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { // fill
        add("fill", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, "");
    }

    /**
     * The shadow flag is ignored and nothing extra is recorded. Minecraft draws a darker copy
     * offset by one pixel when it is set.
     */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { // drawString
        return drawText(font, text.getString(), x, y, color);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { // drawString
        return drawText(font, text.text(), x, y, color);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) { // drawCenteredString
        String s = text.getString();
        drawText(font, s, centerX - font.m_92895_(s) / 2, y, color);
    }

    public void m_280480_(ItemStack stack, int x, int y) { // renderItem
        if (!stack.m_41619_()) add("item", x, y, x + 16, y + 16, 0, stack.m_41786_().getString());
    }

    /**
     * The rectangle is pushed as given, and only the innermost one is checked. Minecraft
     * intersects a nested scissor with the enclosing one.
     */
    public void m_280588_(int x1, int y1, int x2, int y2) { scissors.push(new int[] {x1, y1, x2, y2}); } // enableScissor
    public void m_280618_() { scissors.poll(); }                                                    // disableScissor

    private int drawText(Font font, String s, int x, int y, int color) {
        int w = font.m_92895_(s);
        add("text", x, y, x + w, y + font.lineHeight, color, s);
        return x + w;
    }

    private void add(String kind, int x1, int y1, int x2, int y2, int color, String text) {
        // The pose only scales here, so positions are multiplied back to screen space.
        float sx = pose.scaleX(), sy = pose.scaleY();
        x1 = Math.round(x1 * sx); x2 = Math.round(x2 * sx);
        y1 = Math.round(y1 * sy); y2 = Math.round(y2 * sy);
        int[] s = scissors.peek();
        // An op counts as clipped only when it lies wholly outside the rectangle, and a partly
        // covered draw is kept whole. Minecraft's scissor cuts off the part that falls outside.
        boolean clipped = s != null && (x2 <= s[0] || x1 >= s[2] || y2 <= s[1] || y1 >= s[3]);
        ops.add(new Op(kind, x1, y1, x2, y2, color, text, clipped));
    }

    /** Visible text and items (as [name]), grouped into rows by their middle, top to bottom, left to right. */
    public List<String> lines() {
        List<Op> shown = new ArrayList<>();
        for (Op op : ops) {
            if (!op.clipped() && !op.kind().equals("fill") && !op.text().isBlank()) shown.add(op);
        }
        shown.sort(Comparator.comparingInt((Op op) -> op.y() + op.y2()));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < shown.size(); ) {
            int mid = shown.get(i).y() + shown.get(i).y2();
            List<Op> row = new ArrayList<>();
            while (i < shown.size() && shown.get(i).y() + shown.get(i).y2() - mid <= 6) row.add(shown.get(i++));
            row.sort(Comparator.comparingInt(Op::x));
            StringBuilder b = new StringBuilder();
            for (Op op : row) {
                if (b.length() > 0) b.append("  ");
                b.append(op.kind().equals("item") ? "[" + op.text() + "]" : op.text());
            }
            out.add(b.toString());
        }
        return out;
    }
}
