/*
 * Mirrors the world paint produced by one click into the sub-level that owns the clicked block,
 * through two calls that must run in order on one thread. begin finds the first sub-level whose
 * loaded plot chunk boxes contain the clicked position and stores a thread-local snapshot of the
 * world paint inside those boxes. finish, given the same level and position, takes a new snapshot
 * and copies the faces of every changed block into the sub-level. It then sends those faces to
 * every player in the level and removes the world paint of each mirrored block.
 */
package com.fenvedor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;

public final class SableDirectDyeBridge {
    /**
     * Holds at most one capture per thread; finish always removes it, and a second begin replaces
     * an earlier one.
     */
    private static final ThreadLocal<Capture> CAPTURE = new ThreadLocal<>();
    private SableDirectDyeBridge() {}

    public static void begin(ServerLevel level, BlockPos clicked) {
        // Clearing first means a click outside any sub-level leaves no stale capture for finish to
        // use.
        CAPTURE.remove(); if (level == null || clicked == null) return; Owner owner = findOwner(level, clicked); if (owner == null) return;
        PaintedWorldData data = PaintedWorldData.get(level);
        CAPTURE.set(new Capture(level, clicked.immutable(), owner.subLevel(), owner.id(), owner.bounds(), snapshot(data, owner.bounds())));
    }
    public static void finish(ServerLevel level, BlockPos clicked) {
        // Does nothing unless begin captured for the same level instance and an equal clicked
        // position.
        Capture capture = CAPTURE.get(); CAPTURE.remove(); if (capture == null || capture.level() != level || clicked == null || !capture.clickedPos().equals(clicked)) return;
        PaintedWorldData data = PaintedWorldData.get(level); Map<PaintedFaceKey,int[]> after = snapshot(data, capture.bounds()); Set<BlockPos> changed = new LinkedHashSet<>();
        // A block counts as changed when it is the clicked block, when a face had no paint before,
        // or when a face's pixels differ; faces present only in the earlier snapshot are never
        // visited.
        for (var entry : after.entrySet()) { PaintedFaceKey key = entry.getKey(); int[] old = capture.before().get(key); if (key.pos().equals(clicked) || old == null || !Arrays.equals(old, entry.getValue())) changed.add(key.pos().immutable()); }
        for (BlockPos pos : changed) {
            boolean mirrored = false;
            for (Direction face : Direction.values()) {
                int[] pixels = data.copyFace(pos, face); if (pixels == null) continue;
                // A face is sent when setFace reports a change or when it holds any nonzero pixel,
                // so an all-zero face that was already stored is neither sent nor counted.
                boolean changedFace = SablePaintData.setFace(capture.subLevel(), pos, face, pixels);
                if (changedFace || hasPaint(pixels)) { mirrored = true; sendSableFace(level, capture.id(), pos, face, pixels); }
            }
            // World paint is cleared only for blocks that had at least one face sent, and clients
            // are told only when clearBlock returns true.
            if (mirrored && data.clearBlock(pos)) sendWorldClear(level, pos);
        }
    }
    private static Owner findOwner(ServerLevel level, BlockPos pos) { for (Object sub : SablePaintHelper.allSubLevels(level)) { UUID id = SablePaintHelper.subLevelId(sub); if (id == null) continue; List<PlotBounds> bounds = plotBounds(sub); if (contains(bounds,pos)) return new Owner(sub,id,bounds); } return null; }
    /**
     * Box X and Z values are added to the chunk's minimum block coordinates, while Y is used as it
     * is. For chunk (2, -1) with minX 0 and maxX 15, X spans 32 to 47 and Z starts at -16. Chunks
     * missing a position or any of the six numbers are skipped.
     */
    private static List<PlotBounds> plotBounds(Object sub) { Object plot = invokeNoArg(sub,"getPlot"); Object raw = invokeNoArg(plot,"getLoadedChunks"); if (!(raw instanceof Iterable<?> chunks)) return List.of(); List<PlotBounds> out=new ArrayList<>(); for (Object c:chunks){Object pos=invokeNoArg(c,"getPos");Object box=invokeNoArg(c,"getBoundingBox"); if(!(pos instanceof ChunkPos chunk)||box==null)continue; Integer minX=intCall(box,"minX"),minY=intCall(box,"minY"),minZ=intCall(box,"minZ"),maxX=intCall(box,"maxX"),maxY=intCall(box,"maxY"),maxZ=intCall(box,"maxZ"); if(minX==null||minY==null||minZ==null||maxX==null||maxY==null||maxZ==null)continue; out.add(new PlotBounds(chunk,chunk.getMinBlockX()+minX,minY,chunk.getMinBlockZ()+minZ,chunk.getMinBlockX()+maxX,maxY,chunk.getMinBlockZ()+maxZ)); } return out; }
    /**
     * Reads only the distinct chunks named by the bounds, keeps faces whose position lies inside
     * some box, and stores the copyPixels result for each one.
     */
    private static Map<PaintedFaceKey,int[]> snapshot(PaintedWorldData data, List<PlotBounds> bounds){Map<PaintedFaceKey,int[]> out=new LinkedHashMap<>();Set<ChunkPos> chunks=new LinkedHashSet<>();for(PlotBounds b:bounds)chunks.add(b.chunk());for(ChunkPos c:chunks)for(var e:data.facesInChunk(c))if(contains(bounds,e.getKey().pos()))out.put(e.getKey(),e.getValue().copyPixels());return out;}
    private static boolean contains(List<PlotBounds>bounds,BlockPos p){for(PlotBounds b:bounds)if(b.contains(p))return true;return false;}
    private static boolean hasPaint(int[]p){for(int v:p)if(v!=0)return true;return false;}
    private static void sendSableFace(ServerLevel l,UUID id,BlockPos p,Direction f,int[]pix){SablePaintFacePayload payload=new SablePaintFacePayload(id,p,f,pix);for(ServerPlayer pl:l.players())PacketDistributor.sendToPlayer(pl,payload,new CustomPacketPayload[0]);}
    private static void sendWorldClear(ServerLevel l,BlockPos p){ClearBlockPaintPayload payload=new ClearBlockPaintPayload(p);for(ServerPlayer pl:l.players())PacketDistributor.sendToPlayer(pl,payload,new CustomPacketPayload[0]);}
    /**
     * Tries the public method first, then declared methods from the runtime class upward with
     * access opened; returns null for a null target or when no lookup succeeds.
     */
    private static Object invokeNoArg(Object target,String name){if(target==null)return null;try{return target.getClass().getMethod(name).invoke(target);}catch(ReflectiveOperationException|RuntimeException first){Class<?> c=target.getClass();while(c!=null){try{Method m=c.getDeclaredMethod(name);m.setAccessible(true);return m.invoke(target);}catch(ReflectiveOperationException ignored){c=c.getSuperclass();}}return null;}}
    private static Integer intCall(Object o,String n){Object v=invokeNoArg(o,n);return v instanceof Number n2?n2.intValue():null;}
    private record Owner(Object subLevel, UUID id, List<PlotBounds> bounds){}
    private record Capture(ServerLevel level,BlockPos clickedPos,Object subLevel,UUID id,List<PlotBounds>bounds,Map<PaintedFaceKey,int[]>before){}
    /**
     * Bounds are inclusive on all six sides.
     */
    private record PlotBounds(ChunkPos chunk,int minX,int minY,int minZ,int maxX,int maxY,int maxZ){boolean contains(BlockPos p){return p.getX()>=minX&&p.getX()<=maxX&&p.getY()>=minY&&p.getY()<=maxY&&p.getZ()>=minZ&&p.getZ()<=maxZ;}}
}
