// Stand-in for Amendments (net.mehvahdjukaar.amendments): common.tile.HangingSignTileExtension, a parameter type of the sign renderer.
package net.mehvahdjukaar.amendments.common.tile;

public class HangingSignTileExtension {
}
