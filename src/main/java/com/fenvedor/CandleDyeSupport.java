/*
 * Recognizes candles by registry id, builds per-candle face geometry for painting, and swaps a
 * candle block for a colored variant. The namespace and path checks gate applyCandleBase.
 * applyCandleBase asks CompatVariantBlocks for the nearest candle matching a NamedPaintColor and
 * writes it into the world, keeping the candle count, lit flag and waterlogged flag.
 * candleSurfaces turns a state's candle count into a flat array of PaintSurface faces in
 * block-local coordinates. The factory builds PaintedCandleBlock. Its item interaction reads the
 * visible paint color on the server, runs the parent interaction, then passes the resulting state
 * and that color to CustomDyeObjectEvents.seedCandleDye.
 */
package com.fenvedor;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Holder for static helpers only; the private constructor keeps it from being instantiated.
 */
public final class CandleDyeSupport {
  private CandleDyeSupport() {}

  /**
   * Each call returns a new CandleFactory. Its type is a function from block properties to a
   * CandleBlock, so it fits anywhere a properties-to-block constructor is expected.
   */
  public static Function<BlockBehaviour.Properties, CandleBlock> candleFactory() {
    return new CandleFactory();
  }

  /**
   * A null item is rejected before the registry lookup.
   */
  public static boolean isCandleItem(Item item) {
    if (item == null) {
      return false;
    }
    ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
    // Only the minecraft namespace is accepted for items, unlike isCandleBlock, which also accepts
    // fenvedor blocks. For example, minecraft:red_candle matches, but an item with the same path
    // in another namespace does not.
    return "minecraft".equals(id.getNamespace()) && isCandlePath(id.getPath());
  }

  public static boolean isCandleBlock(Block block) {
    if (block == null) {
      return false;
    }
    // The block's registry key supplies both the namespace and the path tested below.
    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
    // Blocks also match in the fenvedor namespace so already-painted candles are still treated
    // as candles and can be repainted.
    return ("minecraft".equals(id.getNamespace()) || "fenvedor".equals(id.getNamespace()))
      && isCandlePath(id.getPath());
  }

  public static boolean isCandlePath(String path) {
    // A null path is false. The path must be exactly "candle" or end in "_candle". For example,
    // "red_candle" and "candle" match, but "candle_cake" does not, because the suffix check is on
    // the end of the path.
    return path != null && ("candle".equals(path) || path.endsWith("_candle"));
  }

