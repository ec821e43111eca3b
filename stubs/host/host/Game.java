// Stand-in host: a world session (plays the engine's part plainly: server level, client, players, input, actions, ticks and frames).
package host;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Matrix4f;

public class Game {
    public static final int VIEW_DISTANCE = 2;
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -2048, -3.0E7, 3.0E7, 2048, 3.0E7);
    /**
     * Every entity, block entity and arm in a frame is drawn at full block and sky light here,
     * unlike the game, which looks up the light at each position.
     */
    private static final int LIGHT = LightTexture.pack(15, 15);
    public final MinecraftServer server;
    public final ServerLevel level;
    public final Minecraft mc = Minecraft.getInstance();
    private final Map<ServerPlayer, Set<ChunkPos>> watched = new HashMap<>();
    private final Map<ServerPlayer, AbstractClientPlayer> remotes = new HashMap<>();
    private ServerPlayer clientPlayer;

    public Game() {
        Loader.load();
        server = new MinecraftServer();
        level = server.overworld();
        mc.level = null;
        mc.player = null;
        mc.hitResult = null;
        mc.screen = null;
        mc.options.keyUse.setDown(false);
        InputConstants.HELD.clear();
        PacketDistributor.watching((player, chunk) -> watched.getOrDefault(player, Set.of()).contains(chunk));
    }

    // The hit on the centre of a block face, as the crosshair gives it.
    public static BlockHitResult hit(BlockPos pos, Direction face) {
        return new BlockHitResult(Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5), face, pos, false);
    }

    // A player logs in; the first one while the client has none becomes the client's (a LocalPlayer mirrors it).
    public ServerPlayer join(double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level);
        player.moveTo(x, y, z, 0.0F, 0.0F);
        level.addFreshEntity(player);
        if (clientPlayer == null) {
            clientPlayer = player;
            mc.level = new ClientLevel(level);
            mc.player = new LocalPlayer(mc.level, new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), PlayerSkin.Model.WIDE));
            mc.player.setId(player.getId());
            mc.player.setUUID(player.getUUID());
            mc.level.addFreshEntity(mc.player);
            PacketDistributor.connect(player, mc.player);
            level.players().stream().filter(other -> other != player).forEach(this::addRemote);
            syncClient();
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        } else {
            addRemote(player);
            syncClient();
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        watchChunks(player);
        // Each new player starts tracking every entity in the level at once, and every other
        // player starts tracking it, with no tracking range as the game has.
        for (Entity entity : level.getEntities(player, EVERYWHERE, e -> true)) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
            if (entity instanceof ServerPlayer other) {
                NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
            }
        }
        if (player == clientPlayer) {
            frame(); // the client draws the world as soon as it is in it
        }
        return player;
    }

    // Adds an entity to the level; every player starts tracking it.
    public <E extends Entity> E spawn(E entity) {
        // Every player starts tracking the new entity wherever it stands, unlike the game, which
        // tracks only within range.
        level.addFreshEntity(entity);
        level.players().forEach(player -> NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity)));
        return entity;
    }

    // Moves the player; chunks coming into range are sent, chunks leaving it unwatched.
    public void move(ServerPlayer player, double x, double y, double z) {
        player.moveTo(x, y, z, player.getYRot(), player.getXRot());
        watchChunks(player);
        syncClient();
    }

    // Turns the player's look onto the point, as the mouse does.
    public void lookAt(ServerPlayer player, Vec3 target) {
        Vec3 d = target.subtract(player.getEyePosition());
        player.setYRot((float) Math.toDegrees(-Math.atan2(d.x, d.z)));
        player.setXRot((float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        syncClient();
    }

    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.discard();
        AbstractClientPlayer remote = remotes.remove(player);
        if (remote != null) {
            remote.discard();
        }
        watchChunks(player);
        watched.remove(player);
        if (player == clientPlayer) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            PacketDistributor.connect(player, null);
            clientPlayer = null;
            remotes.clear();
            mc.player = null;
            mc.level = null;
            mc.hitResult = null;
        }
    }

    // The client's use-item press, handled at once as the game handles a click of the use key.
    public void useKey() {
        clientStep();
        startUseItem();
    }

    // A key press and release on the client, with other keys held meanwhile (e.g. 341, left control).
    public void press(int key, int... held) {
        clientStep();
        InputConstants.Key input = InputConstants.Type.KEYSYM.getOrCreate(key);
        Arrays.stream(held).forEach(InputConstants.HELD::add);
        InputConstants.HELD.add(key);
        KeyMapping.set(input, true);
        KeyMapping.click(input);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 1));
        KeyMapping.set(input, false);
        InputConstants.HELD.clear();
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, 0));
    }

    // A mouse button press (action 1) or release (0); unless the Pre event is cancelled, key mappings on the button react.
    public void mouse(int button, int action) {
        clientStep();
        // No InputEvent.MouseButton.Post follows the press here, unlike the game, which posts one
        // after handling the button.
        if (NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action)).isCanceled()) {
            return;
        }
        InputConstants.Key input = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(input, action == 1);
        if (action == 1) {
            KeyMapping.click(input);
        }
    }

    // One game tick: the server level, its entities and players with their tick events, then the client.
    public void tick() {
        // Only the Post tick events are posted here; the game also posts a Pre event before each
        // level, entity, player and client tick.
        level.tickTime();
        // Every non-player entity ticks wherever it is, unlike the game, which ticks only entities
        // in loaded, ticking chunks.
        for (Entity entity : level.getEntities(null, EVERYWHERE, e -> !(e instanceof Player))) {
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        for (ServerPlayer player : List.copyOf(level.players())) {
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        clientStep();
        if (mc.player != null) {
            mc.player.tick();
        }
        // A use key that stays held doesn't repeat here; the game uses again every four ticks
        // while it is held.
        while (mc.options.keyUse.consumeClick()) {
            startUseItem();
        }
        while (mc.options.keyPickItem.consumeClick()) {
            pickBlock();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // Right-click on a block, as the server runs it: the event, the block's use with and without the item, then the item's use.
    public InteractionResult rightClickBlock(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        // No spectator or item cooldown check is made here, unlike the game's block use, which
        // handles spectators apart and skips an item on cooldown.
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) {
            return synced(event.getCancellationResult());
        }
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (event.getUseBlock() == TriState.TRUE || event.getUseBlock() == TriState.DEFAULT && !(player.isShiftKeyDown() && holding)) {
            ItemInteractionResult used = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
            if (used.result().consumesAction()) {
                return synced(used.result());
            }
            InteractionResult result = used == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND
                    ? state.useWithoutItem(level, player, hit) : InteractionResult.PASS;
            if (result.consumesAction()) {
                return synced(result);
            }
        }
        if (event.getUseItem() == TriState.FALSE || player.getItemInHand(hand).isEmpty()) {
            return synced(InteractionResult.PASS);
        }
        return synced(useOn(player, hand, hit));
    }

    // Places the main-hand block against the face of the block at pos (a right-click on that face).
    public InteractionResult placeBlock(ServerPlayer player, BlockPos pos, Direction face) {
        return rightClickBlock(player, InteractionHand.MAIN_HAND, hit(pos, face));
    }

    // The item's useOn; a block it places is announced by EntityPlaceEvent, seeing the held stack as before, and cancelling undoes it.
    private InteractionResult useOn(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        ItemStack before = stack.copy();
        UseOnContext context = new UseOnContext(player, hand, hit);
        BlockPos pos = new BlockPlaceContext(context).getClickedPos();
        BlockState old = level.getBlockState(pos);
        InteractionResult result = stack.getItem().useOn(context);
        BlockState placed = level.getBlockState(pos);
        if (result.consumesAction() && before.getItem() instanceof BlockItem && placed != old) {
            player.setItemInHand(hand, before);
            if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, player)).isCanceled()) {
                level.setBlock(pos, old, Block.UPDATE_ALL);
                return InteractionResult.FAIL;
            }
            player.setItemInHand(hand, stack);
        }
        if (player.hasInfiniteMaterials()) {
            stack.setCount(before.getCount());
        }
        return result;
    }

    // Use of the held item in the air: RightClickItem, then Item.use; the hand takes the resulting stack.
    public InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
        // No spectator or cooldown check comes first here; the game passes before posting
        // RightClickItem in both cases.
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) {
            return synced(event.getCancellationResult());
        }
        ItemStack stack = player.getItemInHand(hand);
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, player, hand);
        if (result.getObject() != stack || stack.isEmpty()) {
            player.setItemInHand(hand, result.getObject().isEmpty() ? ItemStack.EMPTY : result.getObject());
        }
        return synced(result.getResult());
    }

    // Right-click on an entity at a point of it: EntityInteractSpecific, then the entity's interact.
    public InteractionResult interactEntity(ServerPlayer player, InteractionHand hand, Entity target, Vec3 location) {
        PlayerInteractEvent.EntityInteractSpecific event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.EntityInteractSpecific(player, hand, target, location.subtract(target.position())));
        // Only EntityInteractSpecific is posted, and then interact runs rather than interactAt;
        // the game pairs that event with interactAt and posts EntityInteract before interact.
        return synced(event.isCanceled() ? event.getCancellationResult() : target.interact(player, hand));
    }

    // The entity dies: its drops (no loot tables here, so what listeners add) go through LivingDropsEvent; those left fall.
    public void kill(LivingEntity entity) {
        // Nothing else of the game's death runs here: no LivingDeathEvent comes first, no
        // experience drops, and the entity is discarded at once rather than after its death
        // animation.
        List<ItemEntity> drops = new ArrayList<>();
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(entity, drops)).isCanceled()) {
            drops.forEach(level::addFreshEntity);
        }
        entity.discard();
    }

    // Breaking a block: BreakEvent, then the block goes and, out of creative, drops through BlockDropsEvent.
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // The held tool's fitness isn't checked and it takes no wear here, unlike the game, which
        // drops only blocks the tool can harvest and damages the tool.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return synced(false);
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState destroyed = state.getBlock().playerWillDestroy(level, pos, state, player);
        level.destroyBlock(pos, false);
        if (!player.hasInfiniteMaterials()) {
            state.getBlock().playerDestroy(level, player, pos, destroyed, blockEntity, player.getMainHandItem().copy());
        }
        return synced(true);
    }

    // A fluid makes a block (lava meeting water): FluidPlaceBlockEvent, then the block is set unless cancelled.
    public boolean fluidPlaces(BlockPos pos, BlockPos liquidPos, BlockState state) {
        // A new state a listener sets on the event is not used here; the game places the event's
        // new state.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.FluidPlaceBlockEvent(level, pos, liquidPos, state)).isCanceled()) {
            return synced(false);
        }
        level.setBlock(pos, state, Block.UPDATE_ALL);
        return synced(true);
    }

    // Matches the grid (2x2 or 3x3, row by row) against the loaded recipes; the first match assembles the result.
    public ItemStack craft(ItemStack... grid) {
        int side = (int) Math.sqrt(grid.length);
        CraftingInput input = CraftingInput.of(side, side, Arrays.asList(grid));
        for (Recipe<?> recipe : Loader.RECIPES.values()) {
            if (recipe instanceof CraftingRecipe crafting && crafting.matches(input, level)) {
                return crafting.assemble(input, level.registryAccess());
            }
        }
        return ItemStack.EMPTY;
    }

    // The open screen drawn with the mouse at (x, y), as each frame draws it; the lines it drew.
    public List<String> drawScreen(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        mc.screen.render(graphics, mouseX, mouseY, 1.0F);
        return graphics.drawn;
    }

    // Keys typed into the open screen, one character each.
    public void type(String text) {
        text.chars().forEach(c -> mc.screen.charTyped((char) c, 0));
    }

    // One frame from the client player's eyes: entities, block entities near the camera, then the level stages.
    public Map<RenderType, List<BufferBuilder.Vertex>> frame() {
        clientStep();
        LocalPlayer player = mc.player;
        Camera camera = mc.gameRenderer.getMainCamera();
        camera.setPosition(player.getEyePosition(1.0F));
        camera.setRotation(player.getYRot(), player.getXRot());
        Vec3 cam = camera.getPosition();
        PoseStack pose = new PoseStack();
        pose.mulPose(Axis.XP.rotationDegrees(camera.getXRot()));
        pose.mulPose(Axis.YP.rotationDegrees(camera.getYRot() + 180.0F));
        Frustum frustum = new Frustum(new Matrix4f(pose.last().pose()), new Matrix4f().perspective((float) Math.toRadians(70.0), 16.0F / 9.0F, 0.05F, 512.0F));
        frustum.prepare(cam.x, cam.y, cam.z);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        buffers.pending.clear();
        buffers.drawn.clear();
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        for (Entity entity : mc.level.getEntities(player, new AABB(player.blockPosition()).inflate(VIEW_DISTANCE * 16),
                e -> dispatcher.getRenderer(e) != null && frustum.isVisible(e.getBoundingBox()))) {
            // The partial tick is fixed at 1 here, so entities are drawn at their current
            // position; the game passes the fraction of the tick the frame falls at.
            dispatcher.render(entity, entity.getX() - cam.x, entity.getY() - cam.y, entity.getZ() - cam.z, entity.getYRot(), 1.0F, pose, buffers, LIGHT);
        }
        ChunkPos centre = new ChunkPos(player.blockPosition());
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                mc.level.blockEntitiesIn(new ChunkPos(centre.x + dx, centre.z + dz)).values().forEach(be -> renderBlockEntity(be, cam, pose, buffers));
            }
        }
        // Only the main hand is drawn here; the game draws the offhand item or arm as well.
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            NeoForge.EVENT_BUS.post(new RenderArmEvent(new PoseStack(), buffers, LIGHT, player, HumanoidArm.RIGHT));
        } else {
            mc.getItemRenderer().render(held, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, false, new PoseStack(), buffers, LIGHT, OverlayTexture.NO_OVERLAY,
                    mc.getItemRenderer().getModel(held, mc.level, player, 0));
        }
        buffers.endBatch();
        // Only these two stages are posted here; the game also posts others, such as after the
        // sky, after the solid blocks, after particles and after the level.
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS)) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, runsNormally -> 1.0F, camera, frustum));
            buffers.endBatch();
        }
        return new LinkedHashMap<>(buffers.drawn);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void renderBlockEntity(T blockEntity, Vec3 cam, PoseStack pose, MultiBufferSource buffers) {
        // Block entities in all 5 by 5 chunks round the player are drawn, with no frustum or
        // distance culling as the game has, and at partial tick 1.
        BlockEntityRenderer<T> renderer = (BlockEntityRenderer<T>) Loader.BLOCK_ENTITY_RENDERERS.get(blockEntity.getType());
        if (renderer != null) {
            BlockPos pos = blockEntity.getBlockPos();
            pose.pushPose();
            pose.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
            renderer.render(blockEntity, 1.0F, pose, buffers, LIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
    }

    // Minecraft.pickBlock, as in creative: the aimed block's clone stack goes to the main hand.
    private void pickBlock() {
        if (clientPlayer != null && mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            BlockState state = mc.level.getBlockState(hit.getBlockPos());
            ItemStack stack = state.getBlock().getCloneItemStack(mc.level, hit.getBlockPos(), state);
            if (!stack.isEmpty()) {
                clientPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack);
            }
        }
    }

    // Minecraft.startUseItem: per hand, InteractionKeyMappingTriggered, then the aimed entity or block, then the item.
    private void startUseItem() {
        if (clientPlayer == null) {
            return;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(mc.options.keyUse, hand));
            if (event.isCanceled()) {
                if (event.shouldSwingHand()) {
                    mc.player.swing(hand, true);
                    clientPlayer.swing(hand, true);
                }
                return;
            }
            if (mc.hitResult instanceof EntityHitResult hit && interactEntity(clientPlayer, hand, hit.getEntity(), hit.getLocation()).consumesAction()) {
                return;
            }
            if (mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                InteractionResult result = rightClickBlock(clientPlayer, hand, hit);
                if (result.consumesAction() || result == InteractionResult.FAIL) {
                    return;
                }
            }
            if (!clientPlayer.getItemInHand(hand).isEmpty() && useItem(clientPlayer, hand).consumesAction()) {
                return;
            }
        }
    }

    private void clientStep() {
        syncClient();
        LocalPlayer player = mc.player;
        if (player == null) {
            mc.hitResult = null;
            return;
        }
        mc.hitResult = player.pick(player.blockInteractionRange(), 1.0F, false);
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 reach = eye.add(player.getViewVector(1.0F).scale(player.entityInteractionRange()));
        double nearest = mc.hitResult.getType() == HitResult.Type.MISS ? Double.MAX_VALUE : eye.distanceToSqr(mc.hitResult.getLocation());
        for (Entity entity : mc.level.getEntities(player, new AABB(eye, reach).inflate(1.0), e -> !e.isSpectator() && e.isPickable())) {
            Optional<Vec3> at = entity.getBoundingBox().clip(eye, reach);
            if (at.isPresent() && eye.distanceToSqr(at.get()) < nearest) {
                nearest = eye.distanceToSqr(at.get());
                mc.hitResult = new EntityHitResult(entity, at.get());
            }
        }
    }

    // The client's copy of its server player: position, look, sneaking, abilities and inventory copies.
    private void syncClient() {
        if (clientPlayer == null) {
            return;
        }
        LocalPlayer local = mc.player;
        local.moveTo(clientPlayer.getX(), clientPlayer.getY(), clientPlayer.getZ(), clientPlayer.getYRot(), clientPlayer.getXRot());
        local.setShiftKeyDown(clientPlayer.isShiftKeyDown());
        local.getAbilities().instabuild = clientPlayer.getAbilities().instabuild;
        local.getAbilities().mayBuild = clientPlayer.getAbilities().mayBuild;
        Inventory from = clientPlayer.getInventory();
        for (int slot = 0; slot < from.getContainerSize(); slot++) {
            local.getInventory().setItem(slot, from.getItem(slot).copy());
        }
        local.getInventory().selected = from.selected;
        remotes.forEach((server, remote) -> {
            remote.moveTo(server.getX(), server.getY(), server.getZ(), server.getYRot(), server.getXRot());
            remote.setShiftKeyDown(server.isShiftKeyDown());
        });
    }

    // Another player as the client sees it: a copy with the same id and UUID in the client level.
    private void addRemote(ServerPlayer player) {
        AbstractClientPlayer remote = new AbstractClientPlayer(mc.level, mc.player.getSkin()) {
        };
        remote.setId(player.getId());
        remote.setUUID(player.getUUID());
        mc.level.addFreshEntity(remote);
        remotes.put(player, remote);
    }

    private <T> T synced(T result) {
        syncClient();
        return result;
    }

    private void watchChunks(ServerPlayer player) {
        Set<ChunkPos> now = new LinkedHashSet<>();
        ChunkPos centre = new ChunkPos(player.blockPosition());
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE && !player.isRemoved(); dx++) {
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                now.add(new ChunkPos(centre.x + dx, centre.z + dz));
            }
        }
        Set<ChunkPos> was = watched.getOrDefault(player, Set.of());
        was.stream().filter(pos -> !now.contains(pos)).forEach(pos -> NeoForge.EVENT_BUS.post(new ChunkWatchEvent.UnWatch(player, pos, level)));
        now.stream().filter(pos -> !was.contains(pos)).forEach(pos -> NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Sent(player, pos, level)));
        watched.put(player, now);
    }
}
