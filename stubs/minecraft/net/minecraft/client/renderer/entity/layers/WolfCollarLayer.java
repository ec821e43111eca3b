// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.entity.layers.WolfCollarLayer (plain, written from the mod's calls).
package net.minecraft.client.renderer.entity.layers;

public class WolfCollarLayer extends net.minecraft.client.renderer.entity.layers.RenderLayer<net.minecraft.world.entity.animal.Wolf, net.minecraft.client.model.EntityModel<net.minecraft.world.entity.animal.Wolf>> {
}
