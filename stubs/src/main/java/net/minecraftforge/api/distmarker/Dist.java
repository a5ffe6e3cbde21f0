// Stand-in for Forge's Dist (net.minecraftforge.api.distmarker).
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
