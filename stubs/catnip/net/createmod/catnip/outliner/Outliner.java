// Stand-in for Catnip (net.createmod.catnip): outliner.Outliner (plain: outlines by slot, kept while shown every client tick and while the client level stays, drawn after the translucent blocks; its first use hooks it to the client tick and the level render, as Catnip's client events do).
package net.createmod.catnip.outliner;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    private final Map<Object, Outline> outlines = new LinkedHashMap<>();
    private final Set<Object> shownThisTick = new HashSet<>();
    private Level level;

    static {
        NeoForge.EVENT_BUS.addListener(Outliner::onClientTick);
        NeoForge.EVENT_BUS.addListener(Outliner::onRenderLevel);
    }

    public static Outliner getInstance() {
        return INSTANCE;
    }

    public Outline.OutlineParams showAABB(Object slot, AABB bb) {
        sameLevel();
        Outline outline = new AABBOutline(bb);
        outlines.put(slot, outline);
        shownThisTick.add(slot);
        return outline.getParams();
    }

    // An outline not shown again since the last tick goes.
    private static void onClientTick(ClientTickEvent.Post event) {
        INSTANCE.sameLevel();
        // A dropped outline vanishes at once here, unlike Catnip, which fades an outline out over
        // a few ticks.
        INSTANCE.outlines.keySet().retainAll(INSTANCE.shownThisTick);
        INSTANCE.shownThisTick.clear();
    }

    private static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS && INSTANCE.sameLevel()) {
            MultiBufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
            INSTANCE.outlines.values().forEach(outline -> outline.render(event.getPoseStack(), buffers, event.getCamera().getPosition()));
        }
    }

    // Outlines shown in another client level are dropped.
    private boolean sameLevel() {
        Level current = Minecraft.getInstance().level;
        if (current != level) {
            outlines.clear();
            shownThisTick.clear();
            level = current;
        }
        return current != null;
    }
}
