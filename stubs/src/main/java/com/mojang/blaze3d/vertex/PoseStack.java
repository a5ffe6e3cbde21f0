// Stand-in for Minecraft 1.20.1's PoseStack (com.mojang.blaze3d.vertex): keeps a stack of scales only.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] scale = {1F, 1F, 1F};

    public void m_85836_() { stack.push(scale.clone()); }                  // pushPose
    public void m_85849_() { scale = stack.isEmpty() ? scale : stack.pop(); } // popPose
    public void m_85841_(float x, float y, float z) {                       // scale
        scale[0] *= x;
        scale[1] *= y;
        scale[2] *= z;
    }

    public float scaleX() { return scale[0]; }
    public float scaleY() { return scale[1]; }
}
