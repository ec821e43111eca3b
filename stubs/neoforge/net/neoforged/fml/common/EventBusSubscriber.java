// Stand-in for NeoForge 21.1: net.neoforged.fml.common.EventBusSubscriber (plain, written from the mod's calls).
package net.neoforged.fml.common;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface EventBusSubscriber {
    public enum Bus {
        ;
    }
}
