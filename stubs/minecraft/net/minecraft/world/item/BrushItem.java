// Stand-in for Minecraft 1.21.1: net.minecraft.world.item.BrushItem (plain, written from the mod's calls).
package net.minecraft.world.item;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BrushItem extends Item {
    public BrushItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player != null && lookedAtBlock(player)) {
            player.startUsingItem(context.getHand());
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 200;
    }

    /**
     * Minecraft's brush also plays sounds and advances brushable blocks such as suspicious sand,
     * while this stub only adds one still particle on the client and never changes the block.
     */
    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
        if (remainingUseDuration < 0 || !(entity instanceof Player player) || !lookedAtBlock(player)) {
            entity.releaseUsingItem();
        } else if (level.isClientSide()) {
            // the dust brushed off the block rises on the client
            Vec3 at = player.pick(player.blockInteractionRange(), 1.0F, false).getLocation();
            level.addParticle(ParticleTypes.BLOCK, at.x, at.y, at.z, 0.0, 0.0, 0.0);
        }
    }

    private static boolean lookedAtBlock(Player player) {
        return player.pick(player.blockInteractionRange(), 1.0F, false).getType() == HitResult.Type.BLOCK;
    }
}
