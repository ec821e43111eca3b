/*
 * Per-level saved store of painted block faces, each a 4096-pixel, 64 by 64 FacePaint keyed by
 * block position and face. putFace and removeFace keep two maps in step: the face map itself and
 * an index from chunk key to the face keys in that chunk, which facesInChunk reads. A zero color
 * never creates an entry, faces that end up empty are dropped, and setDirty runs only on a real
 * change so the level saves the data. Brush methods return the face's pixels after the edit, or
 * null when nothing changed.
 */
package com.fenvedor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public class PaintedWorldData extends SavedData
{
    private static final String DATA_NAME = "fenvedor_paint";
    private static final String TAG_FACES = "faces";
    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";
    private static final String TAG_Z = "z";
    private static final String TAG_FACE = "face";
    private static final String TAG_PIXELS = "pixels";
    /**
     * Pairs the empty constructor with load; get uses this factory under DATA_NAME.
     */
    private static final SavedData.Factory<PaintedWorldData> FACTORY = new SavedData.Factory<>(
            PaintedWorldData::new,
            PaintedWorldData::load, null);

    /**
     * faces owns the paint; facesByChunk only indexes keys by ChunkPos long and must change only
     * through putFace and removeFace so the two maps agree.
     */
    private final Map<PaintedFaceKey, FacePaint> faces = new ConcurrentHashMap<>();
    private final Map<Long, Set<PaintedFaceKey>> facesByChunk = new ConcurrentHashMap<>();

    /**
     * Returns the level's single instance, loading it from storage or creating it empty on first
     * use.
     */
    public static PaintedWorldData get(final ServerLevel level)
    {
        return level.getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
    }

    /**
     * Entries whose pixel array is not exactly 4096 long, or that decode to an empty face, are
     * skipped instead of failing the load.
     */
    public static PaintedWorldData load(final CompoundTag tag, final HolderLookup.Provider provider)
    {
        final PaintedWorldData data = new PaintedWorldData();
        final ListTag faceList = tag.getList(TAG_FACES, Tag.TAG_COMPOUND);
        for(int faceIndex = 0; faceIndex < faceList.size(); faceIndex++)
        {
            final CompoundTag faceTag = faceList.getCompound(faceIndex);
            final int[] pixels = faceTag.getIntArray(TAG_PIXELS);
            if(pixels.length == 4096)
            {
                final BlockPos pos = new BlockPos(faceTag.getInt(TAG_X), faceTag.getInt(TAG_Y), faceTag.getInt(TAG_Z));
                final Direction face = Direction.from3DDataValue(faceTag.getByte(TAG_FACE));
                final FacePaint paint = new FacePaint(pixels);
                if(!paint.isEmpty())
                {
                    data.putFace(new PaintedFaceKey(pos, face), paint);
                }
            }
        }
        return data;
    }

    /**
     * Empty faces are left out, so a face emptied but still present never reaches disk. Each entry
     * stores x, y and z, the face as its 3D data value byte, and the pixel array.
     */
    @Override
    public CompoundTag save(final CompoundTag tag, final HolderLookup.Provider provider)
    {
        final ListTag faceList = new ListTag();
        for(final Map.Entry<PaintedFaceKey, FacePaint> entry : this.faces.entrySet())
        {
            if(entry.getValue().isEmpty())
            {
                continue;
            }
            final PaintedFaceKey key = entry.getKey();
            final CompoundTag faceTag = new CompoundTag();
            faceTag.putInt(TAG_X, key.pos().getX());
            faceTag.putInt(TAG_Y, key.pos().getY());
            faceTag.putInt(TAG_Z, key.pos().getZ());
            faceTag.putByte(TAG_FACE, (byte) key.face().get3DDataValue());
            faceTag.putIntArray(TAG_PIXELS, entry.getValue().serializedPixels());
            faceList.add(faceTag);
        }
        tag.put(TAG_FACES, faceList);
        return tag;
    }

    /**
     * Returns true only when the pixel actually changed. A zero color on a face with no entry
     * returns false without creating one, and a face emptied by this call is removed from both
     * maps.
     */
    public boolean paintPixel(final BlockPos pos, final Direction face, final int pixelIndex, final int color)
    {
        final PaintedFaceKey key = new PaintedFaceKey(pos, face);
        FacePaint paint = this.faces.get(key);
        if(paint == null)
        {
            if(color == 0)
            {
                return false;
            }
            paint = new FacePaint();
            this.putFace(key, paint);
        }
        if(!paint.paintPixel(pixelIndex, color))
        {
            return false;
        }
        if(paint.isEmpty())
        {
            this.removeFace(key);
        }
        this.setDirty();
        return true;
    }

    public int[] paintBrush(final BlockPos pos, final Direction face, final int centerPixel, final int brushSize,
            final int color)
    {
        if(centerPixel < 0 || centerPixel >= 4096)
        {
            return null;
        }
        // The brush is a square of side 2*radius+1 around the center, clamped to the 64 by 64
        // grid, then bounded through VanillaGridBrush. Example: brushSize 5 and centerPixel 130
        // give radius 2, center (2, 2) and raw bounds 0..4 on both axes. brushSize 0 or 1 gives
        // radius 0, and sizes 2 and 3 both give radius 1.
        final int radius = Math.max(1, brushSize) / 2;
        final int centerX = centerPixel % 64;
        final int centerY = centerPixel / 64;
        final int minX = Math.max(0, centerX - radius);
        final int minY = Math.max(0, centerY - radius);
        final int maxX = Math.min(63, centerX + radius);
        final int maxY = Math.min(63, centerY + radius);
        final int alignedMinX = VanillaGridBrush.snapMinX(centerPixel, brushSize, minX);
        final int alignedMinY = VanillaGridBrush.snapMinY(centerPixel, brushSize, minY);
        final int alignedMaxX = VanillaGridBrush.snapMaxX(centerPixel, brushSize, maxX);
        final int alignedMaxY = VanillaGridBrush.snapMaxY(centerPixel, brushSize, maxY);
        final PaintedFaceKey key = new PaintedFaceKey(pos, face);
        FacePaint paint = this.faces.get(key);
        // A face is created for the stroke only for a non-zero color; if the stroke changes
        // nothing, that new empty face is removed again below.
        if(paint == null)
        {
            if(color == 0)
            {
                return null;
            }
            paint = new FacePaint();
            this.putFace(key, paint);
        }
        boolean changed = false;
        for(int y = alignedMinY; y <= alignedMaxY; y++)
        {
            for(int x = alignedMinX; x <= alignedMaxX; x++)
            {
                changed |= paint.paintPixel(FacePaint.index(x, y), color);
            }
        }
        if(!changed)
        {
            if(paint.isEmpty())
            {
                this.removeFace(key);
            }
            return null;
        }
        // The snapshot is taken before any removal, so callers still get the pixels even when the
        // face is then dropped as empty.
        final int[] snapshot = paint.copyPixels();
        if(paint.isEmpty())
        {
            this.removeFace(key);
        }
        this.setDirty();
        return snapshot;
    }

    /**
     * Blends each pixel within the same clamped square as paintBrush but without VanillaGridBrush
     * bounds. A face with no entry returns null, since there is nothing to blend.
     */
    public int[] softenBrush(final BlockPos pos, final Direction face, final int centerPixel, final int brushSize)
    {
        if(centerPixel < 0 || centerPixel >= 4096)
        {
            return null;
        }
        final int radius = Math.max(1, brushSize) / 2;
        final int centerX = centerPixel % 64;
        final int centerY = centerPixel / 64;
        final int minX = Math.max(0, centerX - radius);
        final int minY = Math.max(0, centerY - radius);
        final int maxX = Math.min(63, centerX + radius);
        final int maxY = Math.min(63, centerY + radius);
        final PaintedFaceKey key = new PaintedFaceKey(pos, face);
        final FacePaint paint = this.faces.get(key);
        if(paint == null)
        {
            return null;
        }
        boolean changed = false;
        for(int y = minY; y <= maxY; y++)
        {
            for(int x = minX; x <= maxX; x++)
            {
                changed |= paint.blendPixel(FacePaint.index(x, y));
            }
        }
        if(!changed)
        {
            if(paint.isEmpty())
            {
                this.removeFace(key);
            }
            return null;
        }
        final int[] snapshot = paint.copyPixels();
        if(paint.isEmpty())
        {
            this.removeFace(key);
        }
        this.setDirty();
        return snapshot;
    }

    /**
     * Null for a missing or empty face, otherwise the result of FacePaint.copyPixels.
     */
    public int[] copyFace(final BlockPos pos, final Direction face)
    {
        final FacePaint paint = this.faces.get(new PaintedFaceKey(pos, face));
        return paint == null || paint.isEmpty() ? null : paint.copyPixels();
    }

    /**
     * Replaces the face wholesale with a FacePaint built from pixels. It returns false when
     * nothing would change: no entry with an empty replacement, or current paint matching pixels.
     * An empty replacement deletes the entry. Throws IllegalArgumentException unless pixels has
     * exactly 4096 entries.
     */
    public boolean setFace(final BlockPos pos, final Direction face, final int[] pixels)
    {
        if(pixels.length != 4096)
        {
            throw new IllegalArgumentException("A painted face must contain 4096 pixels");
        }
        final PaintedFaceKey key = new PaintedFaceKey(pos, face);
        final FacePaint replacement = new FacePaint(pixels);
        final FacePaint current = this.faces.get(key);
        if(current == null && replacement.isEmpty())
        {
            return false;
        }
        if(current != null && current.matches(pixels))
        {
            return false;
        }
        if(replacement.isEmpty())
        {
            this.removeFace(key);
        }
        else
        {
            this.putFace(key, replacement);
        }
        this.setDirty();
        return true;
    }

    /**
     * Removes paint from all six faces of pos; setDirty runs only if at least one face existed.
     */
    public boolean clearBlock(final BlockPos pos)
    {
        boolean removed = false;
        for(final Direction side : Direction.values())
        {
            removed |= this.removeFace(new PaintedFaceKey(pos, side)) != null;
        }
        if(removed)
        {
            this.setDirty();
        }
        return removed;
    }

    /**
     * Reads through the chunk index, skipping keys whose paint has been removed in the meantime; a
     * chunk with no index entry gives an empty list.
     */
    public List<Map.Entry<PaintedFaceKey, FacePaint>> facesInChunk(final ChunkPos chunk)
    {
        final List<Map.Entry<PaintedFaceKey, FacePaint>> result = new ArrayList<>();
        final Set<PaintedFaceKey> keys = this.facesByChunk.get(chunk.toLong());
        if(keys == null)
        {
            return result;
        }
        for(final PaintedFaceKey key : keys)
        {
            final FacePaint paint = this.faces.get(key);
            if(paint != null)
            {
                result.add(Map.entry(key, paint));
            }
        }
        return result;
    }

    /**
     * Adds to both maps, creating the chunk's concurrent key set on first use.
     */
    private void putFace(final PaintedFaceKey key, final FacePaint paint)
    {
        this.faces.put(key, paint);
        this.facesByChunk.computeIfAbsent(ChunkPos.asLong(key.pos()), ignored -> ConcurrentHashMap.newKeySet())
                .add(key);
    }

    /**
     * Returns the removed paint or null. An emptied chunk set is dropped with the two-argument
     * remove, so a set that replaced it in the meantime is not deleted.
     */
    private FacePaint removeFace(final PaintedFaceKey key)
    {
        final FacePaint removed = this.faces.remove(key);
        if(removed == null)
        {
            return null;
        }
        final long chunkKey = ChunkPos.asLong(key.pos());
        final Set<PaintedFaceKey> keysInChunk = this.facesByChunk.get(chunkKey);
        if(keysInChunk != null)
        {
            keysInChunk.remove(key);
            if(keysInChunk.isEmpty())
            {
                this.facesByChunk.remove(chunkKey, keysInChunk);
            }
        }
        return removed;
    }

}
