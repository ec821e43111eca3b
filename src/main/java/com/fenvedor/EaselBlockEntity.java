/*
 * Holds a 3×3 grid of 64×64 painted canvas tiles on an easel block, or a banner whose 64×128
 * design is spread over the two middle-column tiles. hitFor turns a world hit into a cell and
 * pixel, and the paint and soften methods work in one 192×192 global pixel space so a brush can
 * cross tile borders. Mutating methods mark the entity changed and, on the server, send a block
 * update whose packet carries the same tag that saveAdditional writes. While a banner is held, new
 * tiles are refused, and tile paint is written back into the banner item before it is saved or
 * removed.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class EaselBlockEntity extends BlockEntity {
    public static final int MAX_WIDTH = 3;
    public static final int MAX_HEIGHT = 3;
    /**
     * The canvas covers u in [-1, 2) and v in [0, 3) where v is height above y + 0.5, so it
     * reaches one block past each side of the easel and starts half a block up.
     */
    public static final double LEFT_U = -1.0D;
    public static final double BOTTOM_V = 0.5D;
    public static final double CANVAS_SPAN = MAX_WIDTH;

    private static final String TAG_TILES = "tiles";
    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";
    private static final String TAG_FRAME = "frame";
    private static final String TAG_PIXELS = "pixels";
    private static final String TAG_BANNER_STACK = "banner_stack";

    /**
     * Row-major by index(x, y) = y * 3 + x; row 0 is the bottom row because v grows upward in
     * hitFor. A null entry means no canvas in that cell.
     */
    private final Tile[] tiles = new Tile[MAX_WIDTH * MAX_HEIGHT];
    /**
     * EMPTY when no banner; whenever set, by setBanner or loadAdditional, it is a single-count
     * copy.
     */
    private ItemStack bannerStack = ItemStack.EMPTY;

    public EaselBlockEntity(BlockPos pos, BlockState state) {
        super(FenveDor.EASEL_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * True only with no banner and all nine cells null; setBanner and loadBundle both require
     * this.
     */
    public boolean isEmpty() {
        if (!this.bannerStack.isEmpty()) {
            return false;
        }
        for (Tile tile : this.tiles) {
            if (tile != null) {
                return false;
            }
        }
        return true;
    }

    public boolean hasBanner() {
        return !this.bannerStack.isEmpty() && this.bannerStack.getItem() instanceof BannerItem;
    }

    /**
     * Returns the live stack, not a copy, so changes made through it affect this entity.
     */
    public ItemStack bannerStack() {
        return this.bannerStack;
    }

    /**
     * A custom base colour stored on the stack wins; otherwise the banner item's dye colour is
     * used, and opaque white is the fallback. The first two pass through opaqueBannerPixel.
     */
    public int bannerBaseColor() {
        NamedPaintColor paintColor = CustomBannerColorData.readBaseColor(this.bannerStack);
        if (paintColor != null) {
            return opaqueBannerPixel(paintColor.argb());
        }
        if (this.bannerStack.getItem() instanceof BannerItem bannerItem) {
            return opaqueBannerPixel(bannerItem.getColor().getTextureDiffuseColor());
        }
        return 0xFFFFFFFF;
    }

    /**
     * Only an empty easel accepts a banner. Its design is then laid over tiles (1,0) and (1,1),
     * which makes later setTile calls fail until the banner is removed.
     */
    public boolean setBanner(ItemStack stack) {
        if (!isEmpty() || !(stack.getItem() instanceof BannerItem)) {
            return false;
        }
        this.bannerStack = stack.copyWithCount(1);
        loadBannerPixelsIntoTiles();
        setChanged();
        syncToClient();
        return true;
    }

    /**
     * Writes the current tile paint into the banner before copying it out, so painting done on the
     * easel travels with the returned item. With no banner it returns EMPTY and leaves the tiles
     * alone.
     */
    public ItemStack removeBannerStack() {
        if (!hasBanner()) {
            return ItemStack.EMPTY;
        }
        syncBannerDesignFromTiles();
        ItemStack result = this.bannerStack.copy();
        this.bannerStack = ItemStack.EMPTY;
        for (int i = 0; i < this.tiles.length; i++) {
            this.tiles[i] = null;
        }
        setChanged();
        syncToClient();
        return result;
    }

    /**
     * Calls setChanged but not syncToClient; callers that need the client updated send that
     * themselves.
     */
    public boolean syncBannerDesignFromTiles() {
        if (!hasBanner()) {
            return false;
        }
        BannerDesignData.writeItemDesign(this.bannerStack, composeBannerPixelsFromTiles());
        setChanged();
        return true;
    }

    /**
     * Out-of-range coordinates give null, the same answer as an empty cell.
     */
    public Tile tile(int x, int y) {
        if (x < 0 || x >= MAX_WIDTH || y < 0 || y >= MAX_HEIGHT) {
            return null;
        }
        return this.tiles[index(x, y)];
    }

    /**
     * Deep-copies each tile's pixels so later painting does not alter the snapshot; restoreTiles
     * takes such an array back.
     */
    public Tile[] copyTiles() {
        Tile[] copy = new Tile[this.tiles.length];
        for (int i = 0; i < this.tiles.length; i++) {
            Tile tile = this.tiles[i];
            copy[i] = tile == null ? null : new Tile(tile.frameBlockId(), tile.paint().copyPixels());
        }
        return copy;
    }

    /**
     * A null or short source clears the cells it does not cover. The banner design is then
     * re-synced so a held banner matches the restored paint.
     */
    public void restoreTiles(Tile[] source) {
        for (int i = 0; i < this.tiles.length; i++) {
            Tile tile = source != null && i < source.length ? source[i] : null;
            this.tiles[i] = tile == null ? null : new Tile(tile.frameBlockId(), tile.paint().copyPixels());
        }
        syncBannerDesignFromTiles();
        setChanged();
        syncToClient();
    }

    public boolean hasTile(int x, int y) {
        return tile(x, y) != null;
    }

    /**
     * Never overwrites: it fails on a held banner, an out-of-range cell or an occupied cell.
     */
    public boolean setTile(int x, int y, Tile tile) {
        if (hasBanner() || x < 0 || x >= MAX_WIDTH || y < 0 || y >= MAX_HEIGHT || this.tiles[index(x, y)] != null) {
            return false;
        }
        this.tiles[index(x, y)] = tile;
        setChanged();
        syncToClient();
        return true;
    }

    /**
     * With the hit cell occupied, pixelX < 32 marks the left half, pixelY >= 42 the upper third
     * and pixelY <= 21 the lower third; pixelY counts upward. Example: a hit at pixel (10, 50) on
     * occupied cell (1,1) tries (1,2), then (0,1), then (2,1), then (1,0). A middle-band hit tries
     * the near horizontal side first and the far side last.
     */
    public boolean setTileNearHit(Hit hit, Tile tile) {
        if (hit == null) {
            return false;
        }
        if (!hasTile(hit.cellX(), hit.cellY())) {
            return setTile(hit.cellX(), hit.cellY(), tile);
        }

        // The hit cell is occupied: try neighbours, preferring the side of the cell that was hit
        int horizontalDirection = hit.pixelX() < 32 ? -1 : 1;
        if (hit.pixelY() >= 42) {
            return setTileWithFallbacks(hit.cellX(), hit.cellY(), new int[][] {
                    {0, 1},
                    {horizontalDirection, 0},
                    {-horizontalDirection, 0},
                    {0, -1}
            }, tile);
        }
        if (hit.pixelY() <= 21) {
            return setTileWithFallbacks(hit.cellX(), hit.cellY(), new int[][] {
                    {0, -1},
                    {horizontalDirection, 0},
                    {-horizontalDirection, 0},
                    {0, 1}
            }, tile);
        }
        return setTileWithFallbacks(hit.cellX(), hit.cellY(), hit.pixelX() < 32 ? new int[][] {
                {-1, 0},
                {0, 1},
                {0, -1},
                {1, 0}
        } : new int[][] {
                {1, 0},
                {0, 1},
                {0, -1},
                {-1, 0}
        }, tile);
    }

    /**
     * The first offset whose setTile succeeds wins; targets outside the grid are rejected by
     * setTile, and the next offset is tried.
     */
    private boolean setTileWithFallbacks(int cellX, int cellY, int[][] offsets, Tile tile) {
        for (int[] offset : offsets) {
            if (setTile(cellX + offset[0], cellY + offset[1], tile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the banner stack along with the tiles and returns nothing, unlike removeBannerStack,
     * which hands the banner back.
     */
    public boolean clearTiles() {
        if (isEmpty()) {
            return false;
        }
        this.bannerStack = ItemStack.EMPTY;
        for (int i = 0; i < this.tiles.length; i++) {
            this.tiles[i] = null;
        }
        setChanged();
        syncToClient();
        return true;
    }

    /**
     * Bundles are centred horizontally and bottom-aligned: xOffset = max(0, (3 − width) / 2) gives
     * 1 for width 1 and 0 for widths 2 and 3. The easel's own facing is passed to tileForFacing;
     * the bundle's stored facing is used only when the block is not an easel.
     */
    public boolean loadBundle(CanvasBundleItem.BundleData bundle) {
        if (bundle == null || !isEmpty()) {
            return false;
        }
        int xOffset = Math.max(0, (MAX_WIDTH - bundle.width()) / 2);
        Direction sourceFacing = getBlockState().getBlock() instanceof EaselBlock
                ? getBlockState().getValue(EaselBlock.FACING)
                : bundle.facing();
        for (int y = 0; y < bundle.height(); y++) {
            for (int x = 0; x < bundle.width(); x++) {
                CanvasBundleItem.TileData data = bundle.tileForFacing(x, y, sourceFacing);
                if (data != null) {
                    this.tiles[index(x + xOffset, y)] = Tile.fromData(data);
                }
            }
        }
        setChanged();
        syncToClient();
        return true;
    }

    /**
     * Trims to the bounding box of occupied cells. Example: tiles at (0,0) and (2,1) give width 3,
     * height 2 and six entries, four of them blank TileData filling the gaps. A held banner or an
     * empty grid yields null.
     */
    public CanvasBundleItem.BundleData createBundleData() {
        if (hasBanner()) {
            return null;
        }
        int minX = MAX_WIDTH;
        int minY = MAX_HEIGHT;
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < MAX_HEIGHT; y++) {
            for (int x = 0; x < MAX_WIDTH; x++) {
                if (tile(x, y) == null) {
                    continue;
                }
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }
        }
        // The starting values act as sentinels: if no tile was found, maxX stays −1, below minX =
        // 3.
        if (maxX < minX || maxY < minY) {
            return null;
        }

        int width = maxX - minX + 1;
        int height = maxY - minY + 1;
        CanvasBundleItem.TileData[] trimmed = new CanvasBundleItem.TileData[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Tile tile = tile(minX + x, minY + y);
                trimmed[y * width + x] = tile == null ? CanvasBundleItem.TileData.blank() : tile.toData();
            }
        }
        Direction facing = getBlockState().getBlock() instanceof EaselBlock
                ? getBlockState().getValue(EaselBlock.FACING)
                : Direction.NORTH;
        return new CanvasBundleItem.BundleData(width, height, facing, trimmed);
    }

    /**
     * Fails unless the hit lands on a cell that already has a tile.
     */
    public boolean paintAtHit(BlockState state, Vec3 hitVec, int size, int color) {
        Hit hit = hitFor(state, this.worldPosition, hitVec);
        if (hit == null || tile(hit.cellX(), hit.cellY()) == null) {
            return false;
        }
        return paintAtCellPixel(hit.cellX(), hit.cellY(), FacePaint.index(hit.pixelX(), hit.pixelY()), size, color);
    }

    /**
     * pixelIndex is read as y * 64 + x within the cell and moved into global coordinates. radius =
     * max(1, size) / 2, so size 1 paints one pixel and size 4 spans ±2. Example: cell (1,0),
     * pixelIndex 130 → local (2,2), global centre (66,2); size 8 gives minX 62, reaching into cell
     * 0 if it holds a tile, and minY clamps to 0. The VanillaGridBrush calls then adjust these
     * bounds. Pixels over empty cells are skipped.
     */
    public boolean paintAtCellPixel(int cellX, int cellY, int pixelIndex, int size, int color) {
        if (cellX < 0 || cellX >= MAX_WIDTH || cellY < 0 || cellY >= MAX_HEIGHT
                || pixelIndex < 0 || pixelIndex >= 4096 || tile(cellX, cellY) == null) {
            return false;
        }

        // With a banner held, the colour is normalised the same way as banner pixels so the
        // painted tiles and the written design agree.
        color = hasBanner() ? opaqueBannerPixel(color) : color;
        int radius = Math.max(1, size) / 2;
        int centerX = cellX * 64 + (pixelIndex % 64);
        int centerY = cellY * 64 + (pixelIndex / 64);
        int minX = Math.max(0, centerX - radius);
        int minY = Math.max(0, centerY - radius);
        int maxX = Math.min((MAX_WIDTH * 64) - 1, centerX + radius);
        int maxY = Math.min((MAX_HEIGHT * 64) - 1, centerY + radius);
        minX = VanillaGridBrush.snapGlobalMinX(cellX, pixelIndex, size, minX);
        minY = VanillaGridBrush.snapGlobalMinY(cellY, pixelIndex, size, minY);
        maxX = VanillaGridBrush.snapGlobalMaxX(cellX, pixelIndex, size, maxX);
        maxY = VanillaGridBrush.snapGlobalMaxY(cellY, pixelIndex, size, maxY);

        boolean changed = false;
        for (int globalY = minY; globalY <= maxY; globalY++) {
            int ty = globalY / 64;
            int py = globalY % 64;
            for (int globalX = minX; globalX <= maxX; globalX++) {
                int tx = globalX / 64;
                Tile tile = tile(tx, ty);
                if (tile == null) {
                    continue;
                }
                changed |= tile.paint().paintPixel(FacePaint.index(globalX % 64, py), color);
            }
        }
        // Banner write-back and the client sync happen only if a pixel actually changed.
        if (changed) {
            syncBannerDesignFromTiles();
            setChanged();
            syncToClient();
        }
        return changed;
    }

    /**
     * Uses the same square as paintAtCellPixel but with no VanillaGridBrush snapping and no
     * colour; each covered pixel on an existing tile goes through blendPixel.
     */
    public boolean softenAtCellPixel(int cellX, int cellY, int pixelIndex, int size) {
        if (cellX < 0 || cellX >= MAX_WIDTH || cellY < 0 || cellY >= MAX_HEIGHT
                || pixelIndex < 0 || pixelIndex >= 4096 || tile(cellX, cellY) == null) {
            return false;
        }

        int radius = Math.max(1, size) / 2;
        int centerX = cellX * 64 + (pixelIndex % 64);
        int centerY = cellY * 64 + (pixelIndex / 64);
        int minX = Math.max(0, centerX - radius);
        int minY = Math.max(0, centerY - radius);
        int maxX = Math.min((MAX_WIDTH * 64) - 1, centerX + radius);
        int maxY = Math.min((MAX_HEIGHT * 64) - 1, centerY + radius);

        boolean changed = false;
        for (int globalY = minY; globalY <= maxY; globalY++) {
            int ty = globalY / 64;
            int py = globalY % 64;
            for (int globalX = minX; globalX <= maxX; globalX++) {
                int tx = globalX / 64;
                Tile tile = tile(tx, ty);
                if (tile == null) {
                    continue;
                }
                changed |= tile.paint().blendPixel(FacePaint.index(globalX % 64, py));
            }
        }
        if (changed) {
            syncBannerDesignFromTiles();
            setChanged();
            syncToClient();
        }
        return changed;
    }

    /**
     * A missing design, or one whose length is not 8192 (64×128), becomes an all-zero array.
     * Design rows 0–63 go to the bottom middle tile and rows 64–127 to the one above it.
     */
    private void loadBannerPixelsIntoTiles() {
        for (int i = 0; i < this.tiles.length; i++) {
            this.tiles[i] = null;
        }
        int[] source = BannerDesignData.readItemDesign(this.bannerStack);
        if (source == null || source.length != 8192) {
            source = new int[8192];
        }
        // The banner design spans the middle column: two stacked tiles
        this.tiles[index(1, 0)] = new Tile(CanvasBlockEntity.DEFAULT_FRAME, copyBannerTile(source, 0));
        this.tiles[index(1, 1)] = new Tile(CanvasBlockEntity.DEFAULT_FRAME, copyBannerTile(source, 64));
    }

    private int[] copyBannerTile(int[] source, int startY) {
        int[] pixels = new int[4096];
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                pixels[FacePaint.index(x, y)] = opaqueBannerPixel(source[BannerDesignData.index(x, startY + y)]);
            }
        }
        return pixels;
    }

    /**
     * Reverses loadBannerPixelsIntoTiles. Only column 1 is read, so paint on the side columns
     * never reaches the banner, and a missing middle tile contributes zeros.
     */
    private int[] composeBannerPixelsFromTiles() {
        int[] design = new int[8192];
        for (int y = 0; y < 2; y++) {
            Tile tile = tile(1, y);
            int[] pixels = tile == null ? new int[4096] : tile.paint().copyPixels();
            int startY = y * 64;
            for (int py = 0; py < 64; py++) {
                for (int px = 0; px < 64; px++) {
                    design[BannerDesignData.index(px, startY + py)] = opaqueBannerPixel(pixels[FacePaint.index(px, py)]);
                }
            }
        }
        return design;
    }

    /**
     * Zero, gold leaf and primitive pigment values pass through unchanged; any other colour keeps
     * the RGB of its visible ARGB and gets full alpha.
     */
    private static int opaqueBannerPixel(int color) {
        if (color == 0 || FacePaint.isGoldLeaf(color) || FacePaint.isPrimitivePigment(color)) {
            return color;
        }
        return 0xFF000000 | (FacePaint.visibleArgb(color) & 0x00FFFFFF);
    }

    /**
     * Returns null for non-easel blocks or hits outside the canvas. localU uses x for Z-axis
     * facings and z for X-axis facings, with no sign flip. Example: u = 0.3, v = 1.6 → cellX =
     * floor(1.3) = 1, cellY = 1, pixelX = floor(0.3 × 64) = 19, pixelY = floor(0.6 × 64) = 38. The
     * clamps guard against floating-point edges.
     */
    public static Hit hitFor(BlockState state, BlockPos pos, Vec3 hitVec) {
        if (!(state.getBlock() instanceof EaselBlock)) {
            return null;
        }
        Direction facing = state.getValue(EaselBlock.FACING);
        double localX = hitVec.x - pos.getX();
        double localY = hitVec.y - pos.getY();
        double localZ = hitVec.z - pos.getZ();
        double u = localU(facing, localX, localZ);
        double v = localY - BOTTOM_V;
        if (u < LEFT_U || u >= LEFT_U + CANVAS_SPAN || v < 0.0D || v >= CANVAS_SPAN) {
            return null;
        }

        int cellX = Mth.clamp((int) Math.floor(u - LEFT_U), 0, MAX_WIDTH - 1);
        int cellY = Mth.clamp((int) Math.floor(v), 0, MAX_HEIGHT - 1);
        double frameU = LEFT_U + cellX;
        double frameV = cellY;
        int pixelX = Mth.clamp((int) Math.floor((u - frameU) * 64), 0, 63);
        int pixelY = Mth.clamp((int) Math.floor((v - frameV) * 64), 0, 63);
        return new Hit(cellX, cellY, pixelX, pixelY);
    }

    private static double localU(Direction facing, double localX, double localZ) {
        return facing.getAxis() == Direction.Axis.Z ? localX : localZ;
    }

    private static int index(int x, int y) {
        return y * MAX_WIDTH + x;
    }

    /**
     * Resets all state first, so cells absent from the tag do not survive from before. Entries
     * with out-of-range coordinates are dropped. If a banner is present but either middle tile is
     * missing, the tiles are rebuilt from the banner's stored design.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.bannerStack = ItemStack.EMPTY;
        for (int i = 0; i < this.tiles.length; i++) {
            this.tiles[i] = null;
        }

        ListTag list = tag.getList(TAG_TILES, Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tileTag = list.getCompound(i);
            int x = tileTag.getInt(TAG_X);
            int y = tileTag.getInt(TAG_Y);
            if (x >= 0 && x < MAX_WIDTH && y >= 0 && y < MAX_HEIGHT) {
                this.tiles[index(x, y)] = Tile.fromTag(tileTag);
            }
        }
        if (tag.contains(TAG_BANNER_STACK, Tag.TAG_COMPOUND)) {
            ItemStack parsed = ItemStack.parseOptional(registries, tag.getCompound(TAG_BANNER_STACK));
            this.bannerStack = parsed.getItem() instanceof BannerItem ? parsed.copyWithCount(1) : ItemStack.EMPTY;
            if (hasBanner() && (tile(1, 0) == null || tile(1, 1) == null)) {
                loadBannerPixelsIntoTiles();
            }
        }
    }

    /**
     * Writes the tile paint into the banner before saving it, so the stored banner matches the
     * tiles; the tiles are saved as well. This also marks the entity changed.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (hasBanner()) {
            syncBannerDesignFromTiles();
            tag.put(TAG_BANNER_STACK, this.bannerStack.saveOptional(registries));
        }
        ListTag list = new ListTag();
        for (int y = 0; y < MAX_HEIGHT; y++) {
            for (int x = 0; x < MAX_WIDTH; x++) {
                Tile tile = tile(x, y);
                if (tile == null) {
                    continue;
                }
                CompoundTag tileTag = tile.save();
                tileTag.putInt(TAG_X, x);
                tileTag.putInt(TAG_Y, y);
                list.add(tileTag);
            }
        }
        tag.put(TAG_TILES, list);
    }

    /**
     * The client receives the same custom data that saveAdditional writes, both through this tag
     * and through the packet from getUpdatePacket.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Skipped when no level is attached yet and on the client side.
     */
    private void syncToClient() {
        if (this.level != null && !this.level.isClientSide()) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * One canvas cell: a frame block id, which defaults when null, and its paint. Pixel arrays
     * whose length is not 4096 give a blank FacePaint.
     */
    public static final class Tile {
        private final ResourceLocation frameBlockId;
        private final FacePaint paint;

        public Tile(ResourceLocation frameBlockId, int[] pixels) {
            this.frameBlockId = frameBlockId == null ? CanvasBlockEntity.DEFAULT_FRAME : frameBlockId;
            this.paint = pixels == null || pixels.length != 4096
                    ? new FacePaint()
                    : new FacePaint(pixels);
        }

        public ResourceLocation frameBlockId() {
            return this.frameBlockId;
        }

        public FacePaint paint() {
            return this.paint;
        }

        public CanvasBundleItem.TileData toData() {
            return new CanvasBundleItem.TileData(this.frameBlockId, this.paint.copyPixels());
        }

        /**
         * Leaves out the default frame and empty paint to keep the tag small; fromTag fills those
         * defaults back in.
         */
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            if (!CanvasBlockEntity.DEFAULT_FRAME.equals(this.frameBlockId)) {
                tag.putString(TAG_FRAME, this.frameBlockId.toString());
            }
            if (!this.paint.isEmpty()) {
                tag.putIntArray(TAG_PIXELS, this.paint.copyPixels());
            }
            return tag;
        }

        public static Tile blank() {
            return new Tile(CanvasBlockEntity.DEFAULT_FRAME, new int[4096]);
        }

        public static Tile fromData(CanvasBundleItem.TileData data) {
            return new Tile(data.frameBlockId(), data.copyPixels());
        }

        /**
         * Reads the canvas item's block entity data component; with none, the empty tag produces a
         * default, blank tile.
         */
        public static Tile fromCanvasItem(ItemStack stack) {
            CustomData customData = stack.getOrDefault(DataComponents.BLOCK_ENTITY_DATA, CustomData.EMPTY);
            return fromTag(customData.copyTag());
        }

        /**
         * An unparsable frame id falls back to the default, and a pixel array of the wrong length
         * becomes all zeros.
         */
        public static Tile fromTag(CompoundTag tag) {
            ResourceLocation frameBlockId = CanvasBlockEntity.DEFAULT_FRAME;
            if (tag.contains(TAG_FRAME, Tag.TAG_STRING)) {
                ResourceLocation parsed = ResourceLocation.tryParse(tag.getString(TAG_FRAME));
                if (parsed != null) {
                    frameBlockId = parsed;
                }
            }
            int[] pixels = tag.getIntArray(TAG_PIXELS);
            return new Tile(frameBlockId, pixels.length == 4096 ? pixels : new int[4096]);
        }
    }

    /**
     * Cell coordinates are 0–2 and pixel coordinates 0–63, with y counting upward from the bottom.
     */
    public record Hit(int cellX, int cellY, int pixelX, int pixelY) {
    }
}
