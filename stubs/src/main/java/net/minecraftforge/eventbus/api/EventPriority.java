// Stand-in for Forge's EventPriority: listeners run from NORMAL to LOWEST.
package net.minecraftforge.eventbus.api;

public enum EventPriority { NORMAL, LOWEST }
