// Stand-in for Jade (snownee.jade.api): IPluginConfig (plain, written from the mod's calls).
package snownee.jade.api.config;

public interface IPluginConfig {
}
