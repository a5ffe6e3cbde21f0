// Stand-in for Minecraft 1.20.1's Direction (net.minecraft.core): only named in signatures.
package net.minecraft.core;

public enum Direction { }
