// Stand-in for Minecraft 1.21.1: net.minecraft.world.level.block.entity.SignBlockEntity (plain, written from the mod's calls).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean isWaxed;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SIGN, pos, state);
    }

    public boolean isFacingFrontText(Player player) {
        if (!(getBlockState().getBlock() instanceof SignBlock sign)) return false;
        // Measures from the block centre; the game uses the sign's hitbox centre, which differs
        // for wall signs.
        double dx = player.getX() - (worldPosition.getX() + 0.5), dz = player.getZ() - (worldPosition.getZ() + 0.5);
        double diff = (Math.toDegrees(Math.atan2(dz, dx)) - 90 - sign.getYRotationDegrees(getBlockState())) % 360;
        return Math.abs(diff < -180 ? diff + 360 : diff > 180 ? diff - 360 : diff) <= 90;
    }

    public SignText getText(boolean front) {
        return front ? frontText : backText;
    }

    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text;
        else backText = text;
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        // Always true here; the game returns false when the text is unchanged.
        return true;
    }

    public boolean isWaxed() {
        return isWaxed;
    }

    public boolean setWaxed(boolean waxed) {
        if (isWaxed == waxed) return false;
        isWaxed = waxed;
        setChanged();
        return true;
    }
}
