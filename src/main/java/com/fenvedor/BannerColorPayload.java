/*
 * A network payload that carries a banner's position, an optional base colour and up to 16 pattern
 * colours. The compact constructor makes the position immutable and trims the colour list. encode
 * writes a presence flag before the optional base colour, and decode reads the fields in the same
 * order, passing 16 as the array limit. The accessor hands out a clone, so callers can't alter the
 * record's array.
 */
package com.fenvedor;

import io.netty.handler.codec.DecoderException;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.block.entity.BlockEntity;

public record BannerColorPayload(BlockPos pos, @Nullable Integer baseArgb, int[] patternColors) implements CustomPacketPayload {
	public static final Type<BannerColorPayload> TYPE = new Type<>(FenveDor.id("banner_color"));
	public static final StreamCodec<RegistryFriendlyByteBuf, BannerColorPayload> STREAM_CODEC =
		StreamCodec.of(BannerColorPayload::encode, BannerColorPayload::decode);

	private static final int MAX_PATTERN_COLORS = 16;

	public BannerColorPayload {
		// Storing an immutable position means later changes to a mutable BlockPos passed in don't
		// reach the payload.
		pos = pos.immutable();
		int[] trimmed = trimmed(patternColors);
		if (trimmed.length > MAX_PATTERN_COLORS) {
			throw new IllegalArgumentException("A banner color payload can contain at most 16 pattern colors");
		}
		patternColors = trimmed;
	}

	public static BannerColorPayload from(BlockPos pos, BlockEntity blockEntity) {
		NamedPaintColor base = CustomBannerColorData.readBaseColor(blockEntity);
		Integer baseArgb = base == null ? null : base.argb();
		return new BannerColorPayload(pos, baseArgb, CustomBannerColorData.readPatternColors(blockEntity));
	}

	public int[] patternColors() {
		return patternColors.clone();
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	private static void encode(RegistryFriendlyByteBuf buf, BannerColorPayload payload) {
		BlockPos.STREAM_CODEC.encode(buf, payload.pos());
		// The flag tells decode whether an int follows, so a null base colour writes only the
		// flag.
		buf.writeBoolean(payload.baseArgb() != null);
		if (payload.baseArgb() != null) {
			buf.writeInt(payload.baseArgb());
		}
		// As VarInts, colours with the alpha high bit set are negative ints and take five bytes
		// each.
		buf.writeVarIntArray(payload.patternColors());
	}

	private static BannerColorPayload decode(RegistryFriendlyByteBuf buf) {
		BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
		Integer baseArgb = buf.readBoolean() ? buf.readInt() : null;
		int[] patternColors = buf.readVarIntArray(MAX_PATTERN_COLORS);
		if (patternColors.length > MAX_PATTERN_COLORS) {
			throw new DecoderException("Expected at most 16 banner pattern colors, got " + patternColors.length);
		}
		// The decoded array goes back through the constructor, so trailing zero colours sent by a
		// peer are trimmed too.
		return new BannerColorPayload(pos, baseArgb, patternColors);
	}

	// Caps at MAX_PATTERN_COLORS entries and drops trailing zero colours.
	private static int[] trimmed(int[] patternColors) {
		// For example, {0xFF0000FF, 0, 0} becomes a one-element array, and null or an all-zero
		// array becomes empty.
		if (patternColors == null || patternColors.length == 0) {
			return new int[0];
		}
		int length = Math.min(patternColors.length, MAX_PATTERN_COLORS);
		while (length > 0 && patternColors[length - 1] == 0) {
			length--;
		}
		int[] result = new int[length];
		System.arraycopy(patternColors, 0, result, 0, length);
		return result;
	}
}
