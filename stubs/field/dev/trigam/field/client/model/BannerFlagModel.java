// Stand-in for Field (dev.trigam.field): client.model.BannerFlagModel (plain, written from the mod's calls).
package dev.trigam.field.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class BannerFlagModel {
    public final ModelPart flag;

    public BannerFlagModel(ModelPart root) {
        this.flag = root.getChild("flag");
    }
}
