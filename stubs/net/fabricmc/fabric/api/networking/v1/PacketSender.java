// Stand-in of Fabric API's packet sender: only a parameter type of the connection events here.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
