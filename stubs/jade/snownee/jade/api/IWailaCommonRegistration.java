// Stand-in for Jade (snownee.jade.api): IWailaCommonRegistration (plain, written from the mod's calls).
package snownee.jade.api;

public interface IWailaCommonRegistration {
    void registerBlockDataProvider(IServerDataProvider<BlockAccessor> dataProvider, Class<?> blockOrBlockEntityClass);
}
