// Stand-in for Jade (snownee.jade.api): IThemeHelper (plain, written from the mod's calls).
package snownee.jade.api.theme;

import net.minecraft.network.chat.Component;

public interface IThemeHelper {
    IThemeHelper DEFAULT = title -> title instanceof Component component ? component : Component.literal(String.valueOf(title));

    static IThemeHelper get() {
        return DEFAULT;
    }

    Component title(Object title);
}
