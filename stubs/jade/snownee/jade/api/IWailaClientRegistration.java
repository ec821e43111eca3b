// Stand-in for Jade (snownee.jade.api): IWailaClientRegistration (plain, written from the mod's calls).
package snownee.jade.api;

public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<?> blockClass);
}
