// Stand-in for Ponder's PonderIndex: keeps the plugins and registers their scenes into recording helpers.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;

public class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();

    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
    }

    public static List<PonderSceneRegistrationHelper.StoryBoardEntry> registerAll() {
        List<PonderSceneRegistrationHelper.StoryBoardEntry> entries = new ArrayList<>();
        for (PonderPlugin plugin : PLUGINS) {
            PonderSceneRegistrationHelper<net.minecraft.resources.ResourceLocation> helper =
                    PonderSceneRegistrationHelper.create(plugin.getModId());
            plugin.registerScenes(helper);
            entries.addAll(helper.entries);
        }
        return entries;
    }
}
