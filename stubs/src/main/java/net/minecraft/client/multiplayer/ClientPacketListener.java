// Stand-in for Minecraft 1.20.1's ClientPacketListener (net.minecraft.client.multiplayer): only marks a live connection.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