  // Five paintable faces (four sides and the top) per candle in the block.
  public static PaintSurface[] candleSurfaces(BlockState state) {
    // A null state yields an empty array rather than null, so callers can loop without a null
    // check.
    if (state == null) {
      return new PaintSurface[0];
    }
    // getValue throws if the state has no CANDLES property, so only candle states should be passed
    // here.
    int candles = state.getValue(CandleBlock.CANDLES);
    // Five slots per candle. Candle k fills slots 5k to 5k+4 in the order north, south, west,
    // east, up. If the count matches none of the branches below, the array keeps its length but
    // every slot stays null.
    PaintSurface[] surfaces = new PaintSurface[candles * 5];
    int index = 0;
    if (candles == 1) {
      // Arguments for every face, in order: the face direction, the candle's box, and the face's
      // plane coordinate on its axis (minZ for north, maxZ for south, minX for west, maxX for
      // east, maxY for up). Then come the 0,1,0,1 group, passed the same for every face, four
      // corners walked around the face, and the outward unit normal. A single candle spans x and z
      // from 0.4375 to 0.5625 (7/16 to 9/16) and is 0.375 (6/16) tall. So this north face lies on
      // z = 0.4375, from (0.4375, 0, 0.4375) up to (0.4375, 0.375, 0.4375).
      surfaces[index++] = new PaintSurface(Direction.NORTH, new AABB(0.4375, 0.0, 0.4375, 0.5625, 0.375, 0.5625), 0.4375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.4375, 0.0, 0.4375), new Vec3(0.5625, 0.0, 0.4375), new Vec3(0.5625, 0.375, 0.4375), new Vec3(0.4375, 0.375, 0.4375), new Vec3(0.0, 0.0, -1.0));
      surfaces[index++] = new PaintSurface(Direction.SOUTH, new AABB(0.4375, 0.0, 0.4375, 0.5625, 0.375, 0.5625), 0.5625, 0.0, 1.0, 0.0, 1.0, new Vec3(0.4375, 0.0, 0.5625), new Vec3(0.5625, 0.0, 0.5625), new Vec3(0.5625, 0.375, 0.5625), new Vec3(0.4375, 0.375, 0.5625), new Vec3(0.0, 0.0, 1.0));
      surfaces[index++] = new PaintSurface(Direction.WEST, new AABB(0.4375, 0.0, 0.4375, 0.5625, 0.375, 0.5625), 0.4375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.4375, 0.0, 0.4375), new Vec3(0.4375, 0.0, 0.5625), new Vec3(0.4375, 0.375, 0.5625), new Vec3(0.4375, 0.375, 0.4375), new Vec3(-1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.EAST, new AABB(0.4375, 0.0, 0.4375, 0.5625, 0.375, 0.5625), 0.5625, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5625, 0.0, 0.4375), new Vec3(0.5625, 0.0, 0.5625), new Vec3(0.5625, 0.375, 0.5625), new Vec3(0.5625, 0.375, 0.4375), new Vec3(1.0, 0.0, 0.0));
      // The up face sits at y = 0.375, the candle's top, and its normal points along +y.
      surfaces[index++] = new PaintSurface(Direction.UP, new AABB(0.4375, 0.0, 0.4375, 0.5625, 0.375, 0.5625), 0.375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.4375, 0.375, 0.4375), new Vec3(0.5625, 0.375, 0.4375), new Vec3(0.5625, 0.375, 0.5625), new Vec3(0.4375, 0.375, 0.5625), new Vec3(0.0, 1.0, 0.0));
    } else if (candles == 2) {
      // Two candles. The first occupies x 0.3125 to 0.4375, z 0.4375 to 0.5625, and is 0.3125
      // tall. Its five faces fill slots 0 to 4.
      surfaces[index++] = new PaintSurface(Direction.NORTH, new AABB(0.3125, 0.0, 0.4375, 0.4375, 0.3125, 0.5625), 0.4375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.3125, 0.0, 0.4375), new Vec3(0.4375, 0.0, 0.4375), new Vec3(0.4375, 0.3125, 0.4375), new Vec3(0.3125, 0.3125, 0.4375), new Vec3(0.0, 0.0, -1.0));
      surfaces[index++] = new PaintSurface(Direction.SOUTH, new AABB(0.3125, 0.0, 0.4375, 0.4375, 0.3125, 0.5625), 0.5625, 0.0, 1.0, 0.0, 1.0, new Vec3(0.3125, 0.0, 0.5625), new Vec3(0.4375, 0.0, 0.5625), new Vec3(0.4375, 0.3125, 0.5625), new Vec3(0.3125, 0.3125, 0.5625), new Vec3(0.0, 0.0, 1.0));
      surfaces[index++] = new PaintSurface(Direction.WEST, new AABB(0.3125, 0.0, 0.4375, 0.4375, 0.3125, 0.5625), 0.3125, 0.0, 1.0, 0.0, 1.0, new Vec3(0.3125, 0.0, 0.4375), new Vec3(0.3125, 0.0, 0.5625), new Vec3(0.3125, 0.3125, 0.5625), new Vec3(0.3125, 0.3125, 0.4375), new Vec3(-1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.EAST, new AABB(0.3125, 0.0, 0.4375, 0.4375, 0.3125, 0.5625), 0.4375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.4375, 0.0, 0.4375), new Vec3(0.4375, 0.0, 0.5625), new Vec3(0.4375, 0.3125, 0.5625), new Vec3(0.4375, 0.3125, 0.4375), new Vec3(1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.UP, new AABB(0.3125, 0.0, 0.4375, 0.4375, 0.3125, 0.5625), 0.3125, 0.0, 1.0, 0.0, 1.0, new Vec3(0.3125, 0.3125, 0.4375), new Vec3(0.4375, 0.3125, 0.4375), new Vec3(0.4375, 0.3125, 0.5625), new Vec3(0.3125, 0.3125, 0.5625), new Vec3(0.0, 1.0, 0.0));
      // The second candle fills slots 5 to 9. It spans x 0.5625 to 0.6875 and z 0.375 to 0.5, and
      // is 0.375 tall. Its north plane is therefore 0.375 and its south plane 0.5.
      surfaces[index++] = new PaintSurface(Direction.NORTH, new AABB(0.5625, 0.0, 0.375, 0.6875, 0.375, 0.5), 0.375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5625, 0.0, 0.375), new Vec3(0.6875, 0.0, 0.375), new Vec3(0.6875, 0.375, 0.375), new Vec3(0.5625, 0.375, 0.375), new Vec3(0.0, 0.0, -1.0));
      surfaces[index++] = new PaintSurface(Direction.SOUTH, new AABB(0.5625, 0.0, 0.375, 0.6875, 0.375, 0.5), 0.5, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5625, 0.0, 0.5), new Vec3(0.6875, 0.0, 0.5), new Vec3(0.6875, 0.375, 0.5), new Vec3(0.5625, 0.375, 0.5), new Vec3(0.0, 0.0, 1.0));
      surfaces[index++] = new PaintSurface(Direction.WEST, new AABB(0.5625, 0.0, 0.375, 0.6875, 0.375, 0.5), 0.5625, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5625, 0.0, 0.375), new Vec3(0.5625, 0.0, 0.5), new Vec3(0.5625, 0.375, 0.5), new Vec3(0.5625, 0.375, 0.375), new Vec3(-1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.EAST, new AABB(0.5625, 0.0, 0.375, 0.6875, 0.375, 0.5), 0.6875, 0.0, 1.0, 0.0, 1.0, new Vec3(0.6875, 0.0, 0.375), new Vec3(0.6875, 0.0, 0.5), new Vec3(0.6875, 0.375, 0.5), new Vec3(0.6875, 0.375, 0.375), new Vec3(1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.UP, new AABB(0.5625, 0.0, 0.375, 0.6875, 0.375, 0.5), 0.375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5625, 0.375, 0.375), new Vec3(0.6875, 0.375, 0.375), new Vec3(0.6875, 0.375, 0.5), new Vec3(0.5625, 0.375, 0.5), new Vec3(0.0, 1.0, 0.0));
    } else if (candles == 3) {
      // Three candles. The first is the shortest, at 0.1875 tall, set toward the south at z 0.5625
      // to 0.6875. Its north plane is 0.5625 and its up plane 0.1875.
      surfaces[index++] = new PaintSurface(Direction.NORTH, new AABB(0.4375, 0.0, 0.5625, 0.5625, 0.1875, 0.6875), 0.5625, 0.0, 1.0, 0.0, 1.0, new Vec3(0.4375, 0.0, 0.5625), new Vec3(0.5625, 0.0, 0.5625), new Vec3(0.5625, 0.1875, 0.5625), new Vec3(0.4375, 0.1875, 0.5625), new Vec3(0.0, 0.0, -1.0));
      surfaces[index++] = new PaintSurface(Direction.SOUTH, new AABB(0.4375, 0.0, 0.5625, 0.5625, 0.1875, 0.6875), 0.6875, 0.0, 1.0, 0.0, 1.0, new Vec3(0.4375, 0.0, 0.6875), new Vec3(0.5625, 0.0, 0.6875), new Vec3(0.5625, 0.1875, 0.6875), new Vec3(0.4375, 0.1875, 0.6875), new Vec3(0.0, 0.0, 1.0));
      surfaces[index++] = new PaintSurface(Direction.WEST, new AABB(0.4375, 0.0, 0.5625, 0.5625, 0.1875, 0.6875), 0.4375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.4375, 0.0, 0.5625), new Vec3(0.4375, 0.0, 0.6875), new Vec3(0.4375, 0.1875, 0.6875), new Vec3(0.4375, 0.1875, 0.5625), new Vec3(-1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.EAST, new AABB(0.4375, 0.0, 0.5625, 0.5625, 0.1875, 0.6875), 0.5625, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5625, 0.0, 0.5625), new Vec3(0.5625, 0.0, 0.6875), new Vec3(0.5625, 0.1875, 0.6875), new Vec3(0.5625, 0.1875, 0.5625), new Vec3(1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.UP, new AABB(0.4375, 0.0, 0.5625, 0.5625, 0.1875, 0.6875), 0.1875, 0.0, 1.0, 0.0, 1.0, new Vec3(0.4375, 0.1875, 0.5625), new Vec3(0.5625, 0.1875, 0.5625), new Vec3(0.5625, 0.1875, 0.6875), new Vec3(0.4375, 0.1875, 0.6875), new Vec3(0.0, 1.0, 0.0));
      // The second of three repeats the box of the first of two: x 0.3125 to 0.4375, 0.3125 tall.
      // It fills slots 5 to 9.
      surfaces[index++] = new PaintSurface(Direction.NORTH, new AABB(0.3125, 0.0, 0.4375, 0.4375, 0.3125, 0.5625), 0.4375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.3125, 0.0, 0.4375), new Vec3(0.4375, 0.0, 0.4375), new Vec3(0.4375, 0.3125, 0.4375), new Vec3(0.3125, 0.3125, 0.4375), new Vec3(0.0, 0.0, -1.0));
      surfaces[index++] = new PaintSurface(Direction.SOUTH, new AABB(0.3125, 0.0, 0.4375, 0.4375, 0.3125, 0.5625), 0.5625, 0.0, 1.0, 0.0, 1.0, new Vec3(0.3125, 0.0, 0.5625), new Vec3(0.4375, 0.0, 0.5625), new Vec3(0.4375, 0.3125, 0.5625), new Vec3(0.3125, 0.3125, 0.5625), new Vec3(0.0, 0.0, 1.0));
      surfaces[index++] = new PaintSurface(Direction.WEST, new AABB(0.3125, 0.0, 0.4375, 0.4375, 0.3125, 0.5625), 0.3125, 0.0, 1.0, 0.0, 1.0, new Vec3(0.3125, 0.0, 0.4375), new Vec3(0.3125, 0.0, 0.5625), new Vec3(0.3125, 0.3125, 0.5625), new Vec3(0.3125, 0.3125, 0.4375), new Vec3(-1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.EAST, new AABB(0.3125, 0.0, 0.4375, 0.4375, 0.3125, 0.5625), 0.4375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.4375, 0.0, 0.4375), new Vec3(0.4375, 0.0, 0.5625), new Vec3(0.4375, 0.3125, 0.5625), new Vec3(0.4375, 0.3125, 0.4375), new Vec3(1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.UP, new AABB(0.3125, 0.0, 0.4375, 0.4375, 0.3125, 0.5625), 0.3125, 0.0, 1.0, 0.0, 1.0, new Vec3(0.3125, 0.3125, 0.4375), new Vec3(0.4375, 0.3125, 0.4375), new Vec3(0.4375, 0.3125, 0.5625), new Vec3(0.3125, 0.3125, 0.5625), new Vec3(0.0, 1.0, 0.0));
      // The third of three spans x 0.5 to 0.625 and z 0.375 to 0.5, and is 0.375 tall. Its west
      // plane is 0.5 and its east plane 0.625.
      surfaces[index++] = new PaintSurface(Direction.NORTH, new AABB(0.5, 0.0, 0.375, 0.625, 0.375, 0.5), 0.375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5, 0.0, 0.375), new Vec3(0.625, 0.0, 0.375), new Vec3(0.625, 0.375, 0.375), new Vec3(0.5, 0.375, 0.375), new Vec3(0.0, 0.0, -1.0));
      surfaces[index++] = new PaintSurface(Direction.SOUTH, new AABB(0.5, 0.0, 0.375, 0.625, 0.375, 0.5), 0.5, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5, 0.0, 0.5), new Vec3(0.625, 0.0, 0.5), new Vec3(0.625, 0.375, 0.5), new Vec3(0.5, 0.375, 0.5), new Vec3(0.0, 0.0, 1.0));
      surfaces[index++] = new PaintSurface(Direction.WEST, new AABB(0.5, 0.0, 0.375, 0.625, 0.375, 0.5), 0.5, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5, 0.0, 0.375), new Vec3(0.5, 0.0, 0.5), new Vec3(0.5, 0.375, 0.5), new Vec3(0.5, 0.375, 0.375), new Vec3(-1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.EAST, new AABB(0.5, 0.0, 0.375, 0.625, 0.375, 0.5), 0.625, 0.0, 1.0, 0.0, 1.0, new Vec3(0.625, 0.0, 0.375), new Vec3(0.625, 0.0, 0.5), new Vec3(0.625, 0.375, 0.5), new Vec3(0.625, 0.375, 0.375), new Vec3(1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.UP, new AABB(0.5, 0.0, 0.375, 0.625, 0.375, 0.5), 0.375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5, 0.375, 0.375), new Vec3(0.625, 0.375, 0.375), new Vec3(0.625, 0.375, 0.5), new Vec3(0.5, 0.375, 0.5), new Vec3(0.0, 1.0, 0.0));
    }
    // This is a separate if rather than an else-if. Because the counts are mutually exclusive, at
    // most one branch ever fills the array.
    if (candles == 4) {
      // Four candles. The first is 0.1875 tall at x 0.375 to 0.5, z 0.5 to 0.625, and fills slots
      // 0 to 4.
      surfaces[index++] = new PaintSurface(Direction.NORTH, new AABB(0.375, 0.0, 0.5, 0.5, 0.1875, 0.625), 0.5, 0.0, 1.0, 0.0, 1.0, new Vec3(0.375, 0.0, 0.5), new Vec3(0.5, 0.0, 0.5), new Vec3(0.5, 0.1875, 0.5), new Vec3(0.375, 0.1875, 0.5), new Vec3(0.0, 0.0, -1.0));
      surfaces[index++] = new PaintSurface(Direction.SOUTH, new AABB(0.375, 0.0, 0.5, 0.5, 0.1875, 0.625), 0.625, 0.0, 1.0, 0.0, 1.0, new Vec3(0.375, 0.0, 0.625), new Vec3(0.5, 0.0, 0.625), new Vec3(0.5, 0.1875, 0.625), new Vec3(0.375, 0.1875, 0.625), new Vec3(0.0, 0.0, 1.0));
      surfaces[index++] = new PaintSurface(Direction.WEST, new AABB(0.375, 0.0, 0.5, 0.5, 0.1875, 0.625), 0.375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.375, 0.0, 0.5), new Vec3(0.375, 0.0, 0.625), new Vec3(0.375, 0.1875, 0.625), new Vec3(0.375, 0.1875, 0.5), new Vec3(-1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.EAST, new AABB(0.375, 0.0, 0.5, 0.5, 0.1875, 0.625), 0.5, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5, 0.0, 0.5), new Vec3(0.5, 0.0, 0.625), new Vec3(0.5, 0.1875, 0.625), new Vec3(0.5, 0.1875, 0.5), new Vec3(1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.UP, new AABB(0.375, 0.0, 0.5, 0.5, 0.1875, 0.625), 0.1875, 0.0, 1.0, 0.0, 1.0, new Vec3(0.375, 0.1875, 0.5), new Vec3(0.5, 0.1875, 0.5), new Vec3(0.5, 0.1875, 0.625), new Vec3(0.375, 0.1875, 0.625), new Vec3(0.0, 1.0, 0.0));
      // The second of four spans x 0.5625 to 0.6875, z 0.5 to 0.625, and is 0.3125 tall. It fills
      // slots 5 to 9.
      surfaces[index++] = new PaintSurface(Direction.NORTH, new AABB(0.5625, 0.0, 0.5, 0.6875, 0.3125, 0.625), 0.5, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5625, 0.0, 0.5), new Vec3(0.6875, 0.0, 0.5), new Vec3(0.6875, 0.3125, 0.5), new Vec3(0.5625, 0.3125, 0.5), new Vec3(0.0, 0.0, -1.0));
      surfaces[index++] = new PaintSurface(Direction.SOUTH, new AABB(0.5625, 0.0, 0.5, 0.6875, 0.3125, 0.625), 0.625, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5625, 0.0, 0.625), new Vec3(0.6875, 0.0, 0.625), new Vec3(0.6875, 0.3125, 0.625), new Vec3(0.5625, 0.3125, 0.625), new Vec3(0.0, 0.0, 1.0));
      surfaces[index++] = new PaintSurface(Direction.WEST, new AABB(0.5625, 0.0, 0.5, 0.6875, 0.3125, 0.625), 0.5625, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5625, 0.0, 0.5), new Vec3(0.5625, 0.0, 0.625), new Vec3(0.5625, 0.3125, 0.625), new Vec3(0.5625, 0.3125, 0.5), new Vec3(-1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.EAST, new AABB(0.5625, 0.0, 0.5, 0.6875, 0.3125, 0.625), 0.6875, 0.0, 1.0, 0.0, 1.0, new Vec3(0.6875, 0.0, 0.5), new Vec3(0.6875, 0.0, 0.625), new Vec3(0.6875, 0.3125, 0.625), new Vec3(0.6875, 0.3125, 0.5), new Vec3(1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.UP, new AABB(0.5625, 0.0, 0.5, 0.6875, 0.3125, 0.625), 0.3125, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5625, 0.3125, 0.5), new Vec3(0.6875, 0.3125, 0.5), new Vec3(0.6875, 0.3125, 0.625), new Vec3(0.5625, 0.3125, 0.625), new Vec3(0.0, 1.0, 0.0));
      // The third of four sits at x and z 0.3125 to 0.4375 and is 0.3125 tall. It fills slots 10
      // to 14.
      surfaces[index++] = new PaintSurface(Direction.NORTH, new AABB(0.3125, 0.0, 0.3125, 0.4375, 0.3125, 0.4375), 0.3125, 0.0, 1.0, 0.0, 1.0, new Vec3(0.3125, 0.0, 0.3125), new Vec3(0.4375, 0.0, 0.3125), new Vec3(0.4375, 0.3125, 0.3125), new Vec3(0.3125, 0.3125, 0.3125), new Vec3(0.0, 0.0, -1.0));
      surfaces[index++] = new PaintSurface(Direction.SOUTH, new AABB(0.3125, 0.0, 0.3125, 0.4375, 0.3125, 0.4375), 0.4375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.3125, 0.0, 0.4375), new Vec3(0.4375, 0.0, 0.4375), new Vec3(0.4375, 0.3125, 0.4375), new Vec3(0.3125, 0.3125, 0.4375), new Vec3(0.0, 0.0, 1.0));
      surfaces[index++] = new PaintSurface(Direction.WEST, new AABB(0.3125, 0.0, 0.3125, 0.4375, 0.3125, 0.4375), 0.3125, 0.0, 1.0, 0.0, 1.0, new Vec3(0.3125, 0.0, 0.3125), new Vec3(0.3125, 0.0, 0.4375), new Vec3(0.3125, 0.3125, 0.4375), new Vec3(0.3125, 0.3125, 0.3125), new Vec3(-1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.EAST, new AABB(0.3125, 0.0, 0.3125, 0.4375, 0.3125, 0.4375), 0.4375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.4375, 0.0, 0.3125), new Vec3(0.4375, 0.0, 0.4375), new Vec3(0.4375, 0.3125, 0.4375), new Vec3(0.4375, 0.3125, 0.3125), new Vec3(1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.UP, new AABB(0.3125, 0.0, 0.3125, 0.4375, 0.3125, 0.4375), 0.3125, 0.0, 1.0, 0.0, 1.0, new Vec3(0.3125, 0.3125, 0.3125), new Vec3(0.4375, 0.3125, 0.3125), new Vec3(0.4375, 0.3125, 0.4375), new Vec3(0.3125, 0.3125, 0.4375), new Vec3(0.0, 1.0, 0.0));
      // The fourth of four spans x 0.5 to 0.625, z 0.3125 to 0.4375, and is 0.375 tall. Its faces
      // fill the last slots, 15 to 19.
      surfaces[index++] = new PaintSurface(Direction.NORTH, new AABB(0.5, 0.0, 0.3125, 0.625, 0.375, 0.4375), 0.3125, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5, 0.0, 0.3125), new Vec3(0.625, 0.0, 0.3125), new Vec3(0.625, 0.375, 0.3125), new Vec3(0.5, 0.375, 0.3125), new Vec3(0.0, 0.0, -1.0));
      surfaces[index++] = new PaintSurface(Direction.SOUTH, new AABB(0.5, 0.0, 0.3125, 0.625, 0.375, 0.4375), 0.4375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5, 0.0, 0.4375), new Vec3(0.625, 0.0, 0.4375), new Vec3(0.625, 0.375, 0.4375), new Vec3(0.5, 0.375, 0.4375), new Vec3(0.0, 0.0, 1.0));
      surfaces[index++] = new PaintSurface(Direction.WEST, new AABB(0.5, 0.0, 0.3125, 0.625, 0.375, 0.4375), 0.5, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5, 0.0, 0.3125), new Vec3(0.5, 0.0, 0.4375), new Vec3(0.5, 0.375, 0.4375), new Vec3(0.5, 0.375, 0.3125), new Vec3(-1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.EAST, new AABB(0.5, 0.0, 0.3125, 0.625, 0.375, 0.4375), 0.625, 0.0, 1.0, 0.0, 1.0, new Vec3(0.625, 0.0, 0.3125), new Vec3(0.625, 0.0, 0.4375), new Vec3(0.625, 0.375, 0.4375), new Vec3(0.625, 0.375, 0.3125), new Vec3(1.0, 0.0, 0.0));
      surfaces[index++] = new PaintSurface(Direction.UP, new AABB(0.5, 0.0, 0.3125, 0.625, 0.375, 0.4375), 0.375, 0.0, 1.0, 0.0, 1.0, new Vec3(0.5, 0.375, 0.3125), new Vec3(0.625, 0.375, 0.3125), new Vec3(0.625, 0.375, 0.4375), new Vec3(0.5, 0.375, 0.4375), new Vec3(0.0, 1.0, 0.0));
    }
    // Return the array of faces built above.
    return surfaces;
  }

  /**
   * Returns the state now at pos. That is either the unchanged input, when nothing was replaced,
   * or the new colored candle state after it has been written.
   */
  public static BlockState applyCandleBase(ServerLevel level, BlockPos pos, BlockState state, NamedPaintColor color) {
    // A non-candle block is returned as is, with no world write.
    if (!isCandleBlock(state.getBlock())) {
      return state;
    }
    // CompatVariantBlocks chooses the candle block in the CANDLE family closest to the requested
    // color.
    Block replacement = CompatVariantBlocks.nearestBlock(CompatVariantBlocks.Family.CANDLE, color);
    // The result must be a CandleBlock because the next step copies CandleBlock properties onto
    // it. If it is the same block already placed, nothing is written, so painting a candle its
    // current color leaves the world untouched.
    if (!(replacement instanceof CandleBlock) || replacement == state.getBlock()) {
      return state;
    }
    // The replacement starts from its default state and takes the old candle count, lit flag and
    // waterlogged flag. A lit group of three therefore stays a lit group of three in the new
    // color.
    BlockState replacementState = replacement.defaultBlockState()
      .setValue(CandleBlock.CANDLES, state.getValue(CandleBlock.CANDLES))
      .setValue(CandleBlock.LIT, state.getValue(CandleBlock.LIT))
      .setValue(CandleBlock.WATERLOGGED, state.getValue(CandleBlock.WATERLOGGED));
    // Flag 2 sends the change to clients without the neighbor-update flag 1.
    level.setBlock(pos, replacementState, 2);
    return replacementState;
  }

  /**
   * A named Function implementation that builds each block as a PaintedCandleBlock, so blocks
   * built through the factory carry its paint-aware interaction.
   */
  public static final class CandleFactory implements Function<BlockBehaviour.Properties, CandleBlock> {
    @Override
    public CandleBlock apply(BlockBehaviour.Properties properties) {
      // A new block is created for every properties object passed in.
      return new PaintedCandleBlock(properties);
    }
  }

  /**
   * A candle block that adds dye seeding around the parent's item interaction. All other behavior
   * comes from CandleBlock.
   */
  public static class PaintedCandleBlock extends CandleBlock {
    public PaintedCandleBlock(BlockBehaviour.Properties properties) {
      super(properties);
    }

    /**
     * Wraps the parent interaction rather than replacing it, so the parent's outcome is kept and
     * returned as is.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
      // Capture the visible paint color before the vanilla interaction may change the block.
      NamedPaintColor color = null;
      // Both locals stay null on the client, which is what skips the seeding step after the parent
      // call.
      ServerLevel serverLevel = null;
      if (!level.isClientSide && level instanceof ServerLevel) {
        serverLevel = (ServerLevel) level;
        // Read from the state passed into this call, so it reflects the candle as it looked before
        // the interaction.
        color = CustomDyeObjectEvents.visibleCandlePaintColor(serverLevel, pos, state);
      }
      // The parent runs on both sides. Its result is held so it can be returned after seeding.
      var result = super.useItemOn(stack, state, level, pos, player, hand, hit);
      if (serverLevel != null) {
        // The state is read again from the level rather than reused from the parameter. This lets
        // seeding see whatever block the parent interaction left at pos, paired with the color
        // captured beforehand.
        CustomDyeObjectEvents.seedCandleDye(serverLevel, pos, level.getBlockState(pos), color);
      }
      // The parent's result is returned unchanged, so the seeding step never alters what the
      // interaction reports.
      return result;
    }
  }
}
