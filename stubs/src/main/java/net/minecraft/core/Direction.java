// Stand-in for Minecraft 1.20.1's Direction (net.minecraft.core): the six block faces.
package net.minecraft.core;

public enum Direction { DOWN, UP, NORTH, SOUTH, WEST, EAST }
