// Stand-in for Jade (snownee.jade.api): IWailaPlugin (plain, written from the mod's calls).
package snownee.jade.api;

public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}
