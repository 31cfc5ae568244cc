// Stand-in for FML's loader: finds the mods on the class path, constructs them, fires NeoForge's start-up events and starts a server (and client).
package net.neoforged.fml.loading;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Runs NeoForge's start-up on one thread and posts each event to every mod bus in turn, whereas
 * FML dispatches the parallel setup events across mods at the same time.
 */
public final class LoaderStandIn {
    public static final Map<String, ModContainer> MODS = new LinkedHashMap<>();
    public static MinecraftServer server;
    public static Dist dist;
    private static final List<String> REGISTRY_ORDER = List.of("neoforge:fluid_type", "sound_event", "fluid", "block", "entity_type",
            "item", "particle_type", "block_entity_type", "menu", "creative_mode_tab");

    private LoaderStandIn() {}

    public static synchronized void start(boolean client) {
        if (dist != null) return;
        dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        List<Class<?>> classes = scan();
        // Orders mods by how many dists they declare, most first, whereas FML sorts mods by the
        // dependencies in their mods.toml; mods that share an id share one container.
        classes.stream().filter(c -> c.isAnnotationPresent(Mod.class) && List.of(c.getAnnotation(Mod.class).dist()).contains(dist))
                .sorted(Comparator.comparingInt(c -> -c.getAnnotation(Mod.class).dist().length))
                .forEach(c -> construct(c, MODS.computeIfAbsent(c.getAnnotation(Mod.class).value(),
                        id -> new ModContainer(id, BusBuilder.builder().markerType(IModBusEvent.class).build()))));
        classes.stream().filter(c -> c.isAnnotationPresent(EventBusSubscriber.class)).forEach(LoaderStandIn::subscribe);

        NeoForgeRegistries.FLUID_TYPES.size();
        post(new NewRegistryEvent());
        List<ResourceLocation> order = new ArrayList<>(REGISTRY_ORDER.stream().map(ResourceLocation::parse).toList());
        BuiltInRegistries.REGISTRY.keySet().stream().filter(id -> !order.contains(id)).forEach(order::add);
        for (ResourceLocation id : order) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(id);
            if (registry != null) post(new RegisterEvent(registry.key(), registry));
        }
        post(new RegisterPayloadHandlersEvent());
        post(new ModifyDefaultComponentsEvent());
        post(new RegisterCapabilitiesEvent());
        for (ModContainer container : MODS.values()) {
            for (ModConfig config : container.getConfigs()) {
                config.getSpec().load();
                container.getEventBus().post(new ModConfigEvent.Loading());
            }
        }
        post(new FMLCommonSetupEvent()).drainWork();
        Minecraft minecraft = client ? Minecraft.getInstance() : null;
        if (client) {
            post(new RegisterClientExtensionsEvent());
            post(new EntityRenderersEvent.CreateSkullModels(new EntityModelSet()));
            post(new EntityRenderersEvent.RegisterRenderers());
            post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
            post(new RegisterMenuScreensEvent());
            post(new RegisterKeyMappingsEvent(minecraft.options));
            post(new RegisterColorHandlersEvent.Block());
            post(new FMLClientSetupEvent()).drainWork();
        }
        // Fills every creative tab once here, whereas the game rebuilds tab contents when they are
        // shown.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, RegistryAccess.BUILTIN));
        server = new MinecraftServer();
        ServerLifecycleHooks.handleServerStarting(server);
        if (client) {
            minecraft.level = new ClientLevel();
            minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(minecraft.getUser().getProfileId(), minecraft.getUser().getName()));
            minecraft.level.addFreshEntity(minecraft.player);
        }
    }

    public static <E extends Event> E post(E event) {
        MODS.values().forEach(container -> container.getEventBus().post(event));
        return event;
    }

    private static List<Class<?>> scan() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
                URI uri = url.toURI();
                Path root = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()).getPath("/") : Path.of(uri).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    // Finds candidate classes by searching each class file's bytes for the
                    // annotation descriptors, whereas FML reads annotations from a parsed scan;
                    // any class that holds those strings is loaded without being initialized and
                    // is filtered later by isAnnotationPresent.
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                        String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                        if (!bytes.contains("Lnet/neoforged/fml/common/Mod;") && !bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;")) continue;
                        String name = root.relativize(file).toString().replace('\\', '/').replaceAll("^/|\\.class$", "").replace('/', '.');
                        found.add(Class.forName(name, false, loader));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void construct(Class<?> modClass, ModContainer container) {
        Map<Class<?>, Object> injectable = Map.of(IEventBus.class, container.getEventBus(), ModContainer.class, container, Dist.class, dist);
        Constructor<?> constructor = Stream.of(modClass.getDeclaredConstructors())
                .filter(k -> Stream.of(k.getParameterTypes()).allMatch(injectable::containsKey))
                .max(Comparator.comparingInt(Constructor::getParameterCount))
                .orElseThrow(() -> new IllegalStateException("No usable constructor in " + modClass));
        constructor.setAccessible(true);
        invoke(() -> constructor.newInstance(Stream.of(constructor.getParameterTypes()).map(injectable::get).toArray()));
    }

    private static void subscribe(Class<?> subscriberClass) {
        EventBusSubscriber subscriber = subscriberClass.getAnnotation(EventBusSubscriber.class);
        if (!List.of(subscriber.value()).contains(dist)) return;
        ModContainer container = MODS.getOrDefault(subscriber.modid(), MODS.values().iterator().next());
        for (Method method : subscriberClass.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) continue;
            Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
            // A game-bus subscriber's listener for an IModBusEvent is quietly moved to the mod bus
            // here, whereas NeoForge's game bus refuses such listeners.
            boolean modBus = subscriber.bus() == EventBusSubscriber.Bus.MOD || IModBusEvent.class.isAssignableFrom(type);
            method.setAccessible(true);
            listen(modBus ? container.getEventBus() : NeoForge.EVENT_BUS, annotation, type, method);
        }
    }

    private static <T extends Event> void listen(IEventBus bus, SubscribeEvent annotation, Class<T> type, Method method) {
        bus.addListener(annotation.priority(), annotation.receiveCanceled(), type, event -> invoke(() -> method.invoke(null, event)));
    }

    private interface Reflective { Object run() throws ReflectiveOperationException; }

    private static void invoke(Reflective call) {
        try {
            call.run();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        start(true);
        for (ResourceLocation id : BuiltInRegistries.REGISTRY.keySet().stream().sorted(Comparator.comparing(ResourceLocation::toString)).toList()) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.get(id);
            System.out.println(id + " (" + registry.size() + "): " + String.join(", ", registry.keySet().stream().map(ResourceLocation::toString).sorted().toList()));
        }
        System.out.println("client: " + EntityRenderersEvent.RegisterRenderers.ENTITY_RENDERERS.size() + " entity renderers, "
                + EntityRenderersEvent.RegisterRenderers.BLOCK_ENTITY_RENDERERS.size() + " block entity renderers, "
                + RegisterMenuScreensEvent.SCREENS.size() + " menu screens, " + EntityRenderersEvent.CreateSkullModels.SKULL_MODELS.size()
                + " skull models, " + RegisterClientExtensionsEvent.FLUID_TYPES.size() + " fluid type extensions, "
                + Minecraft.getInstance().options.keyMappings.length + " key mappings");
    }
}
