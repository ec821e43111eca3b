// Stand-in for Carry On (tschipp.carryon): common.carry.CarryOnData (plain: what a player carries, the carried block and its data tag).
package tschipp.carryon.common.carry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class CarryOnData {
    private CarryType type = CarryType.INVALID;
    private BlockState block;
    private CompoundTag nbt = new CompoundTag();

    public boolean isCarrying(CarryType type) {
        return this.type == type;
    }

    public BlockState getBlock() {
        return block;
    }

    public CompoundTag getNbt() {
        return nbt;
    }

    public void setBlock(BlockState block, CompoundTag nbt) {
        this.type = CarryType.BLOCK;
        this.block = block;
        this.nbt = nbt;
    }

    public void clear() {
        type = CarryType.INVALID;
        block = null;
        nbt = new CompoundTag();
    }

    public enum CarryType {
        BLOCK, INVALID
    }
}
