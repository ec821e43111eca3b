// Stand-in for Jade (snownee.jade.impl): the common and client registration, keeping providers per target class for a host to read.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IJadeProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;

public class WailaRegistration implements IWailaCommonRegistration, IWailaClientRegistration {
    public final Map<Class<?>, List<IServerDataProvider<BlockAccessor>>> blockDataProviders = new LinkedHashMap<>();
    public final Map<Class<?>, List<IBlockComponentProvider>> blockComponentProviders = new LinkedHashMap<>();

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<?> target) {
        blockDataProviders.computeIfAbsent(target, key -> new ArrayList<>()).add(dataProvider);
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<?> blockClass) {
        blockComponentProviders.computeIfAbsent(blockClass, key -> new ArrayList<>()).add(provider);
    }

    /** The providers registered for the object's class or a supertype of it, by ascending priority. */
    public static <T extends IJadeProvider> List<T> forTarget(Map<Class<?>, List<T>> providers, Object target) {
        List<T> found = new ArrayList<>();
        providers.forEach((type, list) -> {
            if (type.isInstance(target)) {
                found.addAll(list);
            }
        });
        found.sort(Comparator.comparingInt(IJadeProvider::getDefaultPriority));
        return found;
    }
}
