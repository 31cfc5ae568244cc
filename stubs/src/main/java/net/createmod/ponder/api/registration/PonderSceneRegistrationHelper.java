// Stand-in for Ponder's PonderSceneRegistrationHelper: records each storyboard with its component and schematic.
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.resources.ResourceLocation;

public class PonderSceneRegistrationHelper<T> {
    public record StoryBoardEntry(ResourceLocation component, ResourceLocation schematic, PonderStoryBoard board,
                                  List<ResourceLocation> tags) {
        public PonderScene build() {
            PonderScene scene = new PonderScene(new PonderLevel());
            board.program(new SceneBuilder(scene), new SceneBuildingUtil());
            return scene;
        }
    }

    private final String namespace;
    private final Function<T, ResourceLocation> keys;
    public final List<StoryBoardEntry> entries;

    private PonderSceneRegistrationHelper(String namespace, Function<T, ResourceLocation> keys, List<StoryBoardEntry> entries) {
        this.namespace = namespace;
        this.keys = keys;
        this.entries = entries;
    }

    public static PonderSceneRegistrationHelper<ResourceLocation> create(String namespace) {
        return new PonderSceneRegistrationHelper<>(namespace, Function.identity(), new ArrayList<>());
    }

    public <S> PonderSceneRegistrationHelper<S> withKeyFunction(Function<S, T> keyGen) {
        return new PonderSceneRegistrationHelper<>(namespace, keyGen.andThen(keys), entries);
    }

    public StoryBoardEntry addStoryBoard(T component, String schematicPath, PonderStoryBoard storyBoard, ResourceLocation... tags) {
        StoryBoardEntry entry = new StoryBoardEntry(keys.apply(component),
                ResourceLocation.fromNamespaceAndPath(namespace, schematicPath), storyBoard, List.of(tags));
        entries.add(entry);
        return entry;
    }

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        return new MultiSceneBuilder(List.of(components));
    }

    public class MultiSceneBuilder {
        private final List<T> components;

        MultiSceneBuilder(List<T> components) {
            this.components = components;
        }

        public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard, ResourceLocation... tags) {
            components.forEach(c -> PonderSceneRegistrationHelper.this.addStoryBoard(c, schematicPath, storyBoard, tags));
            return this;
        }
    }
}
