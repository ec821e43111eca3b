// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.Level (plain: block states, block entities, entities, time and weather in maps and fields).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public final boolean isClientSide;
    private final Store store;
    private final List<Player> players = new ArrayList<>();
    private final RandomSource random = RandomSource.create();

    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }

    // What a server level and the client levels over it share.
    private static final class Store {
        final ResourceKey<Level> dimension;
        final RegistryAccess registries;
        final Map<Long, BlockState> blocks = new HashMap<>();
        final Map<Long, BlockEntity> blockEntities = new HashMap<>();
        final Map<Integer, Entity> entities = new LinkedHashMap<>();
        final List<ScheduledTick> ticks = new ArrayList<>();
        long gameTime;
        float rainLevel;

        Store(ResourceKey<Level> dimension, RegistryAccess registries) {
            this.dimension = dimension;
            this.registries = registries;
        }
    }

    protected Level(ResourceKey<Level> dimension, RegistryAccess registries, boolean clientSide) {
        this.store = new Store(dimension, registries);
        this.isClientSide = clientSide;
    }

    /**
     * A level built this way shares the other's blocks, block entities, entities, scheduled ticks,
     * time and rain, but keeps its own player list and random; in Minecraft a client level holds
     * its own copy, filled by packets.
     */
    protected Level(Level sharedWith, boolean clientSide) {
        this.store = sharedWith.store;
        this.isClientSide = clientSide;
    }

    // The server spawns no particles of its own; the client level keeps those it is given.
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return store.dimension;
    }

    public RegistryAccess registryAccess() {
        return store.registries;
    }

    public MinecraftServer getServer() {
        return null;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return store.gameTime;
    }

    public boolean isRaining() {
        return store.rainLevel > 0.2F;
    }

    public void setRainLevel(float level) {
        store.rainLevel = level;
    }

    /**
     * Minecraft checks sky access, the motion-blocking heightmap and the biome's precipitation;
     * here only a scan of every stored block in the column at or above the position decides.
     */
    public boolean isRainingAt(BlockPos pos) {
        if (!isRaining()) return false;
        for (Map.Entry<Long, BlockState> e : store.blocks.entrySet()) {
            BlockPos above = BlockPos.of(e.getKey());
            if (above.getX() == pos.getX() && above.getZ() == pos.getZ() && above.getY() >= pos.getY() && e.getValue().blocksMotion()) return false;
        }
        return true;
    }

    /**
     * Fixed overworld height and floor here; Minecraft reads both from the dimension type.
     */
    public int getHeight() {
        return 384;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    /**
     * Every chunk counts as loaded here; Minecraft asks the chunk source.
     */
    public boolean hasChunk(int x, int z) {
        return true;
    }

    /**
     * Builds a new LevelChunk on each call, where Minecraft returns the loaded chunk.
     */
    public LevelChunk getChunk(int x, int z) {
        return new LevelChunk(this, new ChunkPos(x, z));
    }

    public Map<BlockPos, BlockEntity> blockEntitiesIn(ChunkPos chunk) {
        Map<BlockPos, BlockEntity> found = new HashMap<>();
        store.blockEntities.forEach((key, be) -> {
            if (ChunkPos.asLong(BlockPos.of(key)) == chunk.toLong()) found.put(be.getBlockPos(), be);
        });
        return found;
    }

    public BlockState getBlockState(BlockPos pos) {
        return store.blocks.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        pos = pos.immutable();
        if (state.isAir()) store.blocks.remove(pos.asLong());
        else store.blocks.put(pos.asLong(), state);
        if (!isClientSide) old.onRemove(this, pos, state, false);
        BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntity != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            removeBlockEntity(pos);
            blockEntity = null;
        }
        if (blockEntity != null) blockEntity.setBlockState(state);
        else if (state.hasBlockEntity()) setBlockEntity(((EntityBlock) state.getBlock()).newBlockEntity(pos, state));
        if (!isClientSide) state.onPlace(this, pos, old, false);
        // Only shape updates reach neighbours here; Minecraft also calls neighborChanged on them
        // when UPDATE_NEIGHBORS is set.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int neighborFlags = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.relative(direction);
                BlockState neighbor = getBlockState(neighborPos);
                BlockState updated = neighbor.updateShape(direction.getOpposite(), getBlockState(pos), this, neighborPos, pos);
                if (updated == neighbor) continue;
                if (updated.isAir()) destroyBlock(neighborPos, true, recursionLeft - 1);
                else setBlock(neighborPos, updated, neighborFlags, recursionLeft - 1);
            }
        }
        return true;
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, 512);
    }

    private boolean destroyBlock(BlockPos pos, boolean dropBlock, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), null, ItemStack.EMPTY);
        // Any fluid leaves plain water behind here; Minecraft places the fluid state's own legacy
        // block, so lava stays lava.
        return setBlock(pos, getFluidState(pos).isEmpty() ? Blocks.AIR.defaultBlockState() : Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) {
        store.ticks.add(new ScheduledTick(pos.immutable(), block, store.gameTime + delay));
    }

    /**
     * These hooks and playSound are empty here; Minecraft sends block changes to clients, marks
     * the chunk changed and plays the sound.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void blockEntityChanged(BlockPos pos) {
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return store.blockEntities.get(pos.asLong());
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        removeBlockEntity(pos);
        blockEntity.setLevel(this);
        store.blockEntities.put(pos.asLong(), blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        store.blockEntities.remove(pos.asLong());
    }

    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public List<? extends Player> players() {
        return players;
    }

    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false)).isCanceled()) return false;
        if (entity instanceof Player player) players.add(player);
        else store.entities.put(entity.getId(), entity);
        return true;
    }

    public Entity getEntity(int id) {
        Entity entity = store.entities.get(id);
        if (entity == null) entity = players.stream().filter(p -> p.getId() == id).findFirst().orElse(null);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && predicate.test(entity)) found.add(entity);
        }
        return found;
    }

    private List<Entity> allEntities() {
        List<Entity> all = new ArrayList<>(store.entities.values());
        all.addAll(players);
        return all;
    }

    // Stand-in hook for the host: one tick of time; due block ticks run and removed entities leave.
    public void tickTime() {
        store.gameTime++;
        for (ScheduledTick tick : List.copyOf(store.ticks)) {
            if (tick.due > store.gameTime) continue;
            store.ticks.remove(tick);
            BlockState state = getBlockState(tick.pos);
            if (state.is(tick.block)) state.tick((ServerLevel) this, tick.pos, random);
        }
        for (Entity entity : allEntities()) {
            if (!entity.isRemoved()) continue;
            if (!store.entities.remove(entity.getId(), entity)) players.remove(entity);
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
        }
    }
}
